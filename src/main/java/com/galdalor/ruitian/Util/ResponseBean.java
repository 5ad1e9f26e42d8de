package com.galdalor.ruitian.Util;

/**
 * Outcome of a background download, passed to DownloadInterface.sendMsg: Code 0 on success,
 * Desc the message and Path the local file.
 */
public class ResponseBean {
    private int Code;
    private String Desc;
    private String Path;

    public ResponseBean() {
    }

    public ResponseBean(int code, String desc, String path) {
        Code = code;
        Desc = desc;
        Path = path;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
}
