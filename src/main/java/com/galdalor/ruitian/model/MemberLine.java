/*
 * Holds one route record: its name, note and sort order, the manager, department and company it
 * belongs to, and the operator's id and name. Each field is plain mutable state behind a getter
 * and setter that pass values through unchanged. IDs and their display names are stored side by
 * side, and nothing keeps them matching.
 */
package com.galdalor.ruitian.model;

/**
 * 线路
 */
public class MemberLine {

    private int ID;
    /**
     * Action is a string with no allowed set of values enforced here, and it reads null until set.
     */
    private String Action;
    private int Manager_ID;
    private int Department_ID;
    private String Name;
    private String Note;
    /**
     * Sequence is a plain int: nothing here sorts by it or stops two routes from having the same
     * value.
     */
    private int Sequence;
    private int Company_ID;
    private String Manager_Name;
    private String Department_Name;
    /**
     * OperationID and OperationName form a separate pair from Manager_ID and Manager_Name, so the
     * two pairs can name different people.
     */
    private int OperationID;
    private String OperationName;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public int getDepartment_ID() {
        return Department_ID;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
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

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int company_ID) {
        Company_ID = company_ID;
    }

    public String getManager_Name() {
        return Manager_Name;
    }

    public void setManager_Name(String manager_Name) {
        Manager_Name = manager_Name;
    }

    public String getDepartment_Name() {
        return Department_Name;
    }

    public void setDepartment_Name(String department_Name) {
        Department_Name = department_Name;
    }

    public int getOperationID() {
        return OperationID;
    }

    public void setOperationID(int operationID) {
        OperationID = operationID;
    }

    public String getOperationName() {
        return OperationName;
    }

    public void setOperationName(String operationName) {
        OperationName = operationName;
    }
}
