/*
 * Fetches the configured getNewVersion text, parses it as JSON and posts the JSONObject to the
 * controller's handler.
 */
package com.ev123.action;

import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonClient;

import xt.crm.mobi.c.base.BaseAction;

public class doGetNewVersion extends BaseAction {
    @Override
    public void actionRun(Object... obj) {
        Log.i("##doGetNewVersion", "获取新版本APK");
        Message msg = controller.handler.obtainMessage();

        // Starts empty, so the message still carries an object when parsing throws a
        // JSONException.
        JSONObject json = new JSONObject();
        try {
            String result=JsonClient.fetchText(controller.getConfig("getNewVersion"));
            json = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.obj =json;
        msg.sendToTarget();
    }
}
