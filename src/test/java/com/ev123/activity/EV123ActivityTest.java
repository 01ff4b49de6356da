/*
 * Drives EV123Activity under Robolectric against TestServer on local port 18080, which each test
 * resets first. The tests check what the WebView loads at launch, on new intents and after the
 * offline screen, and run page actions through the JavaScript bridge: runAction sends a JSON
 * request and reads the reply from the javascript: URL the callback loads.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.ev123.action.doGetMessage;
import com.ev123.util.SpUtils;
import com.welnetec.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class EV123ActivityTest {
    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    static EV123Activity launch(String url) {
        // setup takes the activity through create, start and resume, so its first load has already
        // run.
        return Robolectric.buildActivity(EV123Activity.class, new Intent().putExtra("url", url)).setup().get();
    }

    static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_container));
    }

    /** The page asks for action A with arg V; returns the text its callback fn gets. */
    private static String runAction(EV123Activity activity, String action, String arg) throws Exception {
        final ShadowWebView web = webOf(activity);
        // The bridge object registered as "android" is the activity itself.
        final EV123Activity bridge = (EV123Activity) web.getJavascriptInterface("android");
        final JSONObject json = new JSONObject().put("action", action).put("arg", arg).put("callback", "fn");
        ((WebView) activity.findViewById(R.id.wv_container)).loadUrl("about:blank");
        bridge.doAction(json.toString());
        TestServer.waitFor(() -> !"about:blank".equals(web.getLastLoadedUrl()));
        final String called = web.getLastLoadedUrl();
        assertTrue(called, called.startsWith("javascript:fn('") && called.endsWith("');"));
        // Strips "javascript:fn('" and the closing "');" (3 chars), then undoes the quote and
        // backslash escaping that callJavascript adds.
        return called.substring("javascript:fn('".length(), called.length() - 3).replace("\\'", "'").replace("\\\\", "\\");
    }

    @Test
    public void loadsTheUrlExtraOrHomeWithCommonParamsAndHeaders() {
        SpUtils.put("token", "tk");
        ShadowWebView web = webOf(launch("http://localhost:18080/x?a=1"));
        final String loaded = web.getLastLoadedUrl();
        // The extra's own query comes first, common params follow after '&', and the stored token
        // is also sent as a header.
        assertTrue(loaded, loaded.startsWith("http://localhost:18080/x?a=1&") && loaded.contains("&token=tk"));
        assertEquals("tk", web.getLastAdditionalHttpHeaders().get("token"));

        // An empty url falls back to index.html on the same host.
        web = webOf(launch(""));
        assertTrue(web.getLastLoadedUrl().startsWith("http://localhost:18080/index.html?"));
    }

    @Test
    public void newIntentWithAUrlLoadsItAndAnEmptyUrlKeepsThePage() {
        final ActivityController<EV123Activity> controller = Robolectric.buildActivity(EV123Activity.class,
                new Intent().putExtra("url", "http://localhost:18080/a")).setup();
        final ShadowWebView web = webOf(controller.get());
        // An empty url in a new intent keeps the current page; a non-empty one is loaded with
        // params.
        controller.newIntent(new Intent().putExtra("url", ""));
        assertTrue(web.getLastLoadedUrl().startsWith("http://localhost:18080/a?"));
        controller.newIntent(new Intent().putExtra("url", "http://localhost:18080/b"));
        assertTrue(web.getLastLoadedUrl().startsWith("http://localhost:18080/b?"));
    }

    @Test
    public void offlineOpensNetActivityAndLoadsWhenItReturnsOk() {
        WebActivityTest.goOffline(org.robolectric.RuntimeEnvironment.getApplication());
        final EV123Activity activity = launch("http://localhost:18080/x");
        // Offline, nothing loads and NetActivity is started for a result; RESULT_OK from it loads
        // the original url.
        assertNull(webOf(activity).getLastLoadedUrl());
        final Intent net = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NetActivity.class.getName(), net.getComponent().getClassName());
        shadowOf(activity).receiveResult(net, Activity.RESULT_OK, new Intent());
        assertTrue(webOf(activity).getLastLoadedUrl().startsWith("http://localhost:18080/x?"));
    }

    @Test
    public void pageActionsAnswerThroughTheCallback() throws Exception {
        final EV123Activity activity = launch("http://localhost:18080/x");
        // Each action returns the server's answer for its path unchanged, e.g. /update answering
        // 1.0.10 gives 1.0.10.
        TestServer.answer("/update", 200, "1.0.10");
        assertEquals("1.0.10", runAction(activity, "doCheckVersion", ""));
        TestServer.answer("/newVersion", 200, "{\"version\":58}");
        assertEquals("{\"version\":58}", runAction(activity, "doGetNewVersion", ""));
        TestServer.answer("/message", 200, "{\"m\":\"it's\"}");
        assertEquals("{\"m\":\"it's\"}", runAction(activity, "doGetMessage", ""));
        // doGetMessage sends platform and the device serial as its query.
        assertEquals("platform=android&imei=" + doGetMessage.getSerial(), TestServer.request("/message").query);
        assertEquals("{\"m\":\"it's\"}", runAction(activity, "doUpLocation", ""));

        final File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        TestServer.answer("/upload", 200, "{\"url\":\"/p/1.jpg\"}");
        // The upload reply is wrapped as {"name":"upfile","result":...}, with slashes escaped as
        // \/ in the JSON text.
        assertEquals("{\"name\":\"upfile\",\"result\":{\"url\":\"\\/p\\/1.jpg\"}}", runAction(activity, "doUpFile", photo.getPath()));
        final String upload = new String(TestServer.request("/upload").body, StandardCharsets.UTF_8);
        // The body is multipart with a part named "file" carrying the temp file's name and bytes.
        assertTrue(upload, upload.contains("name=\"file\"; filename=\"" + photo.getName() + "\"") && upload.contains("JPEGDATA"));

        TestServer.answer("/app.apk", 200, "APK");
        final String saved = runAction(activity, "doDownApk", "http://localhost:18080/app.apk");
        // doDownApk saves to download/update.apk under external storage and returns that path.
        assertEquals(Environment.getExternalStorageDirectory() + "/download/update.apk", saved);
        assertEquals("APK", new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failingServerGivesTheActionsFallbacksAndLaterActionsStillRun() throws Exception {
        final EV123Activity activity = launch("http://localhost:18080/x");
        // With nothing answered after reset, the fallbacks are "" for doCheckVersion, "{}" for
        // doGetNewVersion and doUpLocation, and {"name":"upfile"} for a missing upload file.
        assertEquals("", runAction(activity, "doCheckVersion", ""));
        assertEquals("{}", runAction(activity, "doGetNewVersion", ""));
        assertEquals("{}", runAction(activity, "doUpLocation", ""));
        assertEquals("{\"name\":\"upfile\"}", runAction(activity, "doUpFile", "/no/such/file"));
        // A failed download returns the exception text instead of a path.
        assertTrue(runAction(activity, "doDownApk", "http://localhost:18080/missing.apk").contains("FileNotFoundException"));
        // A later action still runs and gets its answer, so the earlier failures left the queue
        // working.
        TestServer.answer("/update", 200, "ok");
        assertEquals("ok", runAction(activity, "doCheckVersion", ""));
    }
}
