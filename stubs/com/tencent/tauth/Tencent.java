/*
 * Stand-in for the QQ open SDK's Tencent (not served; sign-in and share go through the QQ app):
 * each call starts an Intent for the QQ app carrying the request. The listener gets onComplete
 * with the request once the Intent was taken, onError when starting it threw.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE_TO_QQ";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        final Bundle request = new Bundle();
        request.putString("scope", scope);
        handOver(activity, ACTION_LOGIN, request, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        handOver(activity, ACTION_SHARE, params, listener);
    }

    private void handOver(Activity activity, String action, Bundle request, IUiListener listener) {
        request.putString("appid", appId);
        try {
            activity.startActivity(new Intent(action).setPackage(QQ_PACKAGE).putExtras(request));
        } catch (Throwable e) {
            listener.onError(new UiError(-1, String.valueOf(e)));
            return;
        }
        listener.onComplete(request);
    }
}
