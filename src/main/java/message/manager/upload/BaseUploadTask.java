/*
 * Runs a single file POST on the upload thread and fans its events out to a TaskCallback and an
 * optional UploadProgressListener. startUpload posts uploadFile, which notifies start and sends
 * the file at the stored path to the stored URL with progress reports. It then hands the response
 * text to onResponse. Subclasses set the URL and path first and hook onResponse and the notify
 * methods to interpret the reply.
 */
package message.manager.upload;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.network.http.Http;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class BaseUploadTask {

    /**
     * Checked for null before every use, so a task with no callback still uploads.
     */
    protected TaskCallback callback;
    private String url;
    private String filePath;

    /**
     * Held weakly so the task does not keep the listener alive. Each use re-reads get() because
     * the reference can be cleared at any time.
     */
    protected WeakReference<UploadProgressListener> progressListener;

    public BaseUploadTask() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProgressListener(UploadProgressListener progressListener) {
        this.progressListener = new WeakReference<>(progressListener);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void startUpload() {
        Dispatcher.runOnUploadThread(this::uploadFile);
    }

    private void uploadFile() {
        notifyStart();
        String responseText = "";
        try {
            // Progress from the HTTP call is routed through onUploadProgress to both the callback
            // and the progress listener.
            responseText = Http.postFile(getUrl(), "", new File(getFilePath()), this::onUploadProgress).string();
            HttpCounter.increase(4013, responseText);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure();
        }
        onResponse(responseText);
    }

    private void onUploadProgress(long progress, long total) {
        notifyProgress(progress, total);
    }

    protected void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Also hides the progress listener, so the bar goes away once response text arrives.
     */
    protected void onResponse(String response) {
        if (callback != null)
            callback.onResponse(response);

        if (progressListener != null) {
            if (progressListener.get() != null)
                progressListener.get().hide();
        }
    }

    protected void notifyProgress(long progress, long total) {
        if (callback != null)
            callback.onProgress(progress, total);

        if (progressListener != null) {
            if (progressListener.get() != null)
                progressListener.get().updateProgress(progress, total);
        }
    }

    protected void notifySuccess() {
        if (callback != null)
            callback.onSuccess();
    }

    protected void notifyFailure() {
        if (callback != null)
            callback.onFailure();
    }
}
