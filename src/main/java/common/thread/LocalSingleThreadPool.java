/*
 * Queues local tasks onto one worker thread, so they run one after another in submit order. The
 * executor is created on the first getExecutorService call, under a lock. After that, submit and
 * getExecutor share it. Because submit uses ExecutorService.submit, any exception a task throws is
 * stored in the Future that is discarded here rather than logged. Delayed and periodic submission
 * throw UnsupportedOperationException.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalSingleThreadPool implements ISubmitable{
    /**
     * Shared by all instances, so thread numbers continue across them.
     */
    private static final ThreadFactory threadFactory = new LocalSingleThreadPoolFactory();
    private ExecutorService executorService;
    private Object lock = new Object();

    @Override
    public void submit(Runnable task) {
        if (task != null) {
            // Tasks run strictly one at a time, so a long task delays every task queued after it.
            getExecutorService().submit(task);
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
        if (executorService == null) {
            synchronized (lock) {
                // Checked again inside the lock so only one executor is ever stored.
                if (executorService == null)
                    executorService = Executors.newSingleThreadExecutor(threadFactory);
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        // Hands out the same single-thread executor, so tasks given here also run in order with
        // submitted ones.
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "LocalSingleThreadPool";
    }

    private static class LocalSingleThreadPoolFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "LocalSingleThreadPool(1 SingleThreadPool) Thread #" + threadCounter.getAndIncrement());
        }
    }
}
