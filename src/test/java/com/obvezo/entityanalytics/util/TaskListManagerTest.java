package com.obvezo.entityanalytics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The queue that runs the dialogs' long jobs (connect, read data sources, save) off the event thread.
 */
class TaskListManagerTest {

    /** A task added while the head one runs waits for it, and runs even when the head one throws. */
    @Test
    void queuedTasksRunOnceInTurnPastOneThatThrows() throws Exception {
        final AtomicInteger headRuns = new AtomicInteger();
        final CountDownLatch nextRan = new CountDownLatch(1);
        TaskListManager manager = new TaskListManager();
        manager.addHeavyTask(new Task("progress_connect_repository") {
            @Override
            public Object run() {
                headRuns.incrementAndGet();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // ends early
                }
                throw new IllegalStateException("connection lost");
            }
        });
        manager.addHeavyTask(new Task("progress_get_data_sources") {
            @Override
            public Object run() {
                nextRan.countDown();
                return null;
            }
        });
        assertTrue(nextRan.await(10, TimeUnit.SECONDS));
        assertEquals(1, headRuns.get());
    }
}
