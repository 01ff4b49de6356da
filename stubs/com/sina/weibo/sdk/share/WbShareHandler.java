/*
 * Stand-in for the Weibo SDK's WbShareHandler (not served; sharing goes through the Weibo app):
 * shareMessage starts the Weibo app with the post; the app's answer comes back as an intent
 * whose EXTRA_RESULT is RESULT_OK (success) or anything else (cancel).
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        final AuthInfo authInfo = WbSdk.getAuthInfo();
        appKey = null == authInfo ? null : authInfo.getAppKey();
        return null != appKey;
    }

    /**
     * clientOnly is ignored, so the Weibo app is always started, whereas the real handler given
     * false may share through a web page when the app is missing.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        final Intent intent = new Intent(ACTION_SHARE).setPackage(WbSdk.WEIBO_PACKAGE).putExtra("appKey", appKey);
        if (null != message.textObject) {
            intent.putExtra("text", message.textObject.text);
        }
        if (null != message.mediaObject) {
            intent.putExtra("image", message.mediaObject.imageData);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (null == intent || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        if (Activity.RESULT_OK == intent.getIntExtra(EXTRA_RESULT, Activity.RESULT_CANCELED)) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareCancel();
        }
    }
}
