/*
 * Starts an asynchronous download through JsonClient.sendAsync. obj[0] must be a Handler and
 * obj[1] a String, or the casts throw. The target location is the external storage directory
 * joined with the configured apkpath, plus the configured apkname.
 */
package com.ev123.action;

import android.os.Environment;
import android.os.Handler;

import app.net.JsonClient;

import xt.crm.mobi.c.base.BaseAction;

public class doDownApk extends BaseAction {
    @Override
    public void actionRun(Object... obj) {
   JsonClient.sendAsync((Handler) obj[0], (String)obj[1], Environment.getExternalStorageDirectory()
           + controller.getConfig("apkpath"), controller.getConfig("apkname"));
    }
}
