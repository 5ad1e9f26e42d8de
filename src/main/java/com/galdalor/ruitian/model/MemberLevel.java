/*
 * Holds a customer level as an int ID and a Name, both read and written through plain accessors
 * with no checks.
 */
package com.galdalor.ruitian.model;

/**
 * 客户级别
 */
public class MemberLevel {

    private int ID;
    private String Name;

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
}
