package com.ev123.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.base.GsonUtils;
import com.controller.Log;
import com.controller.StringUtils;
import com.controller.WebViewHandler;
import com.ev123.share.BaseUiListener;
import com.ev123.share.ShareContent;
import com.ev123.share.ShareDialogClickListener;
import com.ev123.share.SharePopupBuilder;
import com.ev123.util.NetworkUtils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;
import com.welnetec.R;
import com.wrapper.SimpleWebChromeClient;
import com.wrapper.SimpleWebViewClient;

import java.util.Map;
import java.util.Objects;

import xt.crm.mobi.c.base.Controller;

/**
 * The main screen: the page of the "url" extra, or the config's homeUrl. Page script reaches
 * share and doAction through the "android" bridge.
 */
public class EV123Activity extends BlankActivity implements ShareDialogClickListener {
    public static final int NET_REQUEST_CODE = 1;
    private WebView webView;
    private String url;
    private PopupWindow sharePopup;
    private SsoHandler ssoHandler;
    private WbShareHandler wbShareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            webView = findViewById(R.id.wv_container);
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.addJavascriptInterface(activity, "android");
            webView.setWebViewClient(new SimpleWebViewClient());
            webView.setWebChromeClient(new SimpleWebChromeClient(activity));
            url = getIntent().getStringExtra("url");
            if (StringUtils.isEmpty(url)) {
                url = Controller.getInstance(this).getConfig("homeUrl");
            }
            openPage();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** Loads the url now, or after NetActivity comes back RESULT_OK when offline. */
    private void openPage() {
        if (NetworkUtils.isNetworkConnected()) {
            loadPage();
        } else {
            startActivityForResult(new Intent(this, NetActivity.class), NET_REQUEST_CODE);
        }
    }

    private void loadPage() {
        WebViewHandler.loadUrlWithCommonHeaders(url, webView);
    }

    /**
     * Expects {"title","summary","targetUrl","imageUrl"}; the share panel opens at the bottom.
     */
    @JavascriptInterface
    public void share(String json) {
        try {
            final ShareContent content = GsonUtils.fromJson(json, ShareContent.class);
            if (Objects.nonNull(content)) {
                runOnUiThread(() -> showSharePopup(content));
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    private void showSharePopup(ShareContent content) {
        try {
            sharePopup = SharePopupBuilder.createSharePopup(activity, content, this);
            sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void otherAction(int type) {
        if (Objects.nonNull(sharePopup) && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Expects {"action","arg","callback"}: runs that action of com.ev123.action through the
     * Controller, and the page's callback gets the result as text.
     */
    @JavascriptInterface
    public void doAction(String json) {
        try {
            final Map<String, Object> jsonMaps = WebViewHandler.parseJsonToMap(json);
            if (jsonMaps.isEmpty()) {
                return;
            }
            final String action = String.valueOf(jsonMaps.get("action"));
            final String callback = Objects.toString(jsonMaps.get("callback"), "");
            final Object arg = jsonMaps.get("arg");
            final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
                WebViewHandler.callJavascript(webView, callback, String.valueOf(msg.obj));
                return true;
            });
            final Object[] args = "doDownApk".equals(action) ? new Object[]{handler, arg} : new Object[]{arg};
            Controller.getInstance(this).doAction(handler, action, args);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void setSsoHandler(SsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    public void setWbShareHandler(WbShareHandler wbShareHandler) {
        this.wbShareHandler = wbShareHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (NET_REQUEST_CODE == requestCode) {
                if (RESULT_OK == resultCode) {
                    loadPage();
                }
            } else if (Objects.nonNull(ssoHandler)) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(activity));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            final String newUrl = intent.getStringExtra("url");
            if (!StringUtils.isEmpty(newUrl)) {
                url = newUrl;
                openPage();
            }
            if (Objects.nonNull(wbShareHandler)) {
                wbShareHandler.doResultIntent(intent, new WbShareCallback() {
                    @Override
                    public void onWbShareSuccess() {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onWbShareCancel() {
                        Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
