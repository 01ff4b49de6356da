/*
 * Static network check that needs no caller context: it forwards to NetActivity's check with the
 * MainApplication singleton.
 */
package com.ev123.util;

import com.ev123.activity.MainApplication;
import com.ev123.activity.NetActivity;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkConnected() {
        return NetActivity.isNetworkConnected(MainApplication.getInstance());
    }
}
