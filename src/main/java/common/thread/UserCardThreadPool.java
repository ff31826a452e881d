/*
 * A fixed pool of ten threads for user-card tasks, built lazily by getExecutorService and shared
 * with submit and getExecutor. Its thread factory logs each new thread and gives it an
 * uncaught-exception handler that logs the thread's name and the exception message. submit uses
 * execute rather than submit, so an exception a task throws reaches that handler instead of being
 * held in a Future. Delayed and periodic submission throw UnsupportedOperationException.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCardThreadPool implements ISubmitable {
    private static final ThreadFactory threadFactory = new UserCardThreadPoolFactory();
    private ExecutorService executorService;
    private final Object lock = new Object();

    @Override
    public void submit(Runnable task) {
        if (task != null) {
            // Calling execute lets task exceptions reach the thread's uncaught-exception handler.
            getExecutorService().execute(task);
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
                // A fixed pool queues extra tasks with no limit. When a thread dies from an
                // uncaught exception, the pool asks the factory for a new one, so the numbers in
                // thread names can go past 10.
                if (executorService == null)
                    executorService = Executors.newFixedThreadPool(10, threadFactory);
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "UserCardThreadPool";
    }

    private static class UserCardThreadPoolFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            String name = "UserCardThreadPool_Thread_#" + threadCounter.getAndIncrement();
            // Logs every thread the factory makes, which includes threads that replace dead ones.
            AppLogger.i("RxJava", name + " created");
            Thread thread = new Thread(r, name);
            // The lambda captures the name so the log shows which worker failed.
            thread.setUncaughtExceptionHandler((t, e) -> logUncaughtException(name, t, e));

            return thread;
        }

        private static void logUncaughtException(String name, Thread t, Throwable e) {
            // Only the message is logged, with no stack trace, and it may be null.
            AppLogger.i("RxJava", name + " Exception:" + e.getMessage());
        }
    }
}
