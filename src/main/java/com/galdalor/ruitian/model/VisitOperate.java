/*
 * One action taken on a visit: the id, the manager who acted, the manager's name, the company id
 * and the action text, each with a plain getter and setter.
 */
package com.galdalor.ruitian.model;

public class VisitOperate {

    /**
     * ID : 0
     * Action : 圈阅
     */

    private int ID;

    /**
     * The ids are ints and read 0 when never set, as the ID sample above shows.
     */
    private int Manager_ID;

    private String Manager_Name;

    private int Company_ID;

    /**
     * Action is free text with no check, so any String is stored as given.
     */
    private String Action;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int Manager_ID) {
        this.Manager_ID = Manager_ID;
    }

    public String getManager_Name() {
        return Manager_Name;
    }

    public void setManager_Name(String Manager_Name) {
        this.Manager_Name = Manager_Name;
    }

    public int getCompany_ID() {
        return Company_ID;
    }

    public void setCompany_ID(int Company_ID) {
        this.Company_ID = Company_ID;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }
}
