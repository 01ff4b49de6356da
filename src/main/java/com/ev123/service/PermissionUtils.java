package com.ev123.service;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.controller.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * All granted already: onPermissionGranted at once. Otherwise the rationale is toasted and the
     * missing ones are asked for; the answer reaches the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode,
                                          OnPermissionsListener listener, String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        ToastUtils.show(rationale);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static boolean isAllGranted(int[] grantResults) {
        if (null == grantResults || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != result) {
                return false;
            }
        }
        return true;
    }
}
