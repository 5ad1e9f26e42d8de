package com.galdalor.ruitian.Util;

/**
 * Outcome of a background download, passed to DownloadInterface.sendMsg: Code 0 on success,
 * Desc the message.
 */
public class ResponseBean {
    private final int Code;
    private final String Desc;

    public ResponseBean(int code, String desc) {
        Code = code;
        Desc = desc;
    }

    public int getCode() {
        return Code;
    }

    public String getDesc() {
        return Desc;
    }
}
