/*
 * Stand-in for the QQ open SDK's Tencent (not served; sign-in and share go through the QQ app):
 * each call starts the QQ app for a result with the request, keeping the listener under a request
 * code of its own. onActivityResultData answers it from that result: an error carried in it
 * (EXTRA_ERROR_CODE, EXTRA_ERROR_MSG) is onError, RESULT_OK onComplete with the result's extras,
 * anything else onCancel. Starting the QQ app throwing is onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    // Only the UI thread calls, as with Activity results.
    private static final Map<Integer, IUiListener> LISTENERS = new HashMap<>();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * A new Tencent is made on every call here, while the real SDK keeps one shared instance per
     * app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * This stub only starts the QQ app, whereas the real SDK falls back to web login when QQ is
     * missing.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        final Bundle request = new Bundle();
        request.putString("scope", scope);
        handOver(activity, ACTION_LOGIN, REQUEST_LOGIN, request, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        handOver(activity, ACTION_SHARE, REQUEST_QQ_SHARE, params, listener);
    }

    private void handOver(Activity activity, String action, int requestCode, Bundle request, IUiListener listener) {
        request.putString("appid", appId);
        LISTENERS.put(requestCode, listener);
        try {
            activity.startActivityForResult(new Intent(action).setPackage(QQ_PACKAGE).putExtras(request), requestCode);
        } catch (Throwable e) {
            LISTENERS.remove(requestCode);
            listener.onError(new UiError(-1, String.valueOf(e)));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (REQUEST_LOGIN != requestCode && REQUEST_QQ_SHARE != requestCode) {
            return false;
        }
        final IUiListener kept = LISTENERS.remove(requestCode);
        final IUiListener answered = null == kept ? listener : kept;
        if (null == answered) {
            return true;
        }
        if (null != data && data.hasExtra(EXTRA_ERROR_CODE)) {
            answered.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MSG)));
        } else if (Activity.RESULT_OK == resultCode) {
            answered.onComplete(null == data ? new Bundle() : data.getExtras());
        } else {
            answered.onCancel();
        }
        return true;
    }
}
