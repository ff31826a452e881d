/*
 * Forwards timeout and result calls to a weakly held callback and silently drops them once that
 * callback has been garbage collected.
 */
package cn.velmeria.common.torvedor.base.model;

import java.lang.ref.WeakReference;

/**
 * CallbackRef <br/>
 * 通过弱引用持有回调，避免回调对象无法被释放
 */
public class CallbackRef<T> implements Callback<T> {
    /**
     * The reference is only weak, so the creator must keep its own strong reference to the
     * callback until the reply arrives.
     */
    WeakReference<Callback<T>> mCallbackRef;

    public CallbackRef(Callback<T> callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onTimeout(int requestId) {
        Callback<T> callback = mCallbackRef.get();
        if (callback != null) {
            callback.onTimeout(requestId);
        }
    }

    @Override
    public void onCallback(int requestId, int state, T result) {
        Callback<T> callback = mCallbackRef.get();
        if (callback != null) {
            callback.onCallback(requestId, state, result);
        }
    }
}
