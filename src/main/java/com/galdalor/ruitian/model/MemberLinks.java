/*
 * Holds one contact person tied to a customer through Member_ID, with a name, a mobile number and
 * a text timestamp, all in plain fields behind pass-through accessors.
 */
package com.galdalor.ruitian.model;

/**
 * 客户联系人
 */
public class MemberLinks {

    private int ID;
    private int Member_ID;
    private String RealName;
    private String Mobile;
    /**
     * OperationTime is kept as text, so nothing here parses it or handles time zones.
     */
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getMember_ID() {
        return Member_ID;
    }

    public void setMember_ID(int member_ID) {
        Member_ID = member_ID;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
