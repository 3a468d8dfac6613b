package com.renvivex.swstclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empty started service that MyApplication runs while the app is in the background (before
 * Android 7), so the process ranks as a service process and keeps its connection.
 */
public class KeepAliveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
