/*
 * Fetches the text at the configured updateUrl and posts it unparsed, as a String in msg.obj, to
 * the controller's handler.
 */
package com.ev123.action;

import android.os.Message;

import app.net.JsonClient;

import xt.crm.mobi.c.base.BaseAction;

public class doCheckVersion extends BaseAction {
    @Override
    public void actionRun(Object... obj) {


        Message msg = controller.handler.obtainMessage();

           String result=JsonClient.fetchJson(controller.getConfig("updateUrl"));

            msg.obj = result;
            msg.sendToTarget();


    }
}
