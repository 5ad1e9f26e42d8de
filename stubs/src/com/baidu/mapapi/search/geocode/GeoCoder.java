// Stand-in for the Baidu map search SDK (com.baidu.mapapi): reverse geocoding of the stand-in device position.
package com.baidu.mapapi.search.geocode;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.DevicePosition;

/**
 * Reverse geocoding: the only place the stand-in knows is the device position with its address,
 * so a point within 1000 m of it gets that address and any other point none. The result is posted
 * to the main thread.
 */
public class GeoCoder {
    private static final float KNOWN_RADIUS_M = 1000f;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null || destroyed) {
            return false;
        }
        String address = null;
        DevicePosition position = DevicePosition.current();
        if (position != null && position.address != null) {
            float[] distance = new float[1];
            Location.distanceBetween(position.latitude, position.longitude, option.location.latitude, option.location.longitude, distance);
            if (distance[0] <= KNOWN_RADIUS_M) {
                address = position.address;
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
