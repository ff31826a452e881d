/*
 * Runs a batch of upload tasks on a fixed thread pool and folds their reports into one
 * UploadCallback. startUpload sizes a latch to the task count and queues a LatchWaiter first. It
 * then wires each task to the latch and a listener before queuing the task. The shared cancelled
 * flag lets only the first failure raise onError and suppresses onAllDone after it.
 */
package moment.upload;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传管理器
 */
public class UploadManager {

    private ExecutorService executor;
    private CountDownLatch latch;
    private UploadCallback callback;

    private int total = 0;

    private int threadCount = 2;

    private int lastPercent;

    private boolean cancelled;

    public UploadManager() {
        init();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void init() {

    }

    public void startUpload(final List<UploadTask> tasks) {
        total = tasks.size();

        latch = new CountDownLatch(total);
        // The waiter is queued first and holds one thread while it blocks, which leaves
        // threadCount threads for the tasks.
        executor = Executors.newFixedThreadPool(threadCount + 1);

        executor.submit(new LatchWaiter(latch, new UploadTaskCallback() {

            @Override
            public void onReady() {
                if (!cancelled) {
                    callback.onAllDone();
                }
            }

            @Override
            public void onInterrupted() {
                if (!cancelled) {
                    cancelled = true;
                    callback.onError();
                }
            }
        }));

        for (int i = 0; i < total; i++) {
            final UploadTask t = tasks.get(i);
            t.setLatch(latch);
            t.setListener(new UploadListener() {
                @Override
                public void onProgress(String transaction, int progress) {
                    int percent = computeProgress(tasks);
                    // Forwards changes only, so many reports within the same whole percent produce
                    // one callback.
                    if (lastPercent != percent) {
                        lastPercent = percent;
                        callback.onProgress("", lastPercent);
                    }
                }

                @Override
                public <T> void onResult(String attachName, T result) {
                    callback.onResult(attachName, result);
                }

                @Override
                public void onFailed(String transaction) {
                    if (!cancelled) {
                        cancelled = true;
                        callback.onError();
                    }
                }
            });
            executor.submit(t.getRunnable());
        }
        executor.shutdown();
    }

    private int computeProgress(List<UploadTask> tasks) {
        int progress = 0;
        long uploaded = 0;
        long total = 0;
        for (int i = 0; i < tasks.size(); i++) {
            UploadTask t = tasks.get(i);
            uploaded += t.getUploaded();
            total += t.getTotal();
        }

        if (total != 0) {
            // Example: 150 of 200 bytes plus 250 of 800 bytes gives 400 / 1000, which is 40; with
            // no sizes known yet, progress stays 0.
            progress = (int) ((double) uploaded / (double) total * 100);
        }

        return progress;
    }
}
