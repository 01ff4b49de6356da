/*
 * Application subclass that exposes itself through a static instance and keeps the login token and
 * user id in SpUtils. The instance is set in attachBaseContext, before onCreate, so code running
 * during startup, such as doGetMessage.getSerial, can reach it. onCreate sets up OkGo with common
 * request headers and turns on verbose logging. Each step has its own catch, so a failure is
 * printed and the next step still runs.
 */
package com.ev123.activity;

import android.content.Context;

import com.controller.Log;
import com.controller.PushManager;
import com.controller.RequestHeaders;
import com.ev123.util.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import xt.crm.mobi.o.util.CrashApplication;

public class MainApplication extends CrashApplication {
    //单例模式
    public static MainApplication instance;


    public static MainApplication getInstance() {
        return instance;
    }

    //得到Token
    public String getToken() {
        return SpUtils.getString("token");
    }

    //保存Token
    public MainApplication setToken(String... token) {
        // Calling with no argument or null clears the stored token, and only the first argument is
        // used. Either way push configuration is fetched again.
        if (token != null && token.length > 0) {
            SpUtils.putString("token", token[0]);
        } else {
            SpUtils.remove("token");
        }
        PushManager.fetchPushConfig();
        return this;
    }
    public  String getUserId(){
        return SpUtils.getString("user_id");
    }
    public MainApplication setUserId(String... user_id) {
        // Same rule as setToken: no argument clears the id, but there is no push refresh here.
        if (user_id != null && user_id.length > 0) {
            SpUtils.putString("user_id", user_id[0]);
        } else {
            SpUtils.remove("user_id");
        }
        return this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Set before the super call so it is non-null even if the base attach throws.
            instance = this;
            super.attachBaseContext(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // 全局配置
            HttpHeaders headers = new HttpHeaders();
            // The headers are copied into OkGo once, at startup.
            headers.headersMap.putAll(RequestHeaders.getHeaders());
            OkGo.getInstance()
                    .init(instance)
                    .addCommonHeaders(headers);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // 配置日志
            Log.setConfig(true, Log.Level.VERBOSE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
