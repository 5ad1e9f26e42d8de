package com.galdalor.ruitian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.Util.DataUtil;
import com.galdalor.ruitian.Util.JsonUtil;
import com.galdalor.ruitian.Util.L;
import com.galdalor.ruitian.Util.LocationUtill;
import com.galdalor.ruitian.Util.ZJRequest;
import com.galdalor.ruitian.model.LocationList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps reporting the signed-in colleague's position while it runs (MainNewActivity's TimeReceiver
 * restarts it when it is not running): a fix with an address right after start and then every
 * REPORT_INTERVAL_MS is cached (LocationUtill, MyApplication.location) and sent with SetLocation.
 */
public class LocationService extends Service {
    private static final int REPORT_INTERVAL_MS = 5 * 60 * 1000;

    private LocationClient locationClient;

    private final BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes without an address are skipped, as on the start-up path.
            if (!bdLocation.hasAddr()) {
                return;
            }
            MyApplication.getInstance().location = bdLocation;
            LocationUtill.saveLocation(bdLocation);
            final String json = getJson(bdLocation);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = DataUtil.callWebService("SetLocation", json);
                    L.e("SetLocation: " + result);
                }
            }).start();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setScanSpan(REPORT_INTERVAL_MS);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The same record MainNewActivity sends at start-up: Type 0, Status 1, Last true. */
    private String getJson(BDLocation bdLocation) {
        ZJRequest<LocationList> zjRequest = new ZJRequest<LocationList>();
        LocationList locationList = new LocationList();
        locationList.setType(0);
        locationList.setStatus(1);
        locationList.setLast(true);
        locationList.setAddress(bdLocation.getAddrStr());
        locationList.setAddTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        locationList.setLat(bdLocation.getLatitude());
        locationList.setLng(bdLocation.getLongitude());
        locationList.setLatitude(bdLocation.getLatitude());
        locationList.setLongitude(bdLocation.getLongitude());
        locationList.setManager_ID(MyApplication.getInstance().getManagerID());
        zjRequest.setData(locationList);
        return JsonUtil.toJson(zjRequest);
    }
}
