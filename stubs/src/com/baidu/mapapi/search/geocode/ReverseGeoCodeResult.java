// Stand-in for the Baidu map search SDK (com.baidu.mapapi): reverse geocoding of the stand-in device position.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
    private final String address;

    public ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    /** The address of the point, or null when none is known there. */
    public String getAddress() {
        return address;
    }
}
