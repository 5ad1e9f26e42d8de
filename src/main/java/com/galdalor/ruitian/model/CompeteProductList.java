/*
 * Plain data holder for a competing product with its unit id, unit name and an operation-time
 * string.
 */
package com.galdalor.ruitian.model;

/**
 * 竞品
 */
public class CompeteProductList {

    private int ID;
    private String Name;
    /**
     * Unit_ID is an int that defaults to 0, and Unit_Name is a separate String. Nothing here keeps
     * the two consistent.
     */
    private int Unit_ID;
    private String Unit_Name;
    /**
     * Stored as a String, with no parsing here.
     */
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

    public int getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(int unit_ID) {
        Unit_ID = unit_ID;
    }

    public String getUnit_Name() {
        return Unit_Name;
    }

    public void setUnit_Name(String unit_Name) {
        Unit_Name = unit_Name;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
