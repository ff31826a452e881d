/*
 * Runs video compression jobs one at a time on a background worker fed by a bounded queue.
 * compress checks its input, queues the task and starts a worker through Dispatcher only when none
 * is running. The worker drains the queue and calls FileClipper.transcodeFile for each task. The
 * shared compressing flag is checked under the instance lock, so a task queued while the worker is
 * finishing still gets a new worker.
 */
package common.video;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.velmeria.videoeditor.clip.FileClipper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoCompressor {

    /**
     * Holds at most 99 pending tasks, and put in compress blocks the caller while the queue is
     * full.
     */
    private BlockingQueue<CompressTask> queue = new LinkedBlockingQueue<>(99);

    private volatile boolean compressing = false;

    private VideoCompressor() {

    }

    public static VideoCompressor getInstance() {
        return SingletonHolder.instance;
    }

    public void compress(String srcPath, String dstPath, CompressListener listener) {
        CompressTask task = new CompressTask(srcPath, dstPath, listener);
        // A rejected request gets onError(-1) on the caller's thread and is never queued.
        if (!StorageUtil.isExists(srcPath)) {
            AppLogger.e("VideoCompress", "src video file not exists");
            listener.onError(-1);
            return;
        }
        if (TextUtils.isEmpty(dstPath)) {
            AppLogger.e("VideoCompress", "dstPath is null");
            listener.onError(-1);
            return;
        }
        try {
            queue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The flag is checked only after the task is queued, so a worker that is already running
        // will pick the task up.
        synchronized (this) {
            if (compressing) {
                return;
            }
            compressing = true;
        }
        startWorker();
    }

    private void startWorker() {
        Dispatcher.runOnNewThread(this::drainQueue);
    }

    private void drainQueue() {
        compressing = true;
        // Stops at the first empty poll; the flag is cleared only if no task arrived meanwhile.
        for (CompressTask task = queue.poll(); task != null; task = queue.poll()) {
            long curTs = System.currentTimeMillis();
            AppLogger.d("VideoCompress", "video file compress start");
            int result = FileClipper.transcodeFile(task.srcPath, task.dstPath, 1200);
            AppLogger.d("VideoCompress", "video file compress end time: " + (System.currentTimeMillis() - curTs));
            if (result == 0) {
                AppLogger.d("VideoCompress", "video file compress success");
                if (task.listener != null) {
                    task.listener.onSuccess(result);
                }
            } else if (result == 5) {
                AppLogger.d("VideoCompress", "video file no need compress");
                StorageUtil.copy(task.srcPath, task.dstPath);
                if (task.listener != null) {
                    task.listener.onSuccess(result);
                }
            } else {
                AppLogger.e("VideoCompress", "video file compress error result: " + result);
                // Any other result deletes whatever is at dstPath before the code is reported as
                // an error.
                StorageUtil.deleteFile(task.dstPath);
                if (task.listener != null) {
                    task.listener.onError(result);
                }
            }
        }
        synchronized (this) {
            if (queue.isEmpty()) {
                compressing = false;
                return;
            }
        }
        // A task arrived after the last empty poll, so a new worker takes over while compressing
        // stays true.
        startWorker();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation prevents it from being created twice.
     */
    private static class SingletonHolder {
        private static final VideoCompressor instance = new VideoCompressor();
    }
}
