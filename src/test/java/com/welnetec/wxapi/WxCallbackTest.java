/*
 * Checks the two WeChat callback activities by calling onResp directly, with responses built by
 * resp(), which sets the error code. WXEntryActivity broadcasts a successful login code within the
 * app, toasts every other login and share answer, and finishes each time. WXPayEntryActivity
 * toasts each pay result and appends it to error.log in external files storage, and across the
 * three answers only one pay broadcast is sent. A fresh activity is built for each answer because
 * each one finishes after answering.
 */
package com.welnetec.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxCallbackTest {
    /**
     * Returns the same object typed as its subclass, so fields like code or prepayId can still be
     * set afterwards.
     */
    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    private static List<Intent> broadcasts() {
        // Robolectric keeps every broadcast sent from the application in order, so the last entry
        // is the most recent.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void loginAnswerBroadcastsTheCodeAndShareAnswersAreToasted() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        final SendAuth.Resp login = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        login.code = "C";
        activity.onResp(login);
        final Intent sent = broadcasts().get(broadcasts().size() - 1);
        assertEquals(WXEntryActivity.wxAction, sent.getAction());
        assertEquals("C", sent.getStringExtra(WXEntryActivity.wxCodeKEY));
        // The broadcast is restricted to the app's own package.
        assertEquals(activity.getPackageName(), sent.getPackage());
        assertTrue(activity.isFinishing());

        final Object[][] answers = {
                {new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, "取消微信登录"},
                {new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, "授权取消"},
                {new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, "分享成功"},
                {new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL, "取消分享"},
                {new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED, "分享失败"}};
        for (Object[] answer : answers) {
            activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            activity.onResp(resp((BaseResp) answer[0], (Integer) answer[1]));
            assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void payAnswersAreToastedBroadcastAndLogged() throws Exception {
        // External storage is marked mounted so the pay log can be written under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Object[][] answers = {{0, "微信支付成功"}, {-1, "微信支付失败"}, {-2, "微信支付取消"}};
        for (Object[] answer : answers) {
            final WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            final PayResp pay = resp(new PayResp(), (Integer) answer[0]);
            // A distinct prepay id in each round ties each log entry to its answer.
            pay.prepayId = "prepay-" + answer[0];
            activity.onResp(pay);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            final File log = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "error.log");
            // The file is read whole after each round; contains looks for this round's prepay id
            // and error code among the entries.
            final String logged = new String(Files.readAllBytes(log.toPath()));
            assertTrue(logged, logged.contains("prepayId=prepay-" + answer[0]) && logged.contains("errCode=" + answer[0]));
        }
        // Only one of the three pay answers sends the pay broadcast.
        assertEquals(1, broadcasts().stream().filter(i -> WXPayEntryActivity.wxPayAction.equals(i.getAction())).count());
    }
}
