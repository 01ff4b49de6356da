package com.ev123.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.controller.Log;
import com.controller.PushManager;

/**
 * Each start asks the app's server for push messages.
 */
public class MainService extends Service {
    public static void start(Context context) {
        try {
            context.startService(new Intent(context, MainService.class));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.fetchPushConfig();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
