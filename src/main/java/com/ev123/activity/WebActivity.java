/*
 * Hosts a WebView that loads the "uri" extra, can show a title bar with a back button, and lets
 * page scripts close the screen or ask for the status bar height. onCreate sets the layout and
 * binds the views first. It then checks the URL and the network, sets up the header from the
 * "visible", "divider" and "title" extras, and only then calls initWebView, which needs webView
 * and titleView already bound. Page titles flow from the chrome client into titleView. Script
 * calls arrive on the bridge methods and reach the WebView again through runOnUiThread. Other
 * screens start it through openPage, and their onActivityResult runs when it finishes.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.controller.AppUtils;
import com.controller.Log;
import com.controller.StringUtils;
import com.controller.ToastUtils;
import com.controller.WebViewHandler;
import com.welnetec.R;
import com.ev123.util.NetworkUtils;
import com.google.gson.Gson;
import com.wrapper.SimpleWebChromeClient;
import com.wrapper.SimpleWebViewClient;

import java.util.Map;
import java.util.Objects;

public class WebActivity extends BlankActivity {
    /**
     * Bound in onCreate before the URL and network checks; getStatusHeight checks it for null
     * before posting work to it.
     */
    private WebView webView;
    private TextView titleView;
    /**
     * Taken from the "uri" extra; initWebView loads it only when it is non-empty.
     */
    private String url;

    /**
     * 初始化web控件
     */
    private void initWebView() {
        // Every step sits in one try, so a failure while configuring skips the rest of the setup,
        // including the final load, and is only logged.
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setBlockNetworkImage(false);
            // js交互
            webSettings.setJavaScriptEnabled(true);
            // Exposes the inherited activity object to page scripts as window.android; only its
            // methods annotated with @JavascriptInterface can be called from the page.
            webView.addJavascriptInterface(activity, "android");
            // 设置是否允许web使用Viewport地区或页面配置
            webSettings.setUseWideViewPort(true);
            // 设置web不支持页面缩放，及放大缩小
            webSettings.setSupportZoom(false);
            // 设置web不显示缩放按钮
            webSettings.setBuiltInZoomControls(false);
            // 设置是否使用wide viewport的会话
            webSettings.setUseWideViewPort(true);
            // 设置是否以概述模式加载页面
            webSettings.setLoadWithOverviewMode(true);
            // 启用DOM存储
            webSettings.setDomStorageEnabled(true);
            // Android5以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets an HTTPS page load HTTP subresources instead of having them blocked; the
                // setting does not exist before Android 5, hence the version check.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // The overrides below replace native alert dialogs with toasts and mirror page titles
            // into the header.
            webView.setWebChromeClient(new SimpleWebChromeClient(activity) {
                /**
                 * js端的alert 回调
                 */
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    try {
                        // 将提示信息的提示信息显示在吐司上
                        ToastUtils.show(message);
                        // Confirming lets the script's alert call return, and returning true tells
                        // the WebView not to show its own dialog as well.
                        result.confirm();
                    } catch (Throwable throwable) {
                        Log.error(throwable);
                    }
                    return true;
                }

                /**
                 * 接收网页页面标题等信息
                 */
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    try {
                        // titleView is null when the layout has no tv_title view; a page title
                        // replaces the "title" extra that onCreate set.
                        if (Objects.nonNull(titleView)) {
                            titleView.setText(title);
                        }
                    } catch (Throwable throwable) {
                        Log.error(throwable);
                    }
                    // The title is logged on every callback, even when the view update above
                    // failed.
                    Log.error(title);
                }

                /**
                 * webView加载进度变化回调
                 */
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

            });
            webView.setWebViewClient(new SimpleWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs for every finished page, including redirects and later navigations,
                    // each time calling the inherited resetScreenOrientation.
                    WebActivity.this.resetScreenOrientation();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The tag under R.id.wv_container works as a once-only flag for this WebView.
                    // The first page start sets it to 0 and fires onPageLoadStarted. Later starts
                    // from redirects or link clicks find it non-null and skip the call.
                    if (Objects.isNull(view.getTag(R.id.wv_container))) {
                        view.setTag(R.id.wv_container, 0);
                        WebActivity.this.onPageLoadStarted();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // This overload takes a request and an error object; the error is serialized
                    // with Gson only so that it can be logged.
                    Log.error(new Gson().toJson(error));
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Without a handler the error cannot be answered, so nothing is done.
                    if (Objects.isNull(handler)) {
                        return;
                    }
                    try {
                        // Every SSL error cancels the load instead of proceeding, so a page whose
                        // certificate fails to verify stays unloaded.
                        handler.cancel();
                    } catch (Throwable throwable) {
                        Log.error(throwable);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Older callback form with an integer code; all three values are logged.
                    Log.error(errorCode, description, failingUrl);
                }
            });
            if (!StringUtils.isEmpty(url)) {
                // The URL is loaded through WebViewHandler with its common headers rather than
                // with a plain loadUrl.
                WebViewHandler.loadUrlWithCommonHeaders(url, webView);
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Runs on the UI thread, posted there by getStatusHeight. It hands the page's callback name
     * and the current status bar height to WebViewHandler.callJavascript.
     */
    private void invokeCallback(String callback) {
        try {
            int statusHeight = AppUtils.getStatusBarHeight();
            WebViewHandler.callJavascript(webView, callback, statusHeight);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Click listener for the back button set in onCreate; finishing lets the opener's
     * onActivityResult run.
     */
    private void onCloseClicked(View view) {
        try {
            WebActivity.this.finish();
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Starts this screen for a result with the title bar and divider turned on. No "title" extra
     * is set, so the header starts empty until the page reports its title. Returns true once
     * startActivityForResult returns without throwing, and false otherwise, so callers can show
     * their own error.
     */
    public static boolean openPage(Activity context, String url, int reqCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, WebActivity.class);
            intent.putExtra("uri", url).putExtra("visible", "1").putExtra("divider", "1");
            context.startActivityForResult(intent, reqCode);
            return true;
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
        return false;
    }

    /**
     * Bridge for page scripts: the payload is only logged, then the activity closes through the
     * no-argument finish.
     */
    @JavascriptInterface
    public void finish(String data) {
        try {
            Log.error(data);
            finish();
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Expects a JSON object such as {"callback":"fn"}. A payload that parses to null or to an
     * empty map returns without a reply. A missing callback key becomes "" through
     * Objects.toString and is skipped as well.
     */
    @JavascriptInterface
    public void getStatusHeight(String data) {
        try {
            Log.error(data);
            Map<String, Object> jsonMaps = WebViewHandler.parseJsonToMap(data);
            if (Objects.isNull(jsonMaps) || jsonMaps.isEmpty()) {
                return;
            }
            String callback = Objects.toString(jsonMaps.get("callback"), "");
            if (!StringUtils.isEmpty(callback)) {
                if (Objects.nonNull(webView)) {
                    // Bridge methods run on a WebView background thread, while the WebView may
                    // only be touched on the UI thread, so the reply is posted there.
                    runOnUiThread(() -> WebActivity.this.invokeCallback(callback));
                }
            }

        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try; a failure is logged and leaves the screen as far as it
        // got.
        try {
            super.onCreate(savedInstanceState);
            final Intent intent = getIntent();
            // The layout must be set before the findViewById calls below.
            setContentView(R.layout.activity_web);
            url = intent.getStringExtra("uri");
            webView = findViewById(R.id.wv_container);
            titleView = findViewById(R.id.tv_title);
            // An empty or missing URL and a lost connection each show a toast and finish without
            // initWebView running.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show("网页错误，请检查后重试！");
                finish();
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show("网络错误，请检查后重试！");
                    finish();
                } else {
                    try {
                        String visible = intent.getStringExtra("visible");
                        // The title bar is set up only when the "visible" extra is exactly "1";
                        // otherwise title_container keeps the state the layout declares.
                        if (StringUtils.equalsNotEmpty("1", visible)) {
                            final String title = intent.getStringExtra("title");
                            final String divider = intent.getStringExtra("divider");
                            final View titleContainer = findViewById(R.id.title_container);
                            final View lineView = findViewById(R.id.view_line);
                            final ImageView backView = findViewById(R.id.iv_image);
                            final View rootContainer = findViewById(R.id.root_container);
                            lineView.setVisibility(StringUtils.equalsNotEmpty("1", divider) ? View.VISIBLE : View.GONE);
                            // Pushes the content down by 85% of the status bar height, truncated
                            // to an int: a 24 px bar gives 20.4, which becomes 20 px of top
                            // padding.
                            rootContainer.setPadding(rootContainer.getPaddingLeft(), (int) (AppUtils.getStatusBarHeight() * 0.85F),
                                    rootContainer.getPaddingRight(), rootContainer.getPaddingBottom());
                            // A null title becomes empty text; onReceivedTitle replaces it once
                            // the page reports its own title.
                            titleView.setText(StringUtils.nullToEmpty(title));
                            titleContainer.setVisibility(View.VISIBLE);
                            backView.setOnClickListener(this::onCloseClicked);
                        }
                    } catch (Throwable throwable) {
                        Log.error(throwable);
                    }
                    // Fully transparent colour (alpha 00). It is applied even when the header
                    // setup above failed, because that failure is caught separately.
                    applyStatusBarColor("#00000000");
                    // Called last, after webView and titleView are bound.
                    initWebView();
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }
}
