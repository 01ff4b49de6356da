/*
 * Singleton dispatcher: doAction queues a task on TaskManager, and when the task runs it stores
 * the given handler in both public fields, builds the action class named by the string and runs it
 * with the arguments. Config values come from AppConfig, loaded with the first getInstance call's
 * context.
 */
package xt.crm.mobi.c.base;

import android.content.Context;
import android.os.Handler;

import com.controller.Log;
import com.controller.TaskManager;

import java.util.Objects;

/**
 * Runs the actions of com.ev123.action one at a time on the TaskManager; each posts its result
 * to handler (uploads to uploadHandler).
 */
public final class Controller {
    private static Controller instance;
    private final AppConfig config;
    /**
     * Overwritten on every run, so they hold the handler of the action running now.
     */
    public Handler handler, uploadHandler;

    private Controller(Context context) {
        config = AppConfig.getInstance(context);
    }

    public static synchronized Controller getInstance(Context context) {
        if (Objects.isNull(instance)) {
            instance = new Controller(context);
        }
        return instance;
    }

    public String getConfig(String key) {
        return config.getValue(key);
    }

    public void doAction(Handler handler, String action, Object... args) {
        // Each task carries the action name as its tag and zero delay; the lambda ignores the tag
        // and delay passed to it.
        TaskManager.enqueue(new TaskManager.TaskItem((tag, delayMillis) -> runAction(handler, action, args), action, 0));
    }

    private void runAction(Handler handler, String action, Object... args) {
        try {
            this.handler = handler;
            this.uploadHandler = handler;
            // The string must be a simple class name in com.ev123.action extending BaseAction,
            // e.g. "doGetMessage".
            BaseAction baseAction = (BaseAction) Class.forName("com.ev123.action." + action)
                    .getDeclaredConstructor().newInstance();
            baseAction.controller = this;
            baseAction.actionRun(args);
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
