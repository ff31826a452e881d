/*
 * Declares only cancel, with no argument and no result.
 */
package rx.core.internal.schedulers;

/**
 * A worker whose current task can be cancelled from inside that task.
 */
public interface CancellableRunnableTask {
    void cancel();
}
