/*
 * Uploads the file whose path is obj[0] to the configured upcamerafile endpoint. It posts
 * {name:"upfile", result:<parsed response>} to the controller's uploadHandler rather than the main
 * handler.
 */
package com.ev123.action;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.FileUploader;

import xt.crm.mobi.c.base.BaseAction;

public class doUpFile extends BaseAction {
    @Override
    public void actionRun(Object... obj) {
        Message msg = controller.uploadHandler.obtainMessage();
        JSONObject json = new JSONObject();
        try {
            // The name is put first, so if the response isn't valid JSON the message still carries
            // this tag, without a result.
            json.put("name", "upfile");
            json.put("result",
                    new JSONObject(FileUploader.uploadFile(controller.getConfig("upcamerafile"), (String) obj[0])));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();

    }
}
