// Stand-in for the Baidu location SDK (com.baidu.location): the device position comes from a setting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives its listeners fixes of the stand-in device's position (see DevicePosition): the first one
 * soon after start(), posted to the main thread, then one every scan span if that is 1000 ms or more.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            boolean repeat = option.getScanSpan() >= 1000;
            if (!repeat) {
                started = false;
            }
            // Unlike the real SDK, which locates by GPS, network or Baidu's servers, this stub
            // reads the position afresh on each fix from the ruitian.location property or the
            // device_location string resource.
            DevicePosition position = DevicePosition.current(context);
            BDLocation location;
            if (position != null) {
                location = position.toLocation(option.isNeedAddress());
            } else {
                location = new BDLocation();
                location.setLocType(BDLocation.TypeServerError);
            }
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (repeat && started) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DevicePosition.remember(this.context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }
}
