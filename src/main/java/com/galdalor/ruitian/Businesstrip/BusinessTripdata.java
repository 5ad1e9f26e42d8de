/*
 * Holds one trip record. It goes out with AddBusinessTrip's request and comes back in the
 * GetTravelManagerList rows. The accessors follow those two uses: Manager_Name has only a getter,
 * while Action and Department_ID have only setters.
 */
package com.galdalor.ruitian.Businesstrip;

/**
 * 出差记录（GetTravelManagerList 的一行，SetTravel 提交的 Data）
 */
public class BusinessTripdata {
    /**
     * Set to "Insert" by AddBusinessTrip. Nothing in this code reads it back.
     */
    private String Action;
    private int Manager_ID;
    private String Manager_Name;
    private int Department_ID;
    /**
     * AddBusinessTrip sends yyyy-MM-dd. Values from the server may be longer, and
     * BusinessTripDetailFragment.day cuts them to 10 characters.
     */
    private String BeginDate;
    private String EndDate;
    /**
     * A float, so fractional counts can be displayed (see trimDays). AddBusinessTrip stores its
     * whole-day long count here.
     */
    private float Days;
    private String Address;
    private String Reason;
    private String Note;

    public void setAction(String action) {
        Action = action;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getManager_Name() {
        return Manager_Name;
    }

    public void setDepartment_ID(int department_ID) {
        Department_ID = department_ID;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String beginDate) {
        BeginDate = beginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public float getDays() {
        return Days;
    }

    public void setDays(float days) {
        Days = days;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
