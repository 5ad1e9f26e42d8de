/*
 * Plain data holder for one department in a tree, with its parent id, child count, sort sequence
 * and operation-time string.
 */
package com.galdalor.ruitian.model;

/**
 * 部门
 */
public class Departments {

    private int ID;
    private String Name;
    private int ParentID;//上级部门ID
    private int ChildsLength;//下级部门数
    /**
     * A primitive int that reads 0 until set. Nothing in this class orders departments by it.
     */
    private int Sequence;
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
        // The parameter is the lowercase parentID, so the bare ParentID here is the field.
        // Renaming the parameter to ParentID would make this line assign the parameter to itself.
        ParentID = parentID;
    }

    public int getChildsLength() {
        return ChildsLength;
    }

    public void setChildsLength(int childsLength) {
        ChildsLength = childsLength;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }
}
