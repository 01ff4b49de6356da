package com.ev123.share;

import android.app.Activity;
import android.widget.Toast;

import com.controller.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user how a QQ share ended.
 */
public class BaseUiListener implements IUiListener {
    private final Activity activity;

    public BaseUiListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(UiError error) {
        Log.error(error.errorCode, error.errorMessage);
        Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
    }
}
