/*
 * A set of four daily counts: managers, online users, members and visits. Each is a primitive int
 * with a plain getter and setter.
 */
package com.galdalor.ruitian.model;

public class TodayNumModel {


    /**
     * ManagerNum : 1
     * OnlineNum : 1
     * MemberNum : 50504
     * VisitNum : 0
     */

    private int ManagerNum;

    /**
     * Being int, a count that was never set reads 0, so it cannot be told apart from a real zero.
     */
    private int OnlineNum;

    private int MemberNum;

    private int VisitNum;

    public int getManagerNum() {
        return ManagerNum;
    }

    public void setManagerNum(int managerNum) {
        ManagerNum = managerNum;
    }

    public int getMemberNum() {
        return MemberNum;
    }

    public void setMemberNum(int memberNum) {
        MemberNum = memberNum;
    }

    public int getOnlineNum() {
        return OnlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        OnlineNum = onlineNum;
    }

    public int getVisitNum() {
        return VisitNum;
    }

    public void setVisitNum(int visitNum) {
        VisitNum = visitNum;
    }
}
