/*
 * Turns an asynchronous callback into a blocking wait. Pass getCallback() to the async work, call
 * waitFor on the waiting thread, then read getResult. The callback stores the result, sets the
 * flag and notifies syncRoot, which ends the wait.
 */
package cn.velmeria.common.support.transmgr;

public class SyncInvoker<T> {
    private T result;

    public final Object syncRoot = new Object();
    private boolean gotResult = false;
    private Action<T> callback = new Action<T>() {
        @Override
        public void run(T result) {
            SyncInvoker.this.result = result;
            synchronized (syncRoot){
                gotResult = true;
                syncRoot.notify();
            }
        }
    };

    /**
     * Returns whether the result has arrived. A timeoutMs of 0 makes Object.wait block until
     * notified, and an interrupt ends the wait early.
     */
    public boolean waitFor(long timeoutMs){
        try{
            synchronized (syncRoot){
                long ts = System.currentTimeMillis();
                // The loop handles a result that arrived before the wait began and wakeups that
                // come without a result.
                while( !gotResult ) {
                    syncRoot.wait(timeoutMs);
                    timeoutMs -= (System.currentTimeMillis() - ts);
                    if (timeoutMs <= 0)
                        break;
                }
            }
        } catch (InterruptedException e){
        }
        return gotResult;
    }

    public Action<T> getCallback(){
        return callback;
    }

    public T getResult(){
        return result;
    }
}
