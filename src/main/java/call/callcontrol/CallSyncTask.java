/*
 * Runs each non-null task immediately on the caller's thread while holding one static lock, so
 * tasks submitted from different threads never run at the same time; a null task is ignored.
 */
package call.callcontrol;

/**
 * @description：通话线程锁
 */
public class CallSyncTask {

    private static final Object syncLock = new Object();

    public static void submit(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (syncLock) {
            CallManager.log("CallSyncTask.submit(), task run");
            runnable.run();
            return;
        }
    }
}
