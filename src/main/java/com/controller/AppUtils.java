package com.controller;

import android.content.res.Resources;

import com.ev123.activity.MainApplication;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The platform's status_bar_height in px, 0 when it cannot be read.
     */
    public static int getStatusBarHeight() {
        try {
            final Resources resources = MainApplication.getInstance().getResources();
            final int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                return resources.getDimensionPixelSize(id);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return 0;
    }
}
