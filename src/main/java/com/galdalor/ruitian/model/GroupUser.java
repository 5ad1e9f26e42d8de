/*
 * Plain data holder for one group member, with both an int Group_ID and a long GroupID, a manager
 * id, a chat user name and an operation-time string.
 */
package com.galdalor.ruitian.model;

/**
 * 聊天群成员
 */
public class GroupUser {

    private int ID;
    /**
     * Group_ID and GroupID are two separate fields of different types, and setting one leaves the
     * other unchanged.
     */
    private int Group_ID;
    private long GroupID;
    private int Manager_ID;
    private String OFUserName;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getGroup_ID() {
        return Group_ID;
    }

    public void setGroup_ID(int group_ID) {
        Group_ID = group_ID;
    }

    public long getGroupID() {
        return GroupID;
    }

    public void setGroupID(long groupID) {
        GroupID = groupID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getOFUserName() {
        return OFUserName;
    }

    /**
     * The parameter oFUserName differs from the field only in its first letter, so the bare
     * OFUserName here is the field.
     */
    public void setOFUserName(String oFUserName) {
        OFUserName = oFUserName;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
