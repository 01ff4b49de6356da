/*
 * Exercises the splash screen's first-launch flow against TestServer. Before each test the server
 * is reset and serves a /policy answer whose JSON data holds the two agreement page URLs.
 * launchToDialog then starts WelcomeActivity and pumps the main looper until the PolicyDialog
 * built from that answer shows. From the dialog, the tests follow the link clicks into
 * WebActivity, agreeing and refusing. Agreeing stores the reader flag and asks for permissions,
 * and after denial it opens EV123Activity and finishes. The SpUtils flags reader and perm_state
 * decide whether a later launch skips the dialog and the permission request.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ev123.customview.PolicyDialog;
import com.ev123.util.SpUtils;
import com.welnetec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static final String USE = "http://localhost:18080/use.html";
    private static final String POLICY = "http://localhost:18080/policy.html";

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        // Registered before each test, and failingPolicyAnswerSkipsTheDialog replaces it in each
        // round; the data object carries the use and policy URLs that the dialog links open.
        TestServer.answer("/policy", 200, "{\"code\":200,\"data\":{\"use\":\"" + USE + "\",\"policy\":\"" + POLICY + "\"}}");
    }

    /**
     * Set by launchToDialog or by the test itself; denyPermissions and the started-intent checks
     * read from it.
     */
    private WelcomeActivity activity;

    private PolicyDialog launchToDialog() {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The policy answer arrives on a server thread and the dialog is shown through the looper,
        // so this pumps the main looper until the latest dialog is a PolicyDialog, failing after
        // 10 seconds.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        return (PolicyDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(ViewGroup group) {
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView, so any other view type in the group throws
            // ClassCastException.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Answers the permission request (Robolectric's own REQUEST_PERMISSIONS intent) with denial. */
    private void denyPermissions() {
        // Robolectric records the permission request as a started activity; consuming it here
        // means the next getNextStartedActivity returns the screen opened afterwards.
        shadowOf(activity).getNextStartedActivity();
        final String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        final int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The answer is delivered directly with the activity's own request code and every
        // permission denied, showing that denial still leads on to the main screen.
        activity.onRequestPermissionsResult(WelcomeActivity.PERMISSION_REQUEST_CODE, asked, results);
    }

    @Test
    public void firstLaunchShowsThePolicyDialog() {
        final PolicyDialog dialog = launchToDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("暂不使用", ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.btn_right)).getText().toString());
        final ViewGroup container = dialog.findViewById(R.id.container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The dialog body has seven children, and index 4 is the line holding the two agreement
        // links between plain text.
        assertEquals(7, container.getChildCount());
        final ViewGroup linkLine = (ViewGroup) container.getChildAt(4);
        assertEquals(List.of("《服务协议》", "和", "《隐私政策》", "了解详细信"), texts(linkLine));
        // Link text is drawn in #0264D3 and the joining text in #333333, so links stand apart from
        // the text around them.
        assertEquals(Color.parseColor("#0264D3"), ((TextView) linkLine.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), ((TextView) linkLine.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        final ViewGroup linkLine = (ViewGroup) ((ViewGroup) launchToDialog().findViewById(R.id.container)).getChildAt(4);
        linkLine.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // WebActivity receives the page URL under "uri" and "visible" set to "1"; the second link
        // carries the policy URL from the same answer.
        assertEquals(USE, started.getStringExtra("uri"));
        assertEquals("1", started.getStringExtra("visible"));
        linkLine.getChildAt(2).performClick();
        assertEquals(POLICY, shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void agreeingAsksPermissionsThenOpensTheMainScreen() {
        final PolicyDialog dialog = launchToDialog();
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the string "true" under reader and shows the permission tip before the
        // request is answered.
        assertEquals("true", SpUtils.get("reader"));
        assertEquals(activity.getString(R.string.tips_permission), ShadowToast.getTextOfLatestToast());
        denyPermissions();
        final Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(EV123Activity.class.getName(), main.getComponent().getClassName());
        // A launch without a url extra passes an empty string, not null, to the main screen.
        assertEquals("", main.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        // The version name and code are saved to SpUtils during this flow.
        assertEquals("v1.0.9", SpUtils.get("version_name"));
        assertEquals("57", SpUtils.get("version_code"));
    }

    @Test
    public void refusingClosesTheSplash() {
        launchToDialog().findViewById(R.id.btn_left).performClick();
        assertEquals("同意条款才能下一步操作", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Refusing leaves reader unset, which SpUtils.get reports as an empty string.
        assertEquals("", SpUtils.get("reader"));
    }

    @Test
    public void laterLaunchSkipsThePolicyAndOpensTheMainScreenAfterThreeSeconds() {
        // With both flags already set, no dialog and no permission request appear; the url extra
        // must reach the main screen unchanged.
        SpUtils.put("reader", "true");
        SpUtils.put("perm_state", "true");
        final Intent launch = new Intent().putExtra("url", "http://localhost:18080/pushed");
        activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Idling 2.9 s and then another 0.2 s brackets the 3 s delay: nothing has started at 2,900
        // ms, and the main screen has started by 3,100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("http://localhost:18080/pushed", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // No request reached TestServer, so the policy answer is not fetched on this path.
        assertTrue(TestServer.requests.isEmpty());
    }

    @Test
    public void failingPolicyAnswerSkipsTheDialog() {
        // Three failure shapes: HTTP 500, a body that is not JSON, and valid JSON whose code is
        // 201 rather than 200.
        final String[][] answers = {{"500", "{}"}, {"200", "not json"}, {"200", "{\"code\":201,\"data\":{\"use\":\"u\",\"policy\":\"p\"}}"}};
        for (String[] answer : answers) {
            TestServer.answer("/policy", Integer.parseInt(answer[0]), answer[1]);
            // perm_state is cleared in each round so the permission request happens again and can
            // be waited on.
            SpUtils.remove("perm_state");
            activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The permission request marks the end of the policy step, whichever way it failed.
            TestServer.waitFor(() -> null != shadowOf(activity).getLastRequestedPermission());
            final Dialog latest = ShadowDialog.getLatestDialog();
            // Either no PolicyDialog or one that is not showing passes; the assertion message
            // names the body being tried.
            assertFalse(answer[1], latest instanceof PolicyDialog && latest.isShowing());
            denyPermissions();
            // After denial, the main screen still waits out the 3 s delay before it starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(EV123Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
