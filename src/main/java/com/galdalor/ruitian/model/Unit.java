/*
 * A unit entry that pairs a display name with a numeric id.
 */
package com.galdalor.ruitian.model;

public class Unit {

    /**
     * Unit_Name : 名称
     * Unit_ID : 类别ID
     */

    private String Unit_Name;

    /**
     * Unit_ID is an int and reads 0 when never set, while Unit_Name reads null.
     */
    private int Unit_ID;

    public String getUnit_Name() {
        return Unit_Name;
    }

    public void setUnit_Name(String Unit_Name) {
        this.Unit_Name = Unit_Name;
    }

    public int getUnit_ID() {
        return Unit_ID;
    }

    public void setUnit_ID(int Unit_ID) {
        this.Unit_ID = Unit_ID;
    }
}
