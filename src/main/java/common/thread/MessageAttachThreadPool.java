/*
 * Runs message-attachment tasks one by one, in the order they were submitted, on one worker
 * thread. getExecutorService builds that executor lazily under a lock, and both submit and
 * getExecutor use the result. Tasks enter through ExecutorService.submit, so an exception a task
 * throws ends up in the discarded Future instead of being reported. The delayed and periodic
 * submit methods throw UnsupportedOperationException.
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

/**
 * 消息附件线程池
 *
 */
public class MessageAttachThreadPool implements ISubmitable {
    /**
     * Static factory: thread numbers are counted across every instance.
     */
    private static final ThreadFactory threadFactory = new MessageAttachThreadPoolFactory();
    private ExecutorService executorService;
    private Object lock = new Object();

    @Override
    public void submit(Runnable task) {
        if (task != null) {
            // The Future is not returned, so the caller cannot see a task's failure or result.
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
                // The second check under the lock makes racing first calls share one executor.
                if (executorService == null)
                    executorService = Executors.newSingleThreadExecutor(threadFactory);
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        // Returns the same executor, so work given through it keeps the same one-at-a-time order.
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "MessageAttachThreadPool";
    }

    private static class MessageAttachThreadPoolFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MessageAttachThreadPool(1 SingleThread) Thread #" + threadCounter.getAndIncrement());
        }
    }
}
