/*
 * Base observer for download progress: each onNext stores the emitted task in mDownloadTask,
 * onSubscribe keeps the Disposable, and onError only prints the stack trace. Subclasses supply
 * onComplete.
 */
package moment.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DownloadObserver implements Observer<DownloadTask> {

    protected DownloadTask mDownloadTask;
    protected Disposable disposable;

    @Override
    public void onNext(DownloadTask downloadTask) {
        // Routes to the DownloadTask overload, so a subclass overriding that overload sees every
        // progress update.
        onSubscribe(downloadTask);
    }

    @Override
    public void onSubscribe(Disposable b) {
        this.disposable = b;
    }

    public void onSubscribe(DownloadTask downloadTask) {
        this.mDownloadTask = downloadTask;
    }


    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
