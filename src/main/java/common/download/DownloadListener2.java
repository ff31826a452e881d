/*
 * Callbacks a DownloadTask raises when it starts, streams, progresses, succeeds or fails.
 */
package common.download;

public interface DownloadListener2 {

    void onStart(DownloadTask task);

    void onDownloading(DownloadTask task);

    void onProgress(DownloadTask task);

    void onSuccess(DownloadTask task);

    void onFailure(DownloadTask task);
}
