/*
 * Holds one comment entry. It records who wrote it, its text and optional picture, what it replies
 * to, where and when it was added, and its company and manager ids. All fields are plain state
 * behind pass-through getters and setters.
 */
package com.galdalor.ruitian.model;

/**
 * 评论
 */
public class OnLooksList {

    private int ID;
    /**
     * Manager_Name and RealName are separate strings, and nothing here ties either one to
     * Manager_ID.
     */
    private String Manager_Name;
    private String RealName;
    private String Photo;
    private String Note;
    private String Picture;
    /**
     * ReplyTo is text rather than an int id, so nothing checks it against any ID value.
     */
    private String ReplyTo;
    private String Loc;
    /**
     * AddDateTime is text, so sorting comments by it compares strings, which matches time order
     * only when every value has the same fixed-width format.
     */
    private String AddDateTime;
    private int Company_ID;
    private int Manager_ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getManager_Name() {
        return Manager_Name;
    }

    public void setManager_Name(String manager_Name) {
        Manager_Name = manager_Name;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getReplyTo() {
        return ReplyTo;
    }

    public void setReplyTo(String replyTo) {
        ReplyTo = replyTo;
    }

    public String getLoc() {
        return Loc;
    }

    public void setLoc(String loc) {
        Loc = loc;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }
}
