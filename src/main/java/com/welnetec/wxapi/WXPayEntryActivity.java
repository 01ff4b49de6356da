/*
 * Receives WeChat Pay results. onCreate, and onNewIntent when the activity is reused, pass the
 * intent to an IWXAPI created with the configured APPID, which dispatches to onResp. A successful
 * payment broadcasts wxPayAction and shows a toast; failure and cancel only show a toast. Every
 * response then finishes the activity and is dumped field by field to error.log in the app's
 * external files directory and to the debug log. save writes any value's string form there and
 * returns the value, so it can wrap an expression.
 */
package com.welnetec.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.FullScreenActivity;
import com.controller.Log;
import com.ev123.activity.MainApplication;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import xt.crm.mobi.c.base.Controller;

/**
 * 文件描述：微信支付的回调
 */
public class WXPayEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {
    /**
     * Broadcast action sent on payment success, with no extras and no target package.
     */
    public static final String wxPayAction = "wx_pay_success";
    private IWXAPI wxApi;

    /**
     * Builds a "name=value" list of every declared field on the response's class chain. It writes
     * the list through save and logs it. A field that can't be read is skipped, and the rest are
     * still written.
     */
    private void logResp(BaseResp baseResp) {
        try {
            Class<?> cls = baseResp.getClass();
            StringBuilder sb = new StringBuilder();
            // Walks from the runtime class up to, but not including, Object, so inherited fields
            // such as errCode are included. Fields a=1 and b=x become "a=1,b=x,".
            do {
                for (Field field : cls.getDeclaredFields()) {
                    try {
                        field.setAccessible(true);
                        sb.append(String.format("%s=%s,", field.getName(), field.get(baseResp)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                cls = cls.getSuperclass();
            } while (cls != null && Object.class != cls);
            if (sb.length() > 0) {
                // Drops the trailing comma, so "a=1,b=x," becomes "a=1,b=x".
                sb.setLength(sb.length() - 1);
            }
            Log.debug(save(sb).toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes String.valueOf(o) to path under getExternalFilesDir(null). Nothing is written when
     * external storage isn't mounted or the application instance isn't set yet. Errors are logged,
     * and o is returned in every case.
     */
    public static <T> T save(String path, T o) {
        try {
            File sdDir;
            boolean sdCardExist = TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState());
            sdDir = sdCardExist && MainApplication.getInstance() != null
                    ? MainApplication.getInstance().getExternalFilesDir(null) : null;
            if (sdDir != null) {
                File file = new File(sdDir, path);
                File pf = file.getParentFile();
                try {
                    // A plain file sitting where the parent directory should be is deleted first,
                    // so mkdirs can create the directory.
                    if (pf.isFile()) {
                        pf.delete();
                    }
                    if (!pf.exists()) {
                        pf.mkdirs();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The stream is opened without append, so each call replaces the previous file
                // content.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(String.valueOf(o).getBytes());
                    fileOutputStream.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.error(e);
        }
        return o;
    }

    public static <T> T save(T o) {
        // Every call through this overload overwrites the same error.log.
        return save("error.log", o);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            wxApi = WXAPIFactory.createWXAPI(this, Controller.getInstance(this).getConfig("APPID"));
            wxApi.handleIntent(getIntent(), this);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // The activity can be reused, so the new intent replaces the old one and is handled
            // again. If onCreate failed, wxApi is null and the resulting exception is logged.
            setIntent(intent);
            wxApi.handleIntent(intent, this);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        try {
            Log.error(new Gson().toJson(baseReq));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are acted on. Any other type still reaches finish and logResp
        // below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent();
                intent.setAction(wxPayAction);
                sendBroadcast(intent);
                Toast.makeText(WXPayEntryActivity.this, "微信支付成功", Toast.LENGTH_LONG).show();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Toast.makeText(WXPayEntryActivity.this, "微信支付失败", Toast.LENGTH_LONG).show();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(WXPayEntryActivity.this, "微信支付取消", Toast.LENGTH_LONG).show();
            }
        }
        finish();
        // finish only schedules the activity's destruction, so the dump still runs in this call.
        logResp(baseResp);
    }
}
