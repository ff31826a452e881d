/*
 * Weakly wraps a posted task so the queue cannot keep its owner alive; the caller must keep the
 * real Runnable referenced, or it may never run.
 */
package app.weakref;

import java.lang.ref.WeakReference;

/**
 * 只弱引用任务的 Runnable, 任务被回收后不再执行.
 */
public class WeakRunnable implements Runnable {

    private final WeakReference<Runnable> mRunnableRef;

    public WeakRunnable(Runnable runnable) {
        mRunnableRef = new WeakReference<>(runnable);
    }

    @Override
    public void run() {
        Runnable runnable = mRunnableRef.get();
        if (runnable != null) {
            runnable.run();
        }
    }
}
