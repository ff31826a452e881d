/*
 * Static entry point that routes a Runnable to the main thread, to a registered ISubmitable pool
 * looked up by class, to a lazily created named single-thread executor, to a two-thread scheduler,
 * or to a fresh thread. The four pools are registered in the static block. The executors are
 * created on first use under the class lock and are never shut down here.
 */
package cn.velmeria.common.torvedor.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程调度: 把任务派发到主线程或各个工作线程池.
 */
public class Dispatcher {

    /**
     * Keyed by the pool's concrete class, so registering another instance of the same class
     * replaces the earlier one.
     */
    private static final Map<Class<?>, ISubmitable> sThreadPools = new ConcurrentHashMap<>();
    private static final AtomicInteger sNewThreadCount = new AtomicInteger(1);

    /**
     * Defaults to the main looper's thread; init can replace it, and isOnUiThread compares against
     * whatever is stored.
     */
    private static volatile Thread sMainThread = Looper.getMainLooper().getThread();
    private static volatile Handler sMainHandler;

    private static ExecutorService sDbExecutor;
    private static ExecutorService sInterruptExecutor;
    private static ExecutorService sLogExecutor;
    private static ExecutorService sUploadExecutor;
    private static ScheduledExecutorService sScheduledExecutor;

    static {
        registerThreadPool(new CommonThreadPool());
        registerThreadPool(new SingleThreadPool());
        registerThreadPool(new HttpThreadPool());
        registerThreadPool(new DanmakuThreadPool());
    }

    /**
     * @param mainThread 主线程
     */
    public static void init(Thread mainThread) {
        sMainThread = mainThread;
    }

    public static void registerThreadPool(ISubmitable threadPool) {
        sThreadPools.put(threadPool.getClass(), threadPool);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ISubmitable> T getThreadPool(Class<T> clazz) {
        // Returns null when no pool of that class is registered, so the runOnXxx helpers rely on
        // the static block's registrations.
        return (T) sThreadPools.get(clazz);
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (Dispatcher.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    public static boolean isOnUiThread() {
        return Thread.currentThread() == sMainThread;
    }

    /**
     * 在主线程执行; 已在主线程时立即执行.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Runs inline on the main thread, so the task finishes before this call returns; from any
        // other thread it is only queued.
        if (isOnUiThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void delayRunOnUiThread(Runnable runnable, long delayMillis) {
        // Always posted, even when called from the main thread.
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnCommonThread(Runnable runnable) {
        getThreadPool(CommonThreadPool.class).submit(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        getThreadPool(SingleThreadPool.class).submit(runnable);
    }

    public static void runOnHttpThread(Runnable runnable) {
        getThreadPool(HttpThreadPool.class).submit(runnable);
    }

    public static void runOnDanmakuThread(Runnable runnable) {
        getThreadPool(DanmakuThreadPool.class).submit(runnable);
    }

    public static void runOnNewThread(Runnable runnable) {
        // Shares sNewThreadCount with the scheduled threads, so the numbers of the two kinds of
        // thread interleave.
        new Thread(runnable, "Dispatcher NewThread #" + sNewThreadCount.getAndIncrement()).start();
    }

    /**
     * 数据库任务, 单线程顺序执行.
     */
    public static synchronized void runOnDBSingleThread(Runnable runnable) {
        // The lock on Dispatcher.class makes creation happen once, and the executor's single
        // thread runs database tasks in submission order.
        if (sDbExecutor == null) {
            sDbExecutor = singleThread("DBSingleThread");
        }
        sDbExecutor.execute(runnable);
    }

    /**
     * 音频中断等任务, 单线程顺序执行.
     */
    public static synchronized void runOnInterruptSingleThread(Runnable runnable) {
        if (sInterruptExecutor == null) {
            sInterruptExecutor = singleThread("InterruptSingleThread");
        }
        sInterruptExecutor.execute(runnable);
    }

    public static synchronized void runOnLogThread(Runnable runnable) {
        if (sLogExecutor == null) {
            sLogExecutor = singleThread("LogThread");
        }
        sLogExecutor.execute(runnable);
    }

    public static synchronized void runOnUploadThread(Runnable runnable) {
        if (sUploadExecutor == null) {
            sUploadExecutor = singleThread("UploadThread");
        }
        sUploadExecutor.execute(runnable);
    }

    public static void runOnScheduledThread(Runnable runnable, long delay, TimeUnit timeUnit) {
        getScheduledExecutor().schedule(runnable, delay, timeUnit);
    }

    /**
     * 周期执行.
     */
    public static void runOnScheduledThread(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        // Fixed-rate timing spaces runs from the first start, not from each run's end. No future
        // is returned, so the task repeats until a run throws or the scheduler stops.
        getScheduledExecutor().scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
    }

    private static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (sScheduledExecutor == null) {
            // Two core threads serve both the delayed and the periodic tasks.
            sScheduledExecutor = Executors.newScheduledThreadPool(2,
                    r -> new Thread(r, "Dispatcher ScheduledThread #" + sNewThreadCount.getAndIncrement()));
        }
        return sScheduledExecutor;
    }

    private static ExecutorService singleThread(String name) {
        // Each executor names its only thread "Dispatcher " plus the given name; that thread does
        // not time out.
        return Executors.newSingleThreadExecutor(r -> new Thread(r, "Dispatcher " + name));
    }
}
