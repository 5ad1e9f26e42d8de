package com.galdalor.ruitian.Util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galdalor.ruitian.App.MyApplication;

/**
 * The start-up fix of MainNewActivity: one fix with its address for the listener, on the main
 * thread. A fix with an address is also kept in MyApplication.location (the home tab's weather reads
 * its province and city).
 */
public class LocationUtil3 {
    private final LocationClient locationClient;
    private final BDLocationListener keepFix = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation.hasAddr()) {
                MyApplication.getInstance().location = bdLocation;
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    public LocationUtil3(Context context, BDLocationListener listener) {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.setLocOption(option);
        // Registered first, so the fix is kept before the caller's listener runs.
        locationClient.registerLocationListener(keepFix);
        locationClient.registerLocationListener(listener);
    }

    public void startLocation() {
        locationClient.start();
    }

    /** Stops the request; the listener gets no more fixes. */
    public void exit(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
        locationClient.unRegisterLocationListener(keepFix);
        locationClient.stop();
    }
}
