/*
 * Describes one customer group with a name, note, parent id, sort order and on/off status. It can
 * be built empty and filled through setters, or filled in one step by the seven-argument
 * constructor.
 */
package com.galdalor.ruitian.model;

/**
 * 客户分组
 */
public class MemberGroups {

    private int ID;
    private String Name;
    private String Note;
    private int ParentID;
    private String OperationTime;
    private int Sequence;
    private boolean Status;

    /**
     * Leaves ID, ParentID and Sequence at 0, the strings null and Status false.
     */
    public MemberGroups() {
    }

    /**
     * Copies each argument straight into its field with no checks. The arguments are positional,
     * so swapping two of the int arguments (ID, parentID, sequence) still compiles but stores them
     * in the wrong fields.
     */
    public MemberGroups(int ID, String name, String note, int parentID, String operationTime, int sequence, boolean status) {
        this.ID = ID;
        Name = name;
        Note = note;
        ParentID = parentID;
        OperationTime = operationTime;
        Sequence = sequence;
        Status = status;
    }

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

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public void setOperationTime(String operationTime) {
        OperationTime = operationTime;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
