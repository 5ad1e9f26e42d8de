/*
 * Pairs a member ID with a real name. Member_ID is a nullable Integer, so an unset distributor
 * reports null rather than 0.
 */
package com.galdalor.ruitian.model;

public class Distributors
{
    private Integer Member_ID;
 private String RealName;

    public Integer getMember_ID()
    {
        return Member_ID;
    }

    public void setMember_ID(Integer member_ID)
    {
        Member_ID = member_ID;
    }

    public String getRealName()
    {
        return RealName;
    }

    public void setRealName(String realName)
    {
        RealName = realName;
    }
}
