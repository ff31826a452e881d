/*
 * Runs danmaku tasks on a lazily built ThreadPoolExecutor whose threads are named by a shared
 * counter. Plain submits go straight to that pool, while the delayed and periodic forms of submit
 * are refused. getExecutor, getExecutorService and submit all reach the single executor through
 * one locked first-use creation path.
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
 * 弹幕任务线程池.
 */
@SuppressWarnings("unchecked")
public class DanmakuThreadPool implements ISubmitable {

    public static final String THREAD_POOL_NAME = "DanmakuThreadPool";

    /**
     * The counter starts at 1, so threads are named "DanmakuThreadPool(1 DanmakuThread) Thread
     * #1", then #2 and so on.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, THREAD_POOL_NAME + "(1 DanmakuThread) Thread #" + mCount.getAndIncrement());
        }
    };

    private ExecutorService mExecutor;
    private final Object   mLock = new Object();

    @Override
    public void submit(Runnable runnable) {
        // A null task is dropped silently instead of reaching the executor.
        if (runnable == null) {
            return;
        }
        getExecutorService().submit(runnable);
    }

    @Override
    public Future submit(Runnable runnable, long delay, TimeUnit timeUnit) {
        // This pool has no scheduling, so delayed submission always fails.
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
                // The second check inside the lock keeps two callers that both saw null from each
                // building an executor.
                if (mExecutor == null) {
                    // Tasks wait in an unbounded FIFO queue, and idle threads above the core count
                    // end after 30 seconds.
                    mExecutor = new ThreadPoolExecutor(
                            1,       /* core pool size*/
                            4,  /* max pool size */
                            30,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            sThreadFactory
                    );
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
