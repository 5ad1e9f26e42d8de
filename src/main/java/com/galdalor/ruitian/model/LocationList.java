/*
 * Plain data holder for one reported location, with a type, a status, a last flag, a manager id,
 * an address, two separate coordinate pairs and a time string.
 */
package com.galdalor.ruitian.model;

/**
 * 位置上报
 */
public class LocationList {

    private int Type;
    private int Status;
    /**
     * A boolean that is false until set. Its getter is isLast.
     */
    private boolean Last;
    private int Manager_ID;
    private String Address;
    /**
     * Lat/Lng and Latitude/Longitude are four independent doubles. Setting one pair leaves the
     * other at whatever it held, or 0.0 if it was never set, so a reader must know which pair was
     * filled.
     */
    private double Lat;
    private double Lng;
    private double Latitude;
    private double Longitude;
    /**
     * Kept as a String, with no parsing or format check here.
     */
    private String AddTime;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isLast() {
        return Last;
    }

    public void setLast(boolean last) {
        Last = last;
    }

    public int getManager_ID() {
        return Manager_ID;
    }

    public void setManager_ID(int manager_ID) {
        Manager_ID = manager_ID;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }
}
