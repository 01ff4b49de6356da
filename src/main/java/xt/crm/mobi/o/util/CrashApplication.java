/*
 * Installs the application as the default handler for uncaught exceptions: each crash is logged
 * with its thread name, then passed to the handler that was set before onCreate.
 */
package xt.crm.mobi.o.util;

import android.app.Application;

import com.controller.Log;

import java.util.Objects;

/**
 * Logs an uncaught crash, then hands it on to the default handler that was there before.
 */
public class CrashApplication extends Application implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before the set below; otherwise the saved handler would be this object and handing
        // on would recurse.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Log.error(thread.getName(), throwable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (Objects.nonNull(previousHandler)) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
