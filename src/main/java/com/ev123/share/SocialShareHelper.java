/*
 * Keeps one process-wide helper that reads the WeChat, QQ and Weibo keys from AppConfig once and
 * turns a ShareContent into requests for each platform SDK. The Tencent and IWXAPI clients are
 * created on first use and then reused. QQ login and QQ share are posted to the activity's UI
 * thread. The three WeChat shares build the same web-page message and differ only in scene. Weibo
 * sharing first authorizes through an SsoHandler, saves the token, then sends a multi-message.
 * Most paths catch Throwable and log it instead of passing errors to the caller.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.controller.Log;
import com.ev123.activity.EV123Activity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import xt.crm.mobi.c.base.AppConfig;

public class SocialShareHelper {

    /**
     * This is the context given to the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context appContext;

    private static SocialShareHelper instance;

    /**
     * The redirect URL and scope string are passed to AuthInfo when Weibo authorization starts.
     */
    public static final String redirectUrl = "http://www.sina.com";
    public static final String sinaScope = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";

    private String wxAppId;
    private String qqAppId;
    private Tencent tencent;
    private String weiboAppKey;
    private IWXAPI wxApi;
    private WeiboAppManager weiboAppManager;

    /**
     * The keys are read only here, so config changes made after the first getInstance call are not
     * seen.
     */
    private SocialShareHelper(Context context) {
        this.appContext = context;

        wxAppId = AppConfig.getInstance(context).getValue("APPID");
        qqAppId = AppConfig.getInstance(context).getValue("QQAPPID");
        weiboAppKey = AppConfig.getInstance(context).getValue("WBAPPKEY");
    }

    /**
     * Being synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized SocialShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SocialShareHelper(context);
        }
        return instance;
    }

    /**
     * The Tencent client is built with the QQ id read at construction and kept for later login and
     * share calls.
     */
    private Tencent getTencent() {
        if (this.tencent == null) {
            this.tencent = Tencent.createInstance(qqAppId, this.appContext);
        }
        return this.tencent;
    }

    /**
     * A null activity returns silently; otherwise the login is posted to the UI thread with the
     * client already obtained.
     */
    public void qqLogin(final Activity context, final String scopes, final IUiListener listener) {
        if (context == null) {
            return;
        }
        try {
            Tencent tencent = this.getTencent();
            if (tencent != null) {
                context.runOnUiThread(() -> {
                    doQQLogin(tencent, context, scopes, listener);
                });
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    private static void doQQLogin(Tencent tencent, Activity context, String scopes, IUiListener listener) {
        try {
            tencent.login(context, scopes, listener);
        } catch (Throwable e) {
            Log.error(e);
        }
    }


    /**
     * registerApp runs once, when the client is first created, so later sends reuse that
     * registration.
     */
    public IWXAPI getWxApi() {
        if (this.wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this.appContext, wxAppId, true);
            wxApi.registerApp(wxAppId);
        }
        return wxApi;
    }

    /**
     * The bundle uses Tencent's share key names, filled from the content's title, summary, target
     * URL and image URL.
     */
    public void shareWebToQQ(final Activity activity, ShareContent content) {
        try {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", content.getTitle());
            params.putString("summary", content.getSummary());
            params.putString("targetUrl", content.getTargetUrl());
            params.putString("imageUrl", content.getImageUrl());
            params.putInt("cflag", 0x00);

            // Building the bundle can happen on any thread, but the SDK call itself is posted to
            // the UI thread.
            activity.runOnUiThread(() -> {
                doQQShare(activity, params);
            });
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    private void doQQShare(Activity activity, final Bundle params) {
        try {
            // BaseUiListener receives the result that the QQ SDK reports back for this share.
            getTencent().shareToQQ(activity, params, new BaseUiListener(activity));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Sends the page to a WeChat chat; the timeline and favorite methods below build the same
     * message and change only the scene.
     */
    public void shareWebToWxSession(Activity activity, ShareContent content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.getTitle();
        message.description = content.getSummary();
        Bitmap bmp = content.getThumbBitmap();
        // The thumbnail is converted to bytes by BitmapUtils, with the flag true.
        message.thumbData = BitmapUtils.bitmapToBytes(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix already holds a timestamp and makeTransactionId appends another, so with the
        // clock at 5 for both reads the id is "web55".
        req.transaction = makeTransactionId("web" + System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        this.getWxApi().sendReq(req);
    }

    public void shareWebToWxTimeline(Activity activity, ShareContent content) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.getTitle();
        message.description = content.getSummary();
        Bitmap bmp = content.getThumbBitmap();
        message.thumbData = BitmapUtils.bitmapToBytes(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("web" + System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        this.getWxApi().sendReq(req);
    }

    public void shareWebToWxFavorite(Activity activity, ShareContent content) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = content.getTitle();
        message.description = content.getSummary();
        Bitmap bmp = content.getThumbBitmap();

        message.thumbData = BitmapUtils.bitmapToBytes(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("web" + System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneFavorite;

        this.getWxApi().sendReq(req);
    }

    /**
     * With ("News", "Body") the result is "[News]Body", with (null, "Body") it is "Body", and with
     * both empty it is "".
     */
    public String buildWeiboText(String title, String desc) {
        String result = "";
        if (!TextUtils.isEmpty(title)) {
            result = "[" + title + "]";
        }
        if (!TextUtils.isEmpty(desc)) {
            result = result + desc;
        }
        return result;
    }

    /**
     * Picks a route by whether the Weibo client is installed; both routes end in
     * shareWeiboMessage.
     */
    private void shareWeiboContent(final Activity activity, ShareContent shareContent) {
        try {
            String title = shareContent.getTitle();
            Bitmap thumbBmp = shareContent.getThumbBitmap();
            String summary = shareContent.getSummary();
            if (WbSdk.isWbInstall(activity)) {
                doWeiboShare(activity, title, summary, thumbBmp);
            } else {
                shareWeiboMessage(activity, title, summary, thumbBmp);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * WbSdk.install is called before the SsoHandler is created. The share itself happens only
     * after authorization succeeds in the listener below.
     */
    public void shareToWeibo(final Activity activity, ShareContent shareContent) {
        try {
            AuthInfo authInfo = new AuthInfo(activity.getApplicationContext(), weiboAppKey, redirectUrl, sinaScope);
            WbSdk.install(activity, authInfo);
            SsoHandler ssoHandler = new SsoHandler(activity);

            // Storing the handler on an EV123Activity keeps it reachable after this method
            // returns, while authorization is still running.
            if (activity instanceof EV123Activity) {
                ((EV123Activity) activity).setSsoHandler(ssoHandler);
            }
            ssoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken accessToken) {
                    try {
                        // The token is saved before sharing, so it is stored even if the share
                        // step throws.
                        AccessTokenKeeper.writeAccessToken(activity, accessToken);
                        shareWeiboContent(activity, shareContent);
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }

                @Override
                public void cancel() {
                    // Cancelling only shows a toast; no share is attempted.
                    Toast.makeText(activity, "取消", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(WbConnectErrorMessage errorMessage) {
                    Toast.makeText(activity, String.format("Sina share error %s", errorMessage.getErrorMessage()), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable e) {
            // Logging is wrapped in its own try so a failure inside Log.error cannot escape this
            // method.
            try {
                Log.error(e);
            } catch (Throwable e2) {
                Log.error(e2);
            }
        }
    }

    /**
     * A null prefix gives just the current time in milliseconds.
     */
    private String makeTransactionId(String pre) {
        if (pre == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return pre + System.currentTimeMillis();
    }

    private void shareWeiboMessage(Activity activity, String title, String summary, Bitmap thumbBmp) {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A text object is attached only when the title or the summary is non-empty.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(summary)) {
            TextObject textObject = new TextObject();
            textObject.text = buildWeiboText(title, summary);
            weiboMessage.textObject = textObject;
        }

        // An image is attached only for a non-null bitmap that holds at least one byte.
        if (thumbBmp != null && thumbBmp.getByteCount() > 0) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(thumbBmp);
            weiboMessage.mediaObject = imageObject;
        }
        // The share handler is likewise stored on an EV123Activity. registerApp is called before
        // shareMessage, which here gets the flag false.
        WbShareHandler shareHandler = new WbShareHandler(activity);
        if (activity instanceof EV123Activity) {
            ((EV123Activity) activity).setWbShareHandler(shareHandler);
        }
        shareHandler.registerApp();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private void doWeiboShare(final Activity activity, String title, String summary, Bitmap thumbBmp) {
        shareWeiboMessage(activity, title, summary, thumbBmp);
    }
}
