/*
 * Downloads a URL to a local file on a background thread and reports progress to a
 * DownloadObserver on the Android main thread. download builds an RxJava chain: a URL already in
 * activeCalls is dropped; otherwise createTask makes a blocking request to learn the size,
 * prepareTask deletes any existing file and zeroes the progress, and DownloadEmitter streams the
 * body into the file, re-emitting the same DownloadTask after each chunk. Every download goes
 * through the one instance from getInstance, so activeCalls, the OkHttpClient and the optional
 * callback are shared by all of them.
 */
package moment.download;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Called once per successful download with the local path first and the URL second, on the io
     * thread that runs the emitter, before onComplete reaches the observer.
     */
    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public interface DownloadCallback {
        void action(String type, String source);
    }

    /**
     * Holds the single manager; getInstance fills it with compareAndSet, so no lock is needed.
     */
    private static final AtomicReference<DownloadManager> instance = new AtomicReference<>();

    /**
     * Maps a URL to the Call of its running download; an entry exists from the start of the
     * network request until it succeeds or fails.
     */
    private HashMap<String, Call> activeCalls = new HashMap<>();

    public static DownloadManager getInstance() {
        // If two threads race, each may build a manager, but only the compareAndSet winner is
        // stored; the loser loops and returns the winner.
        for (; ; ) {
            DownloadManager current = instance.get();
            if (current != null) {
                return current;
            }
            current = new DownloadManager();
            if (instance.compareAndSet(null, current)) {
                return current;
            }
        }
    }

    private OkHttpClient client = new OkHttpClient.Builder().build();

    private DownloadManager() {
    }

    public void download(String url, String destPath, DownloadObserver observer) {
        AppLogger.e("DownloadManager download: " + url + " destPath: " + destPath);
        // A filtered-out URL gives the observer onSubscribe and onComplete with no onNext.
        // subscribeOn puts the blocking work on the io scheduler, and observeOn moves only the
        // observer's callbacks to the main thread.
        Observable.just(url)
            .filter(this::isNotActive)
            .flatMap((Function) (Function<String, ObservableSource>) u -> startDownload(destPath, u))
            .map((Function<DownloadTask, DownloadTask>) this::prepareTask)
            .flatMap((Function) (Function<DownloadTask, ObservableSource>) this::createDownloadObservable)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(observer);
    }

    private boolean isNotActive(String url) throws Exception {
        return !activeCalls.containsKey(url);
    }

    private ObservableSource startDownload(String destPath, String u) throws Exception {
        return Observable.just(createTask(destPath, u));
    }

    private ObservableSource createDownloadObservable(DownloadTask downloadTask) throws Exception {
        return Observable.create(new DownloadEmitter(downloadTask));
    }

    /**
     * totalBytes is -1 whenever fetchContentLength cannot get a positive size.
     */
    private DownloadTask createTask(String destPath, String url) {
        DownloadTask downloadTask = new DownloadTask(url);
        long totalBytes = fetchContentLength(url);
        downloadTask.setTotalBytes(totalBytes);
        downloadTask.setLocalPath(destPath);
        return downloadTask;
    }

    private DownloadTask prepareTask(DownloadTask downloadTask) {
        File file = new File(downloadTask.getLocalPath());
        // The emitter opens the file in append mode, so without this delete the new bytes would
        // follow the old content.
        if (file.exists()) {
            file.delete();
        }
        downloadTask.setDownloadedBytes(0);
        downloadTask.setFileName(file.getName());
        return downloadTask;
    }

    /**
     * Sends a plain GET and reads only the body's declared length, which OkHttp reports as -1 when
     * unknown. For example, a length of 2048 returns 2048, while a length of 0, a non-success
     * status or an IOException all return -1.
     */
    private long fetchContentLength(String downloadUrl) {
        Request request = new Request.Builder().url(downloadUrl)
                                               .build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long fileSize = response.body().contentLength();
                response.close();
                return fileSize == 0 ? -1 : fileSize;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs once per subscription and mutates and re-emits the same DownloadTask object, so the
     * observer always receives one shared reference.
     */
    private class DownloadEmitter implements ObservableOnSubscribe<DownloadTask> {

        private DownloadTask mDownloadTask;

        public DownloadEmitter(DownloadTask downloadTask) {
            this.mDownloadTask = downloadTask;
        }

        @Override
        public void subscribe(ObservableEmitter<DownloadTask> e) throws Exception {
            String url = mDownloadTask.getUrl();
            long totalBytes = 0;
            long tatalBytes = mDownloadTask.getDownloadedBytes();
            totalBytes = mDownloadTask.getTotalBytes();
            // The first emission carries the progress set by prepareTask, before any byte is
            // requested.
            e.onNext(mDownloadTask);
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);
            activeCalls.put(url, call);
            File file = new File(mDownloadTask.getLocalPath());
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    int code = response.code();
                    response.close();
                    // This is caught below and delivered through onError, and finally still clears
                    // the activeCalls entry.
                    throw new IOException("Unexpected HTTP status " + code + " for " + url);
                }
                is = response.body().byteStream();
                fileOutputStream = new FileOutputStream(file, true);
                // With this 2048-byte buffer, a 5000-byte body takes at least three reads, so the
                // observer gets at least three progress updates, for example 2048, 4096 and 5000.
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    tatalBytes += len;
                    mDownloadTask.setDownloadedBytes(tatalBytes);
                    e.onNext(mDownloadTask);
                }
                fileOutputStream.flush();
                // Removed here before the callback runs; the finally block also removes it after
                // an exception, so later downloads of it are not skipped.
                activeCalls.remove(url);
                if (callback != null) {
                    callback.action(mDownloadTask.getLocalPath(), url);
                }
                e.onComplete();
            } catch (Exception exception) {
                // Exceptions thrown by the callback also end here, so the observer gets onError
                // instead of onComplete.
                e.onError(exception);
            } finally {
                activeCalls.remove(url);
                StorageUtil.close(is);
                StorageUtil.close(fileOutputStream);
            }
        }
    }
}
