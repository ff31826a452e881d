package moment.download;

import b.a.h_2;

/**
 * Base observer for download progress; the same task object is passed on every emission.
 */
public abstract class DownloadObserver implements h_2<DownloadTask> {

    protected DownloadTask mDownloadTask;
    protected b.a.b.b_2 disposable;

    /**
     * Each progress emission is forwarded to onSubscribe, which just stores the latest task.
     */
    @Override
    public void a_(DownloadTask downloadTask) {
        onSubscribe(downloadTask);
    }

    @Override
    public void a(b.a.b.b_2 b) {
        // Keeps the handle so subclasses can cancel the subscription.
        this.disposable = b;
    }

    public void onSubscribe(DownloadTask downloadTask) {
        this.mDownloadTask = downloadTask;
    }


    @Override
    public void a(Throwable e) {
        // Errors are only printed; subclasses override this to react to failures.
        e.printStackTrace();
    }
}
