/*
 * No-op implementation of every DownloadListener2 callback, so a subclass can override only the
 * events it cares about.
 */
package common.download;

public class DownloadListenerAdapter implements DownloadListener2 {

    @Override
    public void onStart(DownloadTask task) {
    }

    @Override
    public void onDownloading(DownloadTask task) {
    }

    @Override
    public void onProgress(DownloadTask task) {
    }

    @Override
    public void onSuccess(DownloadTask task) {
    }

    @Override
    public void onFailure(DownloadTask task) {
    }
}
