/*
 * Holds one colleague's record as plain mutable state: each attribute is a private field with a
 * matching getter and setter. The getters return the stored value and the setters assign it, with
 * no checks, conversion or derived values. A new object has its int fields at 0 and its String
 * fields null until a setter runs.
 */
package com.galdalor.ruitian.model;

/**
 * 同事（用户）
 */
public class Managers {

    private int ID;
    private String RealName;
    /**
     * Type is a bare int with no range check, so any value can be set.
     */
    private int Type;
    /**
     * Department_ID and Department_Name are set independently, so nothing here keeps the name
     * matching the ID.
     */
    private int Department_ID;
    private String Department_Name;
    private String Mobile;
    private String OFUserName;//聊天账号
    private String Photo;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getDepartment_ID() {
        return Department_ID;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
    }

    public String getDepartment_Name() {
        return Department_Name;
    }

    public void setDepartment_Name(String department_Name) {
        Department_Name = department_Name;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getOFUserName() {
        return OFUserName;
    }

    public void setOFUserName(String oFUserName) {
        OFUserName = oFUserName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
