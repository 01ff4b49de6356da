package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ev123.activity.EV123Activity;
import com.ev123.activity.WelcomeActivity;
import com.welnetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import support.TestServer;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what each screen shows until
 * the main screen is up. A local stand-in answers the app's server (client_config.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        final StringBuilder line = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            line.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return line.toString();
    }

    @Test
    public void launch() throws Exception {
        TestServer.reset();
        TestServer.answer("/policy", 200, "{\"code\":200,\"data\":{\"use\":\"http://localhost:18080/use.html\","
                + "\"policy\":\"http://localhost:18080/policy.html\"}}");
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        System.out.println("== " + splash.getLocalClassName() + " (splash)");
        TestServer.waitFor(() -> null != ShadowDialog.getLatestDialog());
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + text(dialog.findViewById(R.id.tv_title)));
        final ViewGroup lines = dialog.findViewById(R.id.container);
        for (int i = 0; i < lines.getChildCount(); i++) {
            System.out.println("  " + text(lines.getChildAt(i)));
        }
        System.out.println("  [" + text(dialog.findViewById(R.id.btn_left)) + "] [" + text(dialog.findViewById(R.id.btn_right)) + "]");
        System.out.println("Tap: " + text(dialog.findViewById(R.id.btn_right)));
        dialog.findViewById(R.id.btn_right).performClick();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        shadowOf(splash).getNextStartedActivity();
        final String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("Permissions asked: " + Arrays.toString(asked) + " -> granted");
        final int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(WelcomeActivity.PERMISSION_REQUEST_CODE, asked, granted);

        final Intent next = shadowOf(splash).getNextStartedActivity();
        final Activity main = Robolectric.buildActivity(EV123Activity.class, next).setup().get();
        System.out.println("== " + main.getLocalClassName() + " (main screen)");
        final WebView page = main.findViewById(R.id.wv_container);
        System.out.println("Page: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("Headers: " + shadowOf(page).getLastAdditionalHttpHeaders());
    }
}
