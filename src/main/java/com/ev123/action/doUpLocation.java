/*
 * Requests the configured MessUrl as it stands, with no device id appended as in doGetMessage. It
 * parses the reply as JSON and posts it to the controller's handler, falling back to an empty
 * object on a JSON error.
 */
package com.ev123.action;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpUtil;

import xt.crm.mobi.c.base.BaseAction;

public class doUpLocation extends BaseAction {
    @Override
    public void actionRun(Object... obj) {


        Message msg = controller.handler.obtainMessage();

        JSONObject json = new JSONObject();
        try {

            String result = HttpUtil.request(controller.getConfig("MessUrl"));

            json = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.obj =json;
        msg.sendToTarget();

    }
}
