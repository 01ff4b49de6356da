/*
 * Checks NetActivity's retry button under Robolectric: online, a click finishes the activity with
 * RESULT_OK; after goOffline, a click shows the no-network toast and the activity stays open.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welnetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {
    @Test
    public void retryStaysOfflineAndReturnsOkOnline() {
        NetActivity activity = Robolectric.buildActivity(NetActivity.class).setup().get();
        // goOffline has not run yet, so this retry sees a connection and finishes.
        activity.findViewById(R.id.net_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity = Robolectric.buildActivity(NetActivity.class).setup().get();
        WebActivityTest.goOffline(activity);
        activity.findViewById(R.id.net_btn).performClick();
        // The toast text must match the activity's string exactly.
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
