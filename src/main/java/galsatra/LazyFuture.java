/*
 * Abstract scheduler that runs each task on a Worker created for that task alone. schedule passes
 * the task through the RxJavaPlugins.onSchedule hook, wraps it in a ScheduledRunnable bound to the
 * new worker, and returns that wrapper so the caller can cancel it. When the task finishes, the
 * wrapper disposes its worker.
 */
package galsatra;

import java.util.concurrent.TimeUnit;

import rx.core.disposables.Disposable;
import rx.core.internal.schedulers.CancellableRunnableTask;
import rx.core.plugins.RxJavaPlugins;

public abstract class LazyFuture {
    /**
     * Read from the rx2.scheduler.drift-tolerance system property in minutes, defaulting to 15,
     * then converted: 15 minutes gives 900,000,000,000 ns.
     */
    static final long driftToleranceNanos = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));

    public Disposable scheduleNow(Runnable run) {
        return schedule(run, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Because every call creates a new worker, tasks scheduled here share no worker, and the
     * returned disposable stops a task by disposing its worker.
     */
    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
        Worker w = createWorker();

        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        w.schedule(sr, delay, unit);

        return sr;
    }

    public void start() {
    }

    static final class ScheduledRunnable implements Disposable, Runnable {
        final Runnable action;

        final Worker worker;

        Thread runner;

        ScheduledRunnable(Runnable action, Worker worker) {
            this.action = action;
            this.worker = worker;
        }

        @Override
        public void run() {
            // Recording the thread lets dispose tell a call made from inside the task apart from
            // one made on another thread.
            runner = Thread.currentThread();
            try {
                action.run();
            } finally {
                // Disposing in finally releases the worker even when the action throws. runner is
                // cleared only afterwards, so this dispose still sees the current thread as the
                // runner.
                dispose();
                runner = null;
            }
        }

        @Override
        public void dispose() {
            if (runner == Thread.currentThread()) {
                // disposed from the running task itself: cancel such a worker directly
                Worker w = worker;
                if (w instanceof CancellableRunnableTask) {
                    ((CancellableRunnableTask)w).cancel();
                    return;
                }
            }
            // Any other caller, or a worker that is not a CancellableRunnableTask, disposes the
            // worker.
            worker.dispose();
        }
    }

    public abstract Worker createWorker();

    public abstract static class Worker implements Disposable {


        public Disposable scheduleNow(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

        public long now(TimeUnit unit) {
            // Based on wall-clock time; converting to a coarser unit truncates, so 1,500 ms in
            // SECONDS gives 1.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

    }
}
