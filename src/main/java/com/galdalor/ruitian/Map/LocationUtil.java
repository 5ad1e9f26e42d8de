package com.galdalor.ruitian.Map;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * One location request at a time for the screens: startLocation gives the listener one fix with its
 * address, on the main thread; callers stop it from their listener. startReverseGeoCode looks up
 * the address of a point.
 */
public class LocationUtil {
    private static LocationClient locationClient;
    private static GeoCoder geoCoder;

    /** Replaces any request still running, so only the newest listener gets a fix. */
    public static void startLocation(Context context, BDLocationListener listener) {
        stopLocation();
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    public static void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /** The result comes to listener.onGetReverseGeoCodeResult on the main thread. */
    public static void startReverseGeoCode(double lat, double lng, OnGetGeoCoderResultListener listener) {
        stopReverseGeoCode();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
    }

    public static void stopReverseGeoCode() {
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }
}
