package com.galdalor.ruitian.Util;

/**
 * Content of a service account's task or news message (JSON in the chat message text).
 */
public class ServiceUtil {
    private String ID;
    private String Title;
    private String FlowName;
    private String SenderTime;
    private String Cover;
    private String Content;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getFlowName() {
        return FlowName;
    }

    public String getSenderTime() {
        return SenderTime;
    }

    public String getCover() {
        return Cover;
    }

    public String getContent() {
        return Content;
    }
}
