/*
 * Plain data holder for a distributor. Its ID is a boxed Integer, so it reads null rather than 0
 * until set.
 */
package com.galdalor.ruitian.model;

/**
 * 经销商
 */
public class Distributor {

    private Integer ID;
    private String Name;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
