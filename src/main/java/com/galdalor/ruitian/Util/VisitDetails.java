/*
 * Mutable, Serializable holder of one visit record: the member visited, the manager, type, note,
 * pictures, sound, place and times. It holds no logic, and each field keeps its default until a
 * setter or deserialization fills it.
 */
package com.galdalor.ruitian.Util;

import java.io.Serializable;

/**
 * One visit record (GetVisitList / SetVisit). Passed between screens as the "visidetail" extra.
 * Picture is a '#'-separated list of file names; Sound is "file#seconds".
 */
public class VisitDetails implements Serializable {
    /**
     * ID is an Integer, so it may be null until set, unlike the int IDs below, which default to 0;
     * unboxing a null getID() into an int throws NullPointerException.
     */
    private Integer ID;
    private int Member_ID;
    private String Member_Name;
    private String Member_Address;
    private int Manager_ID;
    private String Manager_Name;
    private String Manager_Photo;
    /**
     * Type is a String here, while ZJRequest sends its Type as an int.
     */
    private String Type;
    private String Note;
    /**
     * For example, "a.jpg#b.jpg" splits on '#' into the two names "a.jpg" and "b.jpg".
     */
    private String Picture;
    /**
     * For example, "v1.amr#12" splits on '#' into the file "v1.amr" and a length of 12 seconds.
     */
    private String Sound;
    private String Loc;
    /**
     * Lat and Lng are primitive doubles, so an unset position reads as 0.0, 0.0 rather than null.
     */
    private double Lat;
    private double Lng;
    private String AddDateTime;
    private String BelongDate;
    /**
     * Comment is an int, not text, and reads 0 until set.
     */
    private int Comment;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public int getMember_ID() {
        return Member_ID;
    }

    public void setMember_ID(int member_ID) {
        Member_ID = member_ID;
    }

    public String getMember_Name() {
        return Member_Name;
    }

    public void setMember_Name(String member_Name) {
        Member_Name = member_Name;
    }

    public String getMember_Address() {
        return Member_Address;
    }

    public void setMember_Address(String member_Address) {
        Member_Address = member_Address;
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

    public void setManager_Name(String manager_Name) {
        Manager_Name = manager_Name;
    }

    public String getManager_Photo() {
        return Manager_Photo;
    }

    public void setManager_Photo(String manager_Photo) {
        Manager_Photo = manager_Photo;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getSound() {
        return Sound;
    }

    public void setSound(String sound) {
        Sound = sound;
    }

    public String getLoc() {
        return Loc;
    }

    public void setLoc(String loc) {
        Loc = loc;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    public String getBelongDate() {
        return BelongDate;
    }

    public void setBelongDate(String belongDate) {
        BelongDate = belongDate;
    }

    public int getComment() {
        return Comment;
    }

    public void setComment(int comment) {
        Comment = comment;
    }
}
