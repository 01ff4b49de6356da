/*
 * Base activity that works around Android 8.0's rule against a fixed orientation for translucent
 * or floating windows. On API 26 only, onCreate and setRequestedOrientation both ask
 * isWindowTranslucent. That method reads the theme's window attributes through the hidden
 * R.styleable.Window array and the hidden ActivityInfo.isTranslucentOrFloating. When it returns
 * true, onCreate clears the fixed orientation in the activity's private ActivityInfo before
 * super.onCreate, and setRequestedOrientation drops the request. Reflection failures are logged
 * and count as not translucent or not reset.
 */
package com.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.controller.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xt.crm.mobi.c.base.BaseActivity;

public abstract class FullScreenActivity extends BaseActivity {

    /**
     * Reaches Activity's private mActivityInfo by reflection and returns true once its orientation
     * is changed; any failure is logged and gives false.
     */
    private boolean resetScreenOrientation() {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            // Setting UNSPECIFIED before super.onCreate runs means the platform sees no fixed
            // orientation for this translucent window.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return false;
    }

    private boolean isWindowTranslucent() {
        boolean translucent = false;
        try {
            Field windowStyleableField = Class.forName("com.android.internal.R$styleable").getDeclaredField("Window");
            windowStyleableField.setAccessible(true);
            // The attributes are resolved against this activity's theme, so the answer follows
            // whatever theme is applied when this is called.
            TypedArray windowAttrs = obtainStyledAttributes((int[]) windowStyleableField.get(null));
            Method isTranslucentOrFloating = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            // The hidden method is static, so the receiver is null; any failure before this point
            // leaves translucent at false.
            translucent = (boolean) isTranslucentOrFloating.invoke(null, windowAttrs);
            isTranslucentOrFloating.setAccessible(false);
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
        return translucent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // This is an equality test, so only API 26 takes the workaround, and every other
            // release goes straight to the normal path.
            boolean isOreo = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
            if (isOreo && isWindowTranslucent()) {
                Log.error(String.format("Orientation fix when Oreo, result -> %s", resetScreenOrientation()));
            }
        } catch (Throwable ignored) {
            try {
                Log.error(ignored);
            } catch (Throwable e) {
                Log.error(e);
                return;
            }
        }
        try {
            // This runs after the reset so the activity starts with the cleared value; exceptions
            // from it are logged rather than rethrown.
            super.onCreate(savedInstanceState);
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            boolean isOreo = Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
            if (isOreo && isWindowTranslucent()) {
                Log.error("Avoid calling setRequestedOrientation when Oreo.");
                return;
            }
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable ignored) {
            Log.error(ignored);
        }
    }
}
