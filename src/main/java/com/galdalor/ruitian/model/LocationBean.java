/*
 * Plain data holder for one latitude and longitude pair as doubles, both 0.0 until set.
 */
package com.galdalor.ruitian.model;

/**
 * 经纬度
 */
public class LocationBean {

    private double Lat;
    private double Lng;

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
}
