/*
 * Shows one download's progress on a ProgressBar held through a weak reference, so the listener
 * does not keep the bar alive. Progress arrives on a worker thread: the value is stored in a field
 * and the bar update is posted to the UI thread. bindBar can attach a new bar later and restore
 * the stored value. On finish it posts a message carrying the id it was built with.
 */
package common.widget.emoji.download;

import android.view.View;
import android.widget.ProgressBar;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.lang.ref.WeakReference;

public class ProgressBarListener implements ProgressListener {

    private WeakReference<ProgressBar> barRef;
    private int progress;
    private int emojiId;

    public ProgressBarListener(int emojiId, ProgressBar bar) {
        barRef = new WeakReference<>(bar);
        this.emojiId = emojiId;
    }

    /**
     * 重新绑定ProgressBar
     */
    public void bindBar(ProgressBar bar) {
        // Touches the bar directly, so it must be called on the UI thread.
        this.barRef = new WeakReference<>(bar);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(progress);
    }

    @Override
    public void onStart() {
        if (barRef != null) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar may have been collected, or swapped by bindBar, before this runs, so
                    // the reference is read inside the posted task.
                    ProgressBar bar = barRef.get();
                    if (bar != null) {
                        bar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onProgress(final int progress) {
        AppLogger.d("EmojiDownloadListerner", "onProgress: progress  " + progress);
        // Stored before posting, so a bar bound later through bindBar starts at the latest value.
        this.progress = progress;
        if (barRef != null) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar bar = barRef.get();
                    if (bar != null) {
                        bar.setProgress(progress);
                    }
                }
            });

        }
    }

    @Override
    public void onFinish() {
        // Leaves the bar visible; the only action is a message carrying the id.
        MessageProxy.sendMessage(40210005, emojiId);
    }
}
