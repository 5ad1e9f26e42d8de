/*
 * Plain data holder for a product class with a parent link. ProductManager stores it in Com_Class,
 * where ID and ParentID are the only columns it puts.
 */
package com.galdalor.ruitian.model;

/**
 * 产品分类
 */
public class ClassModel {

    private int ID;
    private String Name;
    private int ParentID;
    private Boolean Isbean;//本地：是否选中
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

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    /**
     * A boxed Boolean that is null until set, so using it directly in an if throws
     * NullPointerException. Boolean.TRUE.equals(getIsbean()) gives false for null.
     */
    public Boolean getIsbean() {
        return Isbean;
    }

    public void setIsbean(Boolean isbean) {
        Isbean = isbean;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
