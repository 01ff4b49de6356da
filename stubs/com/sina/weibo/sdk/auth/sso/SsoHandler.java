/*
 * Stand-in for the Weibo SDK's SsoHandler (not served; sign-in goes through the Weibo app):
 * authorize starts the Weibo app for a result; authorizeCallBack reads that result intent
 * (RESULT_OK with access_token and uid: success, else cancel). Starting it throwing is a failure.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE = 32973;
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.action.sdk.AUTHORIZE";
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub only starts the Weibo app, while the real SDK falls back to web sign-in when that
     * app is missing.
     */
    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        final AuthInfo authInfo = WbSdk.getAuthInfo();
        final Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(WbSdk.WEIBO_PACKAGE)
                .putExtra("appKey", authInfo.getAppKey())
                .putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope());
        activity.runOnUiThread(() -> {
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (Throwable e) {
                listener.onFailure(new WbConnectErrorMessage(String.valueOf(e)));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE != requestCode || null == listener) {
            return;
        }
        if (Activity.RESULT_OK == resultCode && null != data) {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra("access_token"), data.getStringExtra("uid")));
        } else {
            listener.cancel();
        }
    }
}
