/*
 * Chrome client that keeps the default progress handling and, when a page reaches 100, asks a
 * FullScreenActivity host to drop its loading dialog.
 */
package com.wrapper;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ev123.activity.FullScreenActivity;

/**
 * Closes the activity's loading dialog once the page has loaded.
 */
public class SimpleWebChromeClient extends WebChromeClient {
    protected final Activity activity;

    public SimpleWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Hosts of any other type are skipped, so the client can be given any Activity.
        if (100 == newProgress && activity instanceof FullScreenActivity) {
            ((FullScreenActivity) activity).dismissDialog();
        }
    }
}
