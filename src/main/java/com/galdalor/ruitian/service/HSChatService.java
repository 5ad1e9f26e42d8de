package com.galdalor.ruitian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The chat's background service; logout stops it. The chat connection itself is kept by
 * JMessageClient, so the service holds nothing of its own.
 */
public class HSChatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
