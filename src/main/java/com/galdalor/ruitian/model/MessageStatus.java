/*
 * Pairs a message ID with an OFUserName string. Both start null, and the accessors store and
 * return them unchanged.
 */
package com.galdalor.ruitian.model;

/**
 * 定义消息实体
 * 
 */
public class MessageStatus
{

    private Integer Message_ID;
    private String OFUserName;

    public String getOFUserName()
    {
        return OFUserName;
    }

    public void setOFUserName(String oFUserName)
    {
        OFUserName = oFUserName;
    }

    public Integer getMessage_ID()
    {
        return Message_ID;
    }

    public void setMessage_ID(Integer message_ID)
    {
        Message_ID = message_ID;
    }
}
