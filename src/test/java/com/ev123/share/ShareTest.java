/*
 * Tests the share panel that EV123Activity opens when its page passes share JSON, and each target
 * behind it: QQ, three WeChat scenes, Weibo and copying the link. setUp builds a resumed
 * EV123Activity, openPanel feeds it SHARED and returns the popup, and tap clicks a grid item by
 * its label, so the tests depend on names rather than positions. Shares run off the UI thread, so
 * nextStarted and TestServer.waitFor pump the main looper until the expected intent or SDK call
 * appears. AppConfig's properties are edited by reflection to change which targets are enabled,
 * then restored. The WeChat API is wrapped in a recording proxy so its requests can be inspected.
 */
package com.ev123.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ev123.activity.EV123Activity;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.welnetec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import support.TestServer;
import xt.crm.mobi.c.base.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Each field holds a different one-letter value, so each assertion can tell which JSON field
     * reached which SDK parameter.
     */
    private static final String SHARED = "{\"title\":\"T\",\"summary\":\"S\",\"targetUrl\":\"L\",\"imageUrl\":\"I\"}";
    /**
     * Kept so the Weibo test can deliver new intents to the same activity instance.
     */
    private ActivityController<EV123Activity> controller;
    private EV123Activity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(EV123Activity.class, new Intent().putExtra("url", "http://localhost:18080/x")).setup();
        activity = controller.get();
    }

    /**
     * Reads AppConfig's private properties by reflection; the Properties object it returns is
     * live, so edits change what the next panel lists until they are restored.
     */
    private static Properties config() throws Exception {
        final Field properties = AppConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        return (Properties) properties.get(AppConfig.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The page asks to share; returns the panel that opened. */
    private PopupWindow openPanel() {
        activity.share(SHARED);
        // The popup is found as the application shadow's latest popup window, so each call returns
        // the panel just opened.
        final PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        return panel;
    }

    private static List<String> names(PopupWindow panel) {
        final GridView grid = panel.getContentView().findViewById(R.id.gridview);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Adapter items are ShareItem objects, and their name is the label tests select by.
            names.add(((ShareItem) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static void tap(PopupWindow panel, String name) {
        final GridView grid = panel.getContentView().findViewById(R.id.gridview);
        // indexOf returns -1 for a missing name, which breaks getView, so tests tap only names the
        // panel lists.
        final int position = names(panel).indexOf(name);
        // performItemClick goes through the grid's item click listener with a freshly built item
        // view, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The intent started for another app, waiting for the share that runs off the UI thread. */
    private Intent nextStarted() {
        // peek leaves the intent queued, so the following get returns that same intent.
        TestServer.waitFor(() -> null != shadowOf(activity).peekNextStartedActivity());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void panelListsEnabledTargetsInOrderAndClosesOnOutsideTap() throws Exception {
        PopupWindow panel = openPanel();
        assertEquals(List.of("QQ", "微信朋友圈", "微信收藏", "微信好友", "新浪微博", "复制链接"), names(panel));
        // rl_share fills the panel outside the grid, and tapping it dismisses the popup.
        panel.getContentView().findViewById(R.id.rl_share).performClick();
        assertFalse(panel.isShowing());

        // A clone is saved so the finally block can put every original value back.
        final Properties saved = (Properties) config().clone();
        try {
            // With the QQ and WeChat ids blank and share set to "6, 5,1", the panel must list only
            // Weibo and copy link, so blank ids drop their targets and the spaces in the list do
            // not break parsing.
            config().setProperty("QQAPPID", " ");
            config().setProperty("APPID", "");
            config().setProperty("share", "6, 5,1");
            assertEquals(List.of("新浪微博", "复制链接"), names(openPanel()));
        } finally {
            // Restored even if the assertion fails, because later panels in the run may read the
            // same AppConfig instance.
            config().putAll(saved);
        }
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        final PopupWindow panel = openPanel();
        tap(panel, "复制链接");
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the targetUrl value L, not the title or the summary.
        assertEquals("L", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isShowing());
    }

    @Test
    public void qqReceivesTheWebPageAndItsAnswerIsToasted() {
        final PopupWindow panel = openPanel();
        tap(panel, "QQ");
        assertFalse(panel.isShowing());
        final Intent toQq = nextStarted();
        // The share leaves as an intent aimed at the QQ package, with req_type 1 and the JSON
        // fields as extras.
        assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());
        final Bundle request = toQq.getExtras();
        assertEquals(1, request.getInt("req_type"));
        assertEquals("T", request.getString("title"));
        assertEquals("S", request.getString("summary"));
        assertEquals("L", request.getString("targetUrl"));
        assertEquals("I", request.getString("imageUrl"));
        // No toast appears until QQ answers; receiveResult routes the answer back through the
        // activity's onActivityResult.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        tap(openPanel(), "QQ");
        // A cancelled result gives the cancel toast, and an OK result carrying a non-zero error
        // code gives the failure toast.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        tap(openPanel(), "QQ");
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 5));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatTargetsSendAWebPageToTheSdk() throws Exception {
        // The proxy records each sendReq request before passing it to the real IWXAPI, so the test
        // sees what was sent even though the send itself fails.
        final List<SendMessageToWX.Req> sent = new ArrayList<>();
        final SocialShareHelper helper = SocialShareHelper.getInstance(RuntimeEnvironment.getApplication());
        final IWXAPI sdk = helper.getWxApi();
        // SocialShareHelper.getInstance returns the helper whose private wxApi field the panel's
        // share code uses, so replacing the field puts the proxy in its path.
        final Field wxApi = SocialShareHelper.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(helper, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if ("sendReq".equals(method.getName())) {
                sent.add((SendMessageToWX.Req) args[0]);
            }
            return method.invoke(sdk, args);
        }));
        for (String target : new String[]{"微信好友", "微信朋友圈", "微信收藏"}) {
            tap(openPanel(), target);
        }
        // Requests arrive off the UI thread, and the assertions expect them in tap order: session,
        // timeline, favourite.
        TestServer.waitFor(() -> sent.size() == 3);
        final int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};
        for (int i = 0; i < 3; i++) {
            final SendMessageToWX.Req req = sent.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals("T", req.message.title);
            assertEquals("S", req.message.description);
            assertEquals("L", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
        // The underlying SDK call fails here, and a log line starting with "sendReq failed" shows
        // the failure was logged instead of thrown.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }

    @Test
    public void weiboAuthorisesThenSharesAndToastsTheAnswer() {
        tap(openPanel(), "新浪微博");
        // Weibo first starts SSO authorisation. Its OK answer saves the token in the SDK's
        // preferences and then starts the share.
        final Intent authorize = nextStarted();
        assertEquals(SsoHandler.ACTION_AUTHORIZE, authorize.getAction());
        shadowOf(activity).receiveResult(authorize, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "wb-token").putExtra("uid", "42"));
        assertEquals("wb-token", activity.getSharedPreferences(AccessTokenKeeper.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("access_token", null));
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WbShareHandler.ACTION_SHARE, share.getAction());
        // The share text is the title in square brackets followed by the summary: T and S give
        // [T]S.
        assertEquals("[T]S", share.getStringExtra("text"));
        // The Weibo share answer comes back as a new intent carrying the result code, not as an
        // activity result.
        controller.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, Activity.RESULT_OK));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        controller.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, Activity.RESULT_CANCELED));
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        tap(openPanel(), "新浪微博");
        // Cancelling the authorisation step gives its own toast text, different from the
        // share-cancel one.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginAnswersTheListenerFromQqsResult() {
        final Object[] answer = new Object[2];
        // The proxy records which listener method ran and its first argument, so the test can tell
        // onComplete from the other callbacks.
        final IUiListener listener = (IUiListener) Proxy.newProxyInstance(IUiListener.class.getClassLoader(),
                new Class<?>[]{IUiListener.class}, (proxy, method, args) -> {
                    answer[0] = method.getName();
                    answer[1] = args[0];
                    return null;
                });
        final SocialShareHelper helper = SocialShareHelper.getInstance(RuntimeEnvironment.getApplication());
        // A null activity must start nothing and must not throw; only the second call starts QQ,
        // with the scope passed as an extra.
        helper.qqLogin(null, "all", listener);
        helper.qqLogin(activity, "all", listener);
        assertEquals("all", shadowOf(activity).getNextStartedActivity().getStringExtra("scope"));
        assertNull(answer[0]);
        // Feeding a login result to Tencent.onActivityResultData reaches the listener registered
        // by qqLogin, and openid 7 arrives in the Bundle passed to onComplete.
        assertTrue(Tencent.onActivityResultData(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent().putExtra("openid", "7"), null));
        assertEquals("onComplete", answer[0]);
        assertEquals("7", ((Bundle) answer[1]).getString("openid"));
    }
}
