/*
 * Runs queued, delayed tasks one after another on a single background thread. enqueue adds a
 * TaskItem to the shared static queue and starts the current worker if it is not alive. The worker
 * polls items, sleeps for each item's delay, calls its task, and exits the first time it finds the
 * queue empty. getInstance and isEnding share the class lock, so a worker that has decided to end
 * is replaced rather than reused.
 */
package com.controller;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskManager extends Thread {
    /**
     * The current worker; getInstance replaces it when it is dead or ending.
     */
    private static TaskManager instance;
    /**
     * Static and shared by every worker instance, so queued items outlive the replacement of a
     * worker.
     */
    private static final ConcurrentLinkedQueue<TaskItem> queue = new ConcurrentLinkedQueue<>();
    /**
     * Set by isEnding under the class lock and read by getInstance under the same lock.
     */
    private boolean ending;

    // Instance
    private TaskManager() {
    }

    /**
     * Null items are ignored. Returns the instance field as it stands after the start attempt.
     */
    public static TaskManager enqueue(TaskItem taskItem) {
        if (null != taskItem) {
            queue.add(taskItem);
            try {
                TaskManager manager = getInstance();
                if (!manager.isAlive()) {
                    // A finished Thread cannot be restarted; getInstance hands out a fresh one
                    // once the old thread has died or is ending.
                    manager.start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    // Run
    @Override
    public void run() {
        while (!isEnding()) {
            try {
                TaskItem taskItem = queue.poll();
                if (null != taskItem) {
                    // Items run strictly one after another, so delays add up: if items with 1000
                    // ms and 500 ms delays are queued together, they run about 1000 ms and 1500 ms
                    // after polling starts.
                    SystemClock.sleep(taskItem.delayMillis);
                    if (null != taskItem.task) {
                        // A null task still costs its delay. Exceptions from a task are caught
                        // below, so the worker keeps draining the queue.
                        taskItem.task.call(taskItem.tag, taskItem.delayMillis);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Decided under getInstance's lock: an item queued while this worker ends gets a new worker.
    private boolean isEnding() {
        synchronized (TaskManager.class) {
            ending = queue.isEmpty();
            return ending;
        }
    }

    public static synchronized TaskManager getInstance() {
        // A static synchronized method locks TaskManager.class, the same lock isEnding takes.
        if (null == instance || !instance.isAlive() || instance.ending) {
            instance = new TaskManager();
        }
        return instance;
    }

    public interface Task {
        void call(String tag, long delayMillis);
    }

    /**
     * Immutable item: delayMillis is slept before the call and is passed to the task along with
     * tag.
     */
    public static class TaskItem {
        public final Task task;
        public final long delayMillis;
        public final String tag;

        public TaskItem(Task task, String tag, long delayMillis) {
            this.task = task;
            this.delayMillis = delayMillis;
            this.tag = tag;
        }
    }
}
