/*
 * Plain mutable holder for one service account's ID, Name, OFUserName, Photo and OperationTime,
 * with no logic; every field keeps its default (0 or null) until a setter fills it.
 */
package com.galdalor.ruitian.Util;

/**
 * 服务号
 */
public class Service {

    /**
     * ID is a primitive int, so an unset value reads as 0, never null.
     */
    private int ID;
    private String Name;
    private String OFUserName;
    private String Photo;
    private String OperationTime;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getOFUserName() {
        return OFUserName;
    }

    public void setOFUserName(String oFUserName) {
        OFUserName = oFUserName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
