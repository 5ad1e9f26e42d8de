/*
 * Returns the distance in metres between a Baidu location fix and a point given as a GeoHash
 * string, using Location.distanceBetween. A null location, or a null or empty string, yields
 * positive infinity, so it compares greater than any real distance.
 */
package com.galdalor.ruitian.Util;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.galdalor.ruitian.model.LocationBean;

public class DistanceUtil {

    /**
     * 计算距离
     * @param location  定位位置
     * @param loc_str   GeoHash的值
     * @return  距离 m
     */
    public static float getDistance(BDLocation location,String loc_str){
        if (loc_str == null || loc_str.isEmpty() || location == null){
            return Float.POSITIVE_INFINITY;
        }
        GeoHash geoHash = new GeoHash();
        LocationBean b = geoHash.getLocation(loc_str);
        float[] result = new float[3];
        Location.distanceBetween(b.getLat(),b.getLng(),location.getLatitude(),location.getLongitude(),result);
        return result[0];
    }
}
