/*
 * Streams the response body into the file at the given path and delivers that File on success,
 * with progress along the way. ResponseUtil.streamToFile does the writing and reports each chunk.
 * doProgressChanged forwards each chunk to onProgressChanged on the Handler's thread when one was
 * given. Progress posts are made before the result post from the same thread, so they are queued
 * ahead of it.
 */
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import cn.velmeria.lmkit.network.http.model.OnProgressChangeListener;
import cn.velmeria.lmkit.network.http.utils.ResponseUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

public abstract class FileCallback extends AsyncCallback<Object> implements OnProgressChangeListener {

    /**
     * Destination path, reused to build the File that is passed to onResponse.
     */
    private String mPath;

    public FileCallback(String path) {
        mPath = path;
    }

    public FileCallback(String path, Handler handler) {
        super(handler);
        mPath = path;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // streamToFile returns false for an empty body, an interrupted thread or a write error.
        // Each of these ends as an IOException with no message.
        if (ResponseUtil.streamToFile(mPath, response.body(), new OnProgressChangeListener() {
            @Override
            public void onProgressChanged(long current, long total) {
                doProgressChanged(current, total);
            }
        })) {
            doResponse(new File(mPath), response.headers());
        } else {
            doFailure(new IOException());
        }
    }

    /**
     * Uses the same Handler rule as doResponse, so a subclass sees progress and the result on one
     * thread.
     */
    private void doProgressChanged(final long current, final long total) {
        Handler handler = getHandler();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressChanged(current, total);
                }
            });
        } else {
            onProgressChanged(current, total);
        }

    }

    /**
     * Receives the same File as onResponse(File, Headers); subclasses override either one.
     */
    @Override
    public void onResponse(Object result, Headers headers) {
        onResponse((File) result, headers);
    }

    public void onResponse(File result, Headers headers) {
    }
}
