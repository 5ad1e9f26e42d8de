/*
 * Plain data holder for a chat group: an int ID, a name, a long GroupID, an owner id, and photo,
 * note and operation-time strings.
 */
package com.galdalor.ruitian.model;

/**
 * 聊天群
 */
public class IMGroup {

    private int ID;
    private String Name;
    /**
     * A long, so storing it in an int field needs a narrowing cast, which drops the high bits of
     * values outside the int range.
     */
    private long GroupID;//聊天服务里的群ID
    /**
     * A primitive int that reads 0 until set.
     */
    private int Owner_ID;
    private String Photo;
    private String Note;
    private String OperationTime;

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

    public long getGroupID() {
        return GroupID;
    }

    public void setGroupID(long groupID) {
        GroupID = groupID;
    }

    public int getOwner_ID() {
        return Owner_ID;
    }

    public void setOwner_ID(int owner_ID) {
        Owner_ID = owner_ID;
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

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
