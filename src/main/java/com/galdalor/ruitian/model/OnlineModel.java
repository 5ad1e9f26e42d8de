/*
 * Holds one recently logged-in colleague: id, name, photo, department name and last login time,
 * with accessors that pass values through unchanged.
 */
package com.galdalor.ruitian.model;

/**
 * 最近登录的同事
 */
public class OnlineModel {

    private int ID;
    private String RealName;
    private String Photo;
    private String Department_Name;
    /**
     * The string is not parsed here, so a null or empty value reaches callers as it is.
     */
    private String LoginTime;//最后登录时间

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getDepartment_Name() {
        return Department_Name;
    }

    public void setDepartment_Name(String department_Name) {
        Department_Name = department_Name;
    }

    public String getLoginTime() {
        return LoginTime;
    }

    public void setLoginTime(String loginTime) {
        LoginTime = loginTime;
    }
}
