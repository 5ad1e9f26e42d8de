/*
 * Serializable data holder for a group choice with an int ID and a name. Because no
 * serialVersionUID is declared, Java derives one from the class shape, so changing the fields
 * changes that id.
 */
package com.galdalor.ruitian.model;

import java.io.Serializable;

/**
 * 客户分组选择项
 */
public class GroupModel implements Serializable {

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
