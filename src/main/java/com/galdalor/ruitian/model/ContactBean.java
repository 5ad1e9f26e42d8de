/*
 * Plain data holder for one contact choice, made of identity and display strings, sort strings,
 * two ints and three boolean flags, all set and read through plain accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 联系人选择项（本地）
 */
public class ContactBean {

    private int ID;
    private String Name;
    private String Department;
    private String PhoneNum;
    private String Photo;
    /**
     * Pinyin and Letter are separate strings, and setting one does not derive the other.
     */
    private String Pinyin;
    private String Letter;
    private String JID;
    /**
     * A primitive int that reads 0 until set.
     */
    private int G_ID;
    /**
     * An int rather than a boolean, so it can hold any number, and it reads 0 until set.
     */
    private int IsKehu;
    /**
     * These three boolean fields default to false. Their getters use the is prefix, which gives
     * isIsgroup, isLine and isSelect.
     */
    private boolean Isgroup;
    private boolean Line;
    private boolean Select;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        PhoneNum = phoneNum;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getPinyin() {
        return Pinyin;
    }

    public void setPinyin(String pinyin) {
        Pinyin = pinyin;
    }

    public String getLetter() {
        return Letter;
    }

    public void setLetter(String letter) {
        Letter = letter;
    }

    public String getJID() {
        return JID;
    }

    /**
     * The parameter has the same name as the field, so this.JID is required. Without this., the
     * line would assign the parameter to itself.
     */
    public void setJID(String JID) {
        this.JID = JID;
    }

    public int getG_ID() {
        return G_ID;
    }

    public void setG_ID(int G_ID) {
        this.G_ID = G_ID;
    }

    public int getIsKehu() {
        return IsKehu;
    }

    public void setIsKehu(int isKehu) {
        IsKehu = isKehu;
    }

    public boolean isIsgroup() {
        return Isgroup;
    }

    public void setIsgroup(boolean isgroup) {
        Isgroup = isgroup;
    }

    public boolean isLine() {
        return Line;
    }

    public void setLine(boolean line) {
        Line = line;
    }

    public boolean isSelect() {
        return Select;
    }

    public void setSelect(boolean select) {
        Select = select;
    }
}
