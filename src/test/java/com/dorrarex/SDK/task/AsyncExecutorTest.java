/*
 * Tests AsyncExecutor.submit, first with a plain Callable and then with tasks that also implement
 * AsyncExecutor.Repeatable. Counting records how often it runs and how often it is interrupted.
 * Its latch opens either when shouldRepeat answers no or when onInterrupted is called. Each test
 * waits on that latch for at most five seconds and then checks the counts. The expectation is that
 * the executor asks shouldRepeat after each successful run and calls onInterrupted when a run
 * throws.
 */
package com.dorrarex.SDK.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncExecutorTest {

    /** Runs until it has run `times` times; counts its runs and interruptions. */
    private static class Counting implements Callable, AsyncExecutor.Repeatable {
        /**
         * Atomic counters, so that counts written by the thread running the task are seen by the
         * test thread once the latch has opened.
         */
        final AtomicInteger runs = new AtomicInteger();
        final AtomicInteger interrupted = new AtomicInteger();
        /**
         * A count of one lets either ending, stop or interruption, release the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        private final int times;
        private final boolean fails;

        Counting(int times, boolean fails) {
            this.times = times;
            this.fails = fails;
        }

        @Override
        public Object call() throws Exception {
            runs.incrementAndGet();
            // The run is counted before the throw, so a failing task still shows one run.
            if (fails) {
                throw new Exception("task failed");
            }
            return null;
        }

        @Override
        public boolean shouldRepeat() {
            // With times 3, the checks after runs 1 and 2 answer true, and the check after run 3
            // answers false and opens the latch.
            boolean again = runs.get() < times;
            if (!again) {
                done.countDown();
            }
            return again;
        }

        @Override
        public void onInterrupted() {
            interrupted.incrementAndGet();
            done.countDown();
        }
    }

    @Test
    public void submitRunsAPlainTaskOnce() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        new AsyncExecutor().submit(new Callable() {
            @Override
            public Object call() {
                ran.countDown();
                return null;
            }
        });
        // The bounded wait turns a task that never runs into a failure rather than a hung test.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aRepeatableTaskRunsUntilItSaysStop() throws Exception {
        Counting task = new Counting(3, false);
        new AsyncExecutor().submit(task);
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        // Exactly three runs means shouldRepeat was consulted after each run and the task stopped
        // at the first false.
        assertEquals(3, task.runs.get());
        assertEquals(0, task.interrupted.get());
    }

    @Test
    public void aFailingRepeatableTaskStopsAndIsTold() throws Exception {
        Counting task = new Counting(3, true);
        new AsyncExecutor().submit(task);
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        // A failure after the first run should end repetition at once and be reported through
        // onInterrupted, not through shouldRepeat.
        assertEquals(1, task.runs.get());
        assertEquals(1, task.interrupted.get());
    }
}
