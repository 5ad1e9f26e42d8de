/*
 * Plain mutable holder for one menu entry: its ID, Server_ID, ParentID, Name, Url, Login flag and
 * OperationTime. It has no logic, and each field stays 0, false or null until set.
 */
package com.galdalor.ruitian.Util;

/**
 * 服务号菜单
 */
public class ServiceMenu {

    /**
     * ID is an Integer, unlike the int Server_ID and ParentID, so getID may return null; unboxing
     * that into an int throws NullPointerException.
     */
    private Integer ID;
    private int Server_ID;
    private int ParentID;
    private String Name;
    private String Url;
    /**
     * Read through getLogin, not isLogin; false until set.
     */
    private boolean Login;
    private String OperationTime;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public int getServer_ID() {
        return Server_ID;
    }

    public void setServer_ID(int server_ID) {
        Server_ID = server_ID;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public boolean getLogin() {
        return Login;
    }

    public void setLogin(boolean login) {
        Login = login;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
