/*
 * Holds one download's paths, sizes and state, and passes changes to weakly held listeners. The
 * download code calls the package-private setters from its worker thread. setState, setTotalSize
 * and setDownloadedSize each post a notification to the UI thread through Dispatcher, and the live
 * listeners are called there.
 */
package common.download;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {
    /**
     * PENDING is only the initial value, and like any state not listed in the switch it raises no
     * callback.
     */
    public static final int PENDING = 0;
    public static final int STARTED = 1;
    public static final int DOWNLOADED = 2;
    public static final int SUCCESS = 3;
    public static final int FAILURE = 4;

    private String url;
    private String filePath;
    private String tempPath;
    private long totalSize;
    private long downloadedSize;
    private int state = PENDING;

    /**
     * Copy-on-write lets a listener be added from another thread while a notification iterates.
     * Weak references mean a listener with no other strong reference stops receiving events.
     */
    private List<WeakReference<DownloadListener2>> listeners = new CopyOnWriteArrayList<>();

    void setState(final int state) {
        this.state = state;
        // The posted lambda captures the argument, so each notification picks its callback from
        // the state set at that moment, even if the field changes before the UI thread runs it.
        Dispatcher.runOnUiThread(() -> notifyStateChanged(state));
    }

    private void notifyStateChanged(int state) {
        for (DownloadListener2 listener : getListeners()) {
            switch (state) {
                case STARTED:
                    listener.onStart(this);
                    break;

                case DOWNLOADED:
                    listener.onDownloading(this);
                    break;

                case SUCCESS:
                    listener.onSuccess(this);
                    break;

                case FAILURE:
                    listener.onFailure(this);
                    break;

                default:
                    break;
            }
        }
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        // Both size setters surface as onProgress, and listeners tell them apart by reading
        // getTotalSize and getDownloadedSize.
        Dispatcher.runOnUiThread(this::notifyTotalSizeChanged);
    }

    private void notifyTotalSizeChanged() {
        for (DownloadListener2 listener : getListeners()) {
            listener.onProgress(this);
        }
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
        Dispatcher.runOnUiThread(this::notifyDownloadedSizeChanged);
    }

    private void notifyDownloadedSizeChanged() {
        for (DownloadListener2 listener : getListeners()) {
            listener.onProgress(this);
        }
    }

    public void addListener(DownloadListener2 listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Returns a new list holding only the listeners still reachable, leaving out cleared and null
     * references.
     */
    public List<DownloadListener2> getListeners() {
        List<DownloadListener2> results = new ArrayList<>();
        for (WeakReference<DownloadListener2> reference : listeners) {
            DownloadListener2 listener = reference.get();
            if (listener != null) {
                results.add(listener);
            }
        }
        return results;
    }
}
