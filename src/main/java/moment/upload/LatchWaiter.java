/*
 * Runs on a pool thread and blocks until the shared latch reaches zero, then reports onReady; if
 * the thread is interrupted while waiting, it reports onInterrupted instead.
 */
package moment.upload;

import java.util.concurrent.CountDownLatch;

/**
 * 控制任务队停留和继续的等待任务
 */
public class LatchWaiter implements Runnable {

    private CountDownLatch latch;
    private UploadTaskCallback callback;

    public LatchWaiter(CountDownLatch latch, UploadTaskCallback callback) {
        this.latch = latch;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            latch.await();
            callback.onReady();
        } catch (InterruptedException e) {
            callback.onInterrupted();
        }
    }
}
