/*
 * One member's visit figures: the department, the member id, the real name, a visit count and a
 * visit time, each with a plain getter and setter.
 */
package com.galdalor.ruitian.model;

public class VisitMemberModel {

    /**
     * Department_Name : 部门一
     * VisitNum : 1
     */

    private String Department_Name;

    /**
     * Member_ID and VisitNum are int, so both read 0 when never set.
     */
    private int Member_ID;

    private String RealName;

    private int VisitNum;

    /**
     * VisitTime is a plain String, and no parsing or format check is done here.
     */
    private String VisitTime;

    public String getDepartment_Name() {
        return Department_Name;
    }

    public void setDepartment_Name(String Department_Name) {
        this.Department_Name = Department_Name;
    }

    public int getMember_ID() {
        return Member_ID;
    }

    public void setMember_ID(int Member_ID) {
        this.Member_ID = Member_ID;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String RealName) {
        this.RealName = RealName;
    }

    public int getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(int VisitNum) {
        this.VisitNum = VisitNum;
    }

    public String getVisitTime() {
        return VisitTime;
    }

    public void setVisitTime(String VisitTime) {
        this.VisitTime = VisitTime;
    }
}
