/*
 * A task pool for moment work: five threads behind a bounded queue of 15 tasks. The pool is built
 * lazily on the first getExecutor call and then reused. Only plain submit is supported. The
 * delayed and periodic submits and getExecutorService throw UnsupportedOperationException, so
 * callers use submit or getExecutor.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MomentThreadPool implements ISubmitable {
    /**
     * Static, so thread numbering continues across every instance.
     */
    private static final ThreadFactory threadFactory = new MomentThreadPoolFactory();
    private Executor executor;
    private Object lock = new Object();

    @Override
    public Executor getExecutor() {
        // Unlocked fast path once the pool exists. The locked recheck makes two racing first
        // callers build only one pool.
        if (executor == null) {
            synchronized (lock) {
                // With 5 threads busy and 15 tasks queued, a 21st task makes the oldest queued
                // task get dropped, never the new one. Keep-alive has no effect because core
                // equals max.
                if (executor == null)
                    executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(15), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
        return executor;
    }

    @Override
    public void submit(Runnable task) {
        if (task != null) {
            // Calls execute, not submit, so nothing is returned for the task.
            getExecutor().execute(task);
        }
    }

    @Override
    public Future submit(Runnable runnable, long delay, TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Future submit(Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ExecutorService getExecutorService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return "MomentThreadPool";
    }

    private static class MomentThreadPoolFactory implements ThreadFactory {
        /**
         * Starts at 1, so the first thread is named "#1".
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MomentThreadPool(5 15 LinkedBlockingQueue) Thread #" + threadCounter.getAndIncrement());
        }
    }
}
