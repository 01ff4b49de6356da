/*
 * Runs the push path end to end under Robolectric: the splash starts MainService, the service
 * fetches /message from TestServer, and a message with a URL becomes a notification whose tap
 * reopens the splash, which passes that URL on to the main screen. It also checks that the token
 * and user id setters feed the common URL params and trigger a push request, and that
 * MainApplication logs uncaught crashes and hands them on.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.controller.PushManager;
import com.controller.TaskManager;
import com.controller.WebViewHandler;
import com.ev123.action.doGetMessage;
import com.ev123.service.MainService;
import com.ev123.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        // Set before each test, so every splash run starts from the same stored flags.
        SpUtils.put("reader", "true");
        SpUtils.put("perm_state", "true");
    }

    /** The splash as the launcher (or a notification) starts it; returns what it started. */
    private static List<Intent> splash(Intent launch) {
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Moves the main looper's clock 3 seconds forward so work the splash posted with a delay
        // has run before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final List<Intent> started = new ArrayList<>();
        // Index 0 is the next started activity, index 1 the next started service; either is null
        // if none was started.
        started.add(shadowOf(activity).getNextStartedActivity());
        started.add(shadowOf(activity).getNextStartedService());
        return started;
    }

    private List<Notification> notificationsAfterServiceRun(Intent service) {
        // Cleared so the /message request checked below is the one this service run made.
        TestServer.requests.clear();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        assertTrue(TestServer.request("/message").query.endsWith("&imei=" + doGetMessage.getSerial()));
        // Polls the worker that TaskManager.enqueue(null) returns until it has ended, so queued
        // tasks are done before notifications are read.
        TestServer.waitFor(() -> !TaskManager.enqueue(null).isAlive());
        // Then runs 500 ms of main-looper work so results posted back to the main thread are
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushMessageWithUrlBecomesANotificationThatOpensItsPage() {
        final String pushed = "http://localhost:18080/news/1";
        TestServer.answer("/message", 200, "{\"code\":\"1\",\"url\":\"" + pushed + "\",\"sound\":1}");
        final Intent service = splash(new Intent()).get(1);
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        final List<Notification> posted = notificationsAfterServiceRun(service);
        assertEquals(1, posted.size());
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(posted.get(0).getChannelId()).getImportance());
        // The tap opens WelcomeActivity; a splash run with it starts the main screen with the
        // pushed URL as its url extra.
        final Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());

        final Intent main = splash(tap).get(0);
        assertEquals(pushed, main.getStringExtra("url"));
    }

    @Test
    public void pushMessageWithoutUrlPostsNothing() {
        TestServer.answer("/message", 200, "{\"code\":\"1\",\"sound\":0}");
        assertTrue(notificationsAfterServiceRun(splash(new Intent()).get(1)).isEmpty());
    }

    @Test
    public void tokenAndUserIdReachTheCommonParamsAndTokenAsksForPush() {
        PushManager.initPush(app);
        // The setters chain; their values reach appendCommonParams, and setting a token led to a
        // /message request.
        app.setToken("t").setUserId("u");
        assertEquals("t", app.getToken());
        assertEquals("u", app.getUserId());
        final String url = WebViewHandler.appendCommonParams("http://localhost:18080/a");
        assertTrue(url, url.contains("token=t") && url.contains("user_id=u"));
        assertNotNull(TestServer.request("/message"));

        // The no-argument setters clear both values to "", and the token param disappears.
        app.setToken().setUserId();
        assertEquals("", app.getToken());
        assertEquals("", app.getUserId());
        assertFalse(WebViewHandler.appendCommonParams("http://localhost:18080/a").contains("token=t"));
    }

    @Test
    public void uncaughtCrashIsLoggedAndHandedOn() throws Exception {
        final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        try {
            // Installed first, so onCreate saves this recorder as the handler to pass crashes on
            // to.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
            app.onCreate();
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
            final Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            // The crash happens on its own thread and goes to the default handler; join waits
            // until that handler has run.
            crashing.start();
            crashing.join();
            assertEquals("boom", handedOn[0].getMessage());
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("IllegalStateException: boom")));
        } finally {
            // Restores the JVM-wide handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
