/*
 * Measures the distance from a device fix to a point encoded as a geohash, and caches the last fix
 * with an address in shared preferences. The cache stores latitude, longitude, address and a save
 * timestamp. getLocation returns the cached fix only while that timestamp is at most 180 seconds
 * old. clearLocation sets the timestamp to 0, so getLocation returns null until saveLocation runs
 * again.
 */
package com.galdalor.ruitian.Util;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.model.LocationBean;
import com.galdalor.ruitian.model.LocationList;

public class LocationUtill {
    /**
     * Missing input yields positive infinity rather than zero, so such a point compares as farther
     * than any real distance.
     */
    public static float getDistance(BDLocation bdLocation,String GeoHash1){
        if (GeoHash1==null || GeoHash1.isEmpty()){
            return Float.POSITIVE_INFINITY;
        }else if (bdLocation==null){
            return Float.POSITIVE_INFINITY;
        }else {
            GeoHash geoHash=new GeoHash();
            LocationBean locationBean=geoHash.getLocation(GeoHash1);
            // Location.distanceBetween puts the distance in meters into results[0]; the other two
            // slots take the initial and final bearings.
            float[] results=new float[3];
            Location.distanceBetween(locationBean.getLat(),locationBean.getLng(),bdLocation.getLatitude(),bdLocation.getLongitude(),results);
            return results[0];
        }
    }
    public static void saveLocation(BDLocation bdLocation){
        // Fixes with no address string are ignored, and the previously saved entry stays as it
        // was.
        if (bdLocation==null || bdLocation.getAddrStr()==null || bdLocation.getAddrStr().isEmpty()){

        }else {
            // Coordinates are stored as strings through concatenation and read back with
            // Double.parseDouble in getLocation; each key is written with its own editor and
            // apply.
            MyApplication.preferences.edit().putString("huishang_location_lat", bdLocation.getLatitude()+"").apply();
            MyApplication.preferences.edit().putString("huishang_location_lng", bdLocation.getLongitude()+"").apply();
            MyApplication.preferences.edit().putString("huishang_location_adress", bdLocation.getAddrStr()+"").apply();
            // The timestamp is what getLocation uses to decide whether the cached fix is fresh.
            MyApplication.preferences.edit().putLong("huishang_location_lasttime", System.currentTimeMillis()).apply();

        }
    }
    public static LocationList getLocation(){
        long timestamp=MyApplication.preferences.getLong("huishang_location_lasttime",0);
        // a saved location is valid for 3 minutes
        if (timestamp!=0 && System.currentTimeMillis()-timestamp<=180000L){
            LocationList locationList=new LocationList();
            locationList.setLatitude(Double.parseDouble(MyApplication.preferences.getString("huishang_location_lat","0")));
            locationList.setLongitude(Double.parseDouble(MyApplication.preferences.getString("huishang_location_lng","0")));
            locationList.setAddress(MyApplication.preferences.getString("huishang_location_adress",""));
            // A fresh entry with an empty address is still rejected.
            if (locationList.getAddress()==null||locationList.getAddress().isEmpty() || locationList.getAddress().equals("")){
                return null;
            }
            return locationList;
        }else {
            // Logs the age in whole minutes, e.g. 200000 ms gives 3; after a clear the timestamp
            // is 0, so this is the time since the epoch.
            LogUtil.e("历史地址："+(System.currentTimeMillis()-timestamp)/(60*1000));
            return null;
        }
    }
    public static void clearLocation(){
        // Since getLocation checks the timestamp before parsing, these empty coordinate strings
        // are not passed to Double.parseDouble after a clear.
        MyApplication.preferences.edit().putString("huishang_location_lat", "").apply();
        MyApplication.preferences.edit().putString("huishang_location_lng", "").apply();
        MyApplication.preferences.edit().putString("huishang_location_adress", "").apply();
        MyApplication.preferences.edit().putLong("huishang_location_lasttime", 0).apply();
    }
}
