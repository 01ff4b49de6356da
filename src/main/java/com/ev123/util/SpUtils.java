/*
 * Static string storage in a private preferences file named after the package; every call looks
 * the file up again through the MainApplication singleton, so it works from any class once that
 * singleton exists. get and put are plain aliases.
 */
package com.ev123.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ev123.activity.MainApplication;

/**
 * The app's stored strings, in MainApplication's SharedPreferences.
 */
public final class SpUtils {
    private SpUtils() {
    }

    private static SharedPreferences preferences() {
        final MainApplication app = MainApplication.getInstance();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return getString(key);
    }

    /**
     * The stored value, "" when none.
     */
    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background but updates memory at once, so a get right after
        // put sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
