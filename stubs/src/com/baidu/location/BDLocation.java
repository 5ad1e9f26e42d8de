// Stand-in for the Baidu location SDK (com.baidu.location): the device position comes from a setting.
package com.baidu.location;

/** One position fix; the address parts are set only when the client asked for an address. */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** No position could be had (no position is set). */
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private String addrStr;
    private String province;
    private String city;
    private int locType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public boolean hasAddr() {
        return addrStr != null && !addrStr.isEmpty();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }
}
