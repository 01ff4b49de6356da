/*
 * Checks WebActivity under Robolectric, launched the way another screen would launch it. open()
 * has a plain caller Activity call openPage, takes the intent that call starts for a result, and
 * builds WebActivity from that intent, so every test uses the same launch path. The tests then
 * drive the WebView's shadow clients by hand to act out page start, progress, title and alerts.
 * They call the JavaScript bridge object registered as "android" directly, and check the toasts
 * and finishing state for an empty URL and for a dead network.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Only the loaded-URL strings are compared against this address.
     */
    private static final String PAGE = "http://localhost:18080/page.html";

    /** WebActivity as openPage starts it from another screen. */
    static WebActivity open(String url) {
        final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openPage must return true even for an empty URL; an empty URL is only rejected after
        // WebActivity is created, with a toast and a finish.
        assertTrue(WebActivity.openPage(caller, url, 5));
        // getNextStartedActivityForResult shows that openPage starts WebActivity for a result; the
        // request code is not checked.
        final Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so whatever WebActivity does while starting has
        // already run when the test looks.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Marks every network the shadow ConnectivityManager knows as disconnected on the shared
     * application context, so it is called after the online cases in its test.
     */
    static void goOffline(Context context) {
        for (NetworkInfo info : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void pageLoadsWithCommonParamsUnderItsTitleBar() {
        final WebActivity activity = open(PAGE);
        final WebView webView = activity.findViewById(R.id.wv_container);
        final ShadowWebView shadow = shadowOf(webView);
        // The loaded URL keeps the page address and adds a query string; the assertion message
        // prints the actual URL if the prefix check fails.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(PAGE + "?"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_line).getVisibility());

        // Page start is expected to show a progress dialog, and progress 100 to hide it; the
        // dialog is read back through ShadowDialog.
        shadow.getWebViewClient().onPageStarted(webView, PAGE, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        final WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onProgressChanged(webView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chrome.onReceivedTitle(webView, "Page title");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // iv_image works as the title bar's back control: clicking it finishes the activity.
        activity.findViewById(R.id.iv_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBridgeAnswersStatusHeightClosesAndToastsAlerts() {
        final WebActivity activity = open(PAGE);
        final WebView webView = activity.findViewById(R.id.wv_container);
        final ShadowWebView shadow = shadowOf(webView);
        // The object registered as the "android" JavaScript interface is the activity itself, so
        // bridge and activity are one instance.
        final WebActivity bridge = (WebActivity) shadow.getJavascriptInterface("android");
        final Resources resources = activity.getResources();
        // The expected height comes from the platform's status_bar_height dimension, which is the
        // value the bridge must report.
        final int height = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));

        // The JSON argument's callback field names the page function, and the answer is given by
        // loading javascript:fn(height); into the WebView.
        bridge.getStatusHeight("{\"callback\":\"fn\"}");
        assertEquals("javascript:fn(" + height + ");", shadow.getLastLoadedUrl());
        // Loading about:blank first lets the next check prove that an empty argument loads nothing
        // new.
        webView.loadUrl("about:blank");
        bridge.getStatusHeight("");
        assertEquals("about:blank", shadow.getLastLoadedUrl());

        final boolean[] confirmed = new boolean[1];
        // The JsResult's reply callback records confirmation, so the test sees the alert shown as
        // a toast and also confirmed, which lets the page's script continue.
        shadow.getWebChromeClient().onJsAlert(webView, PAGE, "hi", new JsResult(result -> confirmed[0] = true));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        // finish accepts any string argument from the page and closes the activity.
        bridge.finish("x");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlOrNoNetworkClosesWithAToast() {
        WebActivity activity = open("");
        assertEquals("网页错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Going offline comes only after the empty-URL case. An empty URL gives the page-error
        // toast, and a real URL with no network gives the network-error toast.
        goOffline(RuntimeEnvironment.getApplication());
        activity = open(PAGE);
        assertEquals("网络错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
