/*
 * Forwards every PlayerCallback event to a target held only through a WeakReference, so a player
 * holding this wrapper does not keep that target, or whatever it refers to, alive. Once the target
 * is collected, each event is dropped without error. The caller must keep its own strong reference
 * for events to keep arriving.
 */
package common.audio.player.callback;

import java.lang.ref.WeakReference;

public class WeakPlayerCallback implements PlayerCallback {
    private WeakReference<PlayerCallback> callbackRef;
    /**
     * A null argument is accepted and makes every event a no-op from the start.
     */
    public WeakPlayerCallback(PlayerCallback playerCallback) {
        callbackRef = new WeakReference<>(playerCallback);
    }

    @Override
    public void onPreparing(Object tag) {
        // Each method reads the reference once into a local, so the target cannot be cleared
        // between the null check and the call.
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onPreparing(tag);
        }
    }

    @Override
    public void onStart(Object tag) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStart(tag);
        }
    }

    @Override
    public void onStop(Object tag) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStop(tag);
        }
    }

    @Override
    public void onResume(Object tag) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onResume(tag);
        }
    }

    @Override
    public void onPause(Object tag) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onPause(tag);
        }
    }

    @Override
    public void onError(Object tag, int what, int extra) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onError(tag, what, extra);
        }
    }

    @Override
    public void onBufferingUpdate(Object tag, int percent) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onBufferingUpdate(tag, percent);
        }
    }

    @Override
    public void onProgress(Object tag, int currentPosition, int totalDuration) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onProgress(tag, currentPosition, totalDuration);
        }
    }

    @Override
    public void onReady(Object tag) {
        PlayerCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onReady(tag);
        }
    }
}
