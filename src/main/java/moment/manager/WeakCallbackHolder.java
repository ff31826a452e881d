/*
 * Holds a callback through a weak reference, so this holder alone does not keep the callback
 * alive.
 */
package moment.manager;

import cn.velmeria.common.torvedor.base.model.Callback;

import java.lang.ref.WeakReference;

public class WeakCallbackHolder<T> {

    private WeakReference<Callback<T>> callback;

    public void setCallback(Callback<T> callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void notifyCallback(int code1, int code2, T data) {
        // setCallback must run first, because the field starts null; once the callback has been
        // collected, notifyCallback does nothing.
        Callback<T> callback = this.callback.get();
        if (callback != null) {
            callback.onCallback(code1, code2, data);
        }
    }
}
