/*
 * Base for OkHttp callbacks that turn a response into a typed result and deliver it, or a failure,
 * through the abstract onResponse(T, Headers) and onFailure(Exception). Subclasses implement
 * OkHttp's onResponse(Call, Response), convert the body and call doResponse or doFailure. With a
 * Handler, both are posted to that Handler's thread. Without one, they run on whatever thread
 * OkHttp calls back on.
 */
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

public abstract class AsyncCallback<T> implements Callback {
    /**
     * Null when the no-argument constructor is used, which makes delivery synchronous on the
     * calling thread.
     */
    private Handler mHandler;

    public AsyncCallback() {
    }

    public AsyncCallback(Handler handler) {
        mHandler = handler;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void doFailure(final Exception e) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        } else {
            onFailure(e);
        }
    }

    protected void doResponse(final T response, final Headers headers) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, headers);
                }
            });
        } else {
            onResponse(response, headers);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (e != null) {
            e.printStackTrace();
        }

        doFailure(e);
    }

    public abstract void onResponse(T result, Headers headers);

    public abstract void onFailure(Exception e);
}
