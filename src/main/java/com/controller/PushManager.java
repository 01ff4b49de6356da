package com.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.base.GsonUtils;
import com.base.PushBean;
import com.ev123.activity.WelcomeActivity;
import com.welnetec.R;

import java.util.Objects;

import xt.crm.mobi.c.base.Controller;

/**
 * Asks the app's server for push messages (action doGetMessage) and posts each one that carries
 * a url as a notification; its tap opens WelcomeActivity with that url.
 */
public final class PushManager {
    private static final String CHANNEL_SOUND = "push_sound";
    private static final String CHANNEL_SILENT = "push_silent";
    private static Context appContext;

    private PushManager() {
    }

    public static void initPush(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void fetchPushConfig() {
        try {
            if (Objects.isNull(appContext)) {
                return;
            }
            final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
                notify(String.valueOf(msg.obj));
                return true;
            });
            Controller.getInstance(appContext).doAction(handler, "doGetMessage");
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    private static void notify(String json) {
        try {
            final PushBean bean = GsonUtils.fromJson(json, PushBean.class);
            if (Objects.isNull(bean) || StringUtils.isEmpty(bean.url)) {
                return;
            }
            final boolean sound = 1 == bean.sound;
            final String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
            final NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(channelId, "推送消息",
                        sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(appContext, channelId);
            } else {
                builder = new Notification.Builder(appContext);
                if (sound) {
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
            final Intent intent = new Intent(appContext, WelcomeActivity.class)
                    .putExtra("url", bean.url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final int id = bean.url.hashCode();
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setContentText("您有一条新消息")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(appContext, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify(id, builder.build());
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
