/*
 * Checks TaskManager's single worker thread: enqueue returns the running worker while it is busy,
 * items run in queue order, each after its own delay, an item that throws does not stop the rest,
 * and once the queue drains the thread ends, so the next enqueue starts a new worker.
 */
package com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private final List<String> ran = new CopyOnWriteArrayList<>();
    private final List<Long> at = new CopyOnWriteArrayList<>();
    /**
     * Holds "first" until every item is queued; otherwise the worker could drain and exit between
     * enqueues, and assertSame would see a new thread.
     */
    private final CountDownLatch queued = new CountDownLatch(1);

    /** A task that records its tag and the (Robolectric) clock; "first" waits until all are queued. */
    private TaskManager.TaskItem item(String tag, long delayMillis) {
        return new TaskManager.TaskItem((name, delay) -> {
            at.add(SystemClock.uptimeMillis());
            ran.add(name);
            if ("first".equals(name)) {
                try {
                    queued.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else if ("throw".equals(name)) {
                throw new IllegalStateException(name);
            }
        }, tag, delayMillis);
    }

    @Test
    public void runsItemsInOrderAfterTheirDelaysPastFailingTasks() throws Exception {
        final long start = SystemClock.uptimeMillis();
        final TaskManager worker = TaskManager.enqueue(item("first", 150));
        assertSame(worker, TaskManager.enqueue(item("throw", 0)));
        TaskManager.enqueue(item("second", 100));
        queued.countDown();
        worker.join(5_000);
        assertEquals(List.of("first", "throw", "second"), ran);
        // On Robolectric's uptime clock "first" ran no earlier than its 150 ms delay, and "second"
        // no earlier than 100 ms after "first" ran.
        assertTrue(at.get(0) >= start + 150);
        assertTrue(at.get(2) >= at.get(0) + 100);
        // join waits at most 5 s; isAlive false shows the worker really exited rather than the
        // wait timing out.
        assertFalse(worker.isAlive());

        final TaskManager next = TaskManager.enqueue(item("later", 0));
        next.join(5_000);
        assertNotSame(worker, next);
        assertEquals("later", ran.get(3));
    }
}
