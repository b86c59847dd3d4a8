/*
 * Runs callables on a two-thread pool, wrapping each in a LoopTask that calls it once or, for a
 * Repeatable, again while shouldRepeat returns true. Each submitted FutureTask is added to a list
 * before it is handed to the pool.
 */
package com.dorrarex.SDK.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Android 异步任务执行器
 */
public class AsyncExecutor {
    private ExecutorService executor;
    private List<FutureTask> tasks;
    // 固定线程池大小,任务总数大于线程池时，其余任务会被放入到队列中等待执行
    private static final int THREAD_POOL_SIZE = 2;

    /**
     * The pool is created on first submit and reused after that.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }
        return executor;
    }

    /**
     * Synchronizes on this object so concurrent first calls create only one list.
     */
    private List<FutureTask> getTasks() {
        synchronized (this) {
            if (tasks == null) {
                tasks = new ArrayList<FutureTask>();
            }
            return tasks;
        }
    }

    /**
     * 提交任务
     *
     * @param callable 异步任务
     */
    public void submit(Callable callable) {
        // Errors from wrapping or submitting are printed, not thrown, so the caller never learns
        // the task was not queued.
        try {
            FutureTask task = new FutureTask(new LoopTask(callable));
            getTasks().add(task);
            getExecutor().submit(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据用户需求是否要重复执行实现具体线程
     */
    private static class LoopTask implements Callable {
        private Callable task;

        public LoopTask(Callable task) {
            this.task = task;
        }

        public String runLoop() {
            try {
                // The body runs at least once; a plain Callable runs exactly once.
                do {
                    task.call();
                    // 处理线程中断
                    if (Thread.currentThread().isInterrupted() && task instanceof Repeatable) {
                        ((Repeatable) task).onInterrupted();
                    }
                } while ((task instanceof Repeatable) && (((Repeatable) task).shouldRepeat()));
            } catch (Exception e) {
                // Any exception ends the loop, and a Repeatable is told through onInterrupted.
                e.printStackTrace();
                if (task instanceof Repeatable) {
                    ((Repeatable) task).onInterrupted();
                }

            }
            // The callable's own results are discarded; the FutureTask always yields null.
            return null;
        }

        @Override
        public Object call() {
            return runLoop();
        }
    }

    interface Repeatable {
        boolean shouldRepeat();

        void onInterrupted();
    }
}
