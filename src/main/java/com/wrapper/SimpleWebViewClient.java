/*
 * WebViewClient with no overrides, so a WebView using it keeps the default handling of every
 * callback.
 */
package com.wrapper;

import android.webkit.WebViewClient;

public class SimpleWebViewClient extends WebViewClient {
}
