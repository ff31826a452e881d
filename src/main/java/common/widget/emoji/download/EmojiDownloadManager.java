/*
 * Downloads every emoji of one package and tracks each download by package id in two static
 * tables: listeners of downloads in progress, and ids of packages that have finished.
 * startDownload moves to the HTTP thread and registers the listener. It then requests each emoji's
 * static image with a completion counter and its dynamic image with no callback. When the last
 * static request completes, the listener is told to finish and the package moves from the active
 * table to the finished list.
 */
package common.widget.emoji.download;

import android.util.SparseArray;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.EmojiWebApi;

import common.widget.emoji.bean.EmojiInfo;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EmojiDownloadManager {
    private static final SparseArray<ProgressListener> activeListeners = new SparseArray<>();
    private static final List<Integer> finishedIds = new ArrayList<>();
    private static final Object lock = new Object();

    public static void startDownload(final int typeId, final List<EmojiInfo> emojis, final ProgressListener listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                AppLogger.d("EmojiDownloadManager", "run: " + Thread.currentThread());
                // Registered before any request is sent, so isDownloading and getListener see the
                // package from here on; a second download for the same id replaces the earlier
                // listener.
                activeListeners.put(typeId, listener);
                listener.onStart();
                final int size = emojis.size();
                // Shared by all completion callbacks of this package; the atomic increment gives
                // each completion a distinct count even if callbacks overlap.
                final AtomicInteger count = new AtomicInteger(0);
                for (EmojiInfo emoji : emojis) {
                    EmojiWebApi.requestEmoji(emoji, 0, new CompletionCallback<InputStream>() {

                        @Override
                        public void onCompleted(ApiResult2<InputStream> result) {
                            int completed = count.incrementAndGet();
                            // With 3 emojis the counts 1, 2 and 3 report 33, 66 and 100, because
                            // the fraction is truncated when cast to int.
                            float progressCount = (float) completed / size;
                            listener.onProgress((int) (progressCount * 100));
                            // Every completion counts whether or not the request succeeded, since
                            // the result is not checked; with an empty emoji list no request is
                            // sent, onFinish is not called and the listener stays registered.
                            if (completed == size) {
                                listener.onFinish();
                                finishedIds.add(typeId);
                                activeListeners.remove(typeId);
                            }

                        }
                    });
                    //批量请求动态表情
                    EmojiWebApi.requestEmoji(emoji, 1, null);
                }
            }
        });
    }

    /**
     * 是否正在下载
     */
    public static boolean isDownloading(int typeId){
        return activeListeners.get(typeId) != null;
    }

    public static ProgressListener getListener(int typeId) {
        return activeListeners.get(typeId);
    }

    /**
     * Takes an Integer so List.remove drops the matching value instead of treating the argument as
     * an index.
     */
    public static void removeFinished(Integer typeId) {
        finishedIds.remove(typeId);
    }

    public static boolean isFinished(int typeId) {
        return finishedIds.contains(typeId);
    }

    public static void clearDownload(int typeId) {
        removeFinished(typeId);
        // Clears the finished flag first, then posts the same message code that
        // ProgressBarListener.onFinish posts, with the package id.
        MessageProxy.sendMessage(40210005, typeId);
    }
}
