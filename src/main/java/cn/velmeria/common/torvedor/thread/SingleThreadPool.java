/*
 * Lazily creates a one-thread executor so submitted tasks run one at a time in submission order.
 * Delayed and periodic submits are not supported and throw.
 */
package cn.velmeria.common.torvedor.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池: tasks in submission order, one at a time.
 */
@SuppressWarnings("unchecked")
public class SingleThreadPool implements ISubmitable {

    public static final String THREAD_POOL_NAME = "SingleThreadPool";

    /**
     * The counter is static, so each replacement thread created after an idle timeout gets the
     * next number.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, THREAD_POOL_NAME + " Thread #" + mCount.getAndIncrement());
        }
    };

    private ExecutorService mExecutor;
    private final Object mLock = new Object();

    @Override
    public void submit(Runnable runnable) {
        // A null task is ignored instead of being passed to execute, which would throw.
        if (runnable == null) {
            return;
        }
        getExecutorService().execute(runnable);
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
        if (mExecutor == null) {
            synchronized (mLock) {
                // Checked a second time inside mLock so concurrent first callers share a single
                // executor.
                if (mExecutor == null) {
                    // One core and one maximum thread with an unbounded FIFO queue gives strict
                    // ordering. allowCoreThreadTimeOut lets the thread exit after 30 seconds idle,
                    // and the next task starts a new thread.
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), sThreadFactory);
                    executor.allowCoreThreadTimeOut(true);
                    mExecutor = executor;
                }
            }
        }
        return mExecutor;
    }

    @Override
    public Executor getExecutor() {
        return getExecutorService();
    }

    @Override
    public String getName() {
        return THREAD_POOL_NAME;
    }
}
