/*
 * Progress callback for a download that drives an optional ProgressBar. It remembers the last
 * percent, so a bar attached later through setProgressBar shows where the download is. On success
 * or failure, it hides the bar and broadcasts 40210004 or 40210001. Each callback checks for a
 * null bar, but setProgressBar needs a non-null one.
 */
package message.emoji;

import android.view.View;
import android.widget.ProgressBar;

import cn.velmeria.common.torvedor.utils.MessageProxy;

public class ProgressBarListener implements EmojiManager.DownloadCallback {
    ProgressBar progressBar;
    /**
     * Kept even with no bar attached, so the value can be applied later.
     */
    private int progress;

    public ProgressBarListener(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // The new bar is made visible and set to the current progress at once.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(progress);
    }

    @Override
    public void onStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The broadcast is sent even with no bar attached.
        MessageProxy.sendEmptyMessage(40210004);
    }

    @Override
    public void onProgress(int percent) {
        // Stored before the null check so progress is not lost while no bar is attached.
        this.progress = percent;
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onFailure() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        MessageProxy.sendEmptyMessage(40210001);
    }
}
