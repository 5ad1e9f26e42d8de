/*
 * Records one customer in a line: the line ID, the member ID, a sequence number, a status flag,
 * and visit and operation times kept as text.
 */
package com.galdalor.ruitian.model;

/**
 * 
 * 客户在线路里实体
 * 
 */
public class MemberInLine
{
    private Integer Line_ID;
    /**
     * Member_ID is a String here while Distributors keeps it as an Integer, so matching the two
     * needs a conversion.
     */
    private String Member_ID;
    private Integer Sequence;
    /**
     * Status is a primitive boolean, so it reads false until setStatus(true) is called.
     */
    private boolean Status;
    private String VisitTime;
    private String OperationTime;

    public Integer getLine_ID()
    {
        return Line_ID;
    }

    public void setLine_ID(Integer line_ID)
    {
        Line_ID = line_ID;
    }

    public String getMember_ID()
    {
        return Member_ID;
    }

    public void setMember_ID(String member_ID)
    {
        Member_ID = member_ID;
    }

    public Integer getSequence()
    {
        return Sequence;
    }

    public void setSequence(Integer sequence)
    {
        Sequence = sequence;
    }

    public boolean isStatus()
    {
        return Status;
    }

    public void setStatus(boolean status)
    {
        Status = status;
    }

    public String getVisitTime()
    {
        return VisitTime;
    }

    public void setVisitTime(String visitTime)
    {
        VisitTime = visitTime;
    }

    public String getOperationTime()
    {
        return OperationTime;
    }

    public void setOperationTime(String operationTime)
    {
        OperationTime = operationTime;
    }

}
