/*
 * Asks for this device's messages. It appends an identifier from getSerial to the MessUrl query,
 * fetches it, and posts the parsed JSONObject to the controller's handler. An empty response, a
 * network error or bad JSON all leave an empty JSONObject, so the receiver always gets a non-null
 * object.
 */
package com.ev123.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ev123.activity.MainApplication;

import org.json.JSONObject;

import app.net.HttpUtil;

import xt.crm.mobi.c.base.BaseAction;

public class doGetMessage extends BaseAction {
    @Override
    public void actionRun(Object... obj) {
        JSONObject json = new JSONObject();
        Message msg = controller.handler.obtainMessage();
        try {

            String serial = getSerial();
            // The identifier is appended with "&", so MessUrl must already carry a query string.
            String url = String.format("%s&imei=%s", controller.getConfig("MessUrl"),serial);
            String result = HttpUtil.request(url);

            if (!TextUtils.isEmpty(result)) {
                json = new JSONObject(result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();

    }
    @SuppressLint("HardwareIds")
    public static  String getSerial() {
        // The random number is kept only if reading ANDROID_ID throws. A non-null device id from
        // TelephonyManager replaces ANDROID_ID when one can be read.
        String ret = String.valueOf(Math.random());
        try {
            Context context = MainApplication.instance;
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission. The catch below then keeps
            // the ANDROID_ID value.
            if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
                ret = telephonyManager.getDeviceId();
            }
        } catch (Throwable e) {

        }
        return ret;
    }
}
