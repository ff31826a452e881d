/*
 * Wraps a CompletionCallback weakly and, when asked, moves the onCompleted call onto the UI thread
 * through Dispatcher. If the wrapped callback has been garbage-collected, the result is dropped.
 */
package api.request;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.lang.ref.WeakReference;

public class UiThreadCallback<T> implements CompletionCallback<T> {

    /**
     * Weak, so the wrapper does not keep the callback alive; the caller must hold its own strong
     * reference.
     */
    private WeakReference<api.request.CompletionCallback<T>> callback;
    private boolean dispatchOnUi = false;

    public UiThreadCallback(api.request.CompletionCallback<T> callback) {
        this.callback = new WeakReference<>(callback);
    }

    public UiThreadCallback(api.request.CompletionCallback<T> callback, boolean dispatchOnUi) {
        this(callback);
        this.dispatchOnUi = dispatchOnUi;
    }

    @Override
    public void onCompleted(final ApiResult2<T> result) {
        Runnable runnable = () -> notifyCallback(result);

        // Runs inline on the calling thread when dispatch is off or the caller is already on the
        // UI thread.
        if (dispatchOnUi && !Dispatcher.isOnUiThread()) {
            Dispatcher.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    private void notifyCallback(final ApiResult2 result) {
        if (callback.get() != null) {
            callback.get().onCompleted(result);
        }
    }
}
