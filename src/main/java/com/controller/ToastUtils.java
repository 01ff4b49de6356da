package com.controller;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ev123.activity.MainApplication;

public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * A short toast, shown on the main thread whatever thread calls.
     */
    public static void show(CharSequence text) {
        final Runnable show = () -> {
            try {
                Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                Log.error(e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
