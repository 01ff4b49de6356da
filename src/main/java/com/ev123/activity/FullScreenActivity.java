/*
 * Base activity that owns one loading dialog and handles Android 8.0's rejection of fixed
 * orientation for translucent or floating windows. Before super.onCreate, onCreate uses reflection
 * into internal styleables to test whether the theme is translucent. If it is, the orientation
 * stored in the activity's ActivityInfo is cleared; the dialog is then built with showLoading.
 * setRequestedOrientation skips the call under the same condition. showDialog and dismissDialog
 * act on that dialog, and every method logs errors instead of throwing.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.controller.Log;
import com.controller.StringUtils;
import com.welnetec.R;
import com.wrapper.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class FullScreenActivity extends AppCompatActivity {
    /**
     * Holds this, for use where "this" would refer to an inner or anonymous class.
     */
    public final Activity activity = this;
    /**
     * Built by showLoading during onCreate. It stays null if that fails, and showDialog then does
     * nothing.
     */
    protected LoadingDialog dialog;

    protected boolean resetScreenOrientation() {
        try {
            // mActivityInfo is a hidden field of Activity. If reflection is refused, the catch
            // returns false and the orientation stays as declared.
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) mActivityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfoField.setAccessible(false);
            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            // Reads the internal Window styleable attribute ids, so the theme can be resolved the
            // same way the platform does.
            Class<?> translucentStyleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowTField = translucentStyleableClass.getDeclaredField("Window");
            windowTField.setAccessible(true);
            int[] windowT = (int[]) windowTField.get(null);
            TypedArray windowA = obtainStyledAttributes(windowT);
            Method isTranslucentOrFloating = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            // isTranslucentOrFloating is static, hence the null receiver. Any reflection failure
            // leaves the result false.
            isTranslucent = (boolean) isTranslucentOrFloating.invoke(null, windowA);
            isTranslucentOrFloating.setAccessible(false);
        } catch (Throwable e) {
            Log.error(e);
        }
        return isTranslucent;
    }

    public LoadingDialog dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return dialog;
    }

    public LoadingDialog showLoading() {
        try {
            // Replaces the dialog with a new cancelable one but doesn't show it; showDialog does
            // that.
            dialog = new LoadingDialog.Builder(activity).setMessage(getResources().getString(R.string.loading)).setCancelable(true).create();
        } catch (Throwable e) {
            Log.error(e);
        }
        return dialog;
    }

    public <T> LoadingDialog showDialog(T... info) {
        try {
            if (dialog != null) {
                // The info arguments are passed to the dialog on every call, even when it is
                // already showing.
                dialog.setInfo(info);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 上透明或浮动窗口时解除方向锁定
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            Log.error(StringUtils.format("Orientation fix when Oreo, result -> %s", resetScreenOrientation()));
        }
        // The orientation reset runs before super.onCreate, so the base class already sees the
        // cleared value when it processes the activity.
        super.onCreate(savedInstanceState);
        showLoading();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // Android 8.0 上透明或浮动窗口时不设置方向
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
                Log.error("Avoid calling setRequestedOrientation when Oreo.");
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
