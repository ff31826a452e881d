/*
 * Lazily builds one Handler on the main looper and shares it, so work posted to it from any thread
 * runs on the main thread.
 */
package com.torvedor.pushlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 把推送回调转到主线程.
 */
public class MainThreadPoster {

    private static volatile Handler sHandler;

    public static Handler getHandler() {
        if (sHandler == null) {
            synchronized (MainThreadPoster.class) {
                // Checked again under the lock so two racing threads build only one Handler;
                // volatile lets readers see the finished one.
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }
}
