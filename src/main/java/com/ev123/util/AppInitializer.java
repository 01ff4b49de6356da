/*
 * Startup hook with one static call: it builds the share helper singleton from the application and
 * asks it for its API object, so that setup runs during init.
 */
package com.ev123.util;

import com.ev123.activity.MainApplication;
import com.ev123.share.SocialShareHelper;

public final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * The share helper keeps the app context, and WeChat is registered with the app id.
     */
    public static void init(MainApplication app) {
        SocialShareHelper.getInstance(app).getWxApi();
    }
}
