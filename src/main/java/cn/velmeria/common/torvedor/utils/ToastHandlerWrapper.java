/*
 * Wraps another Handler so messages dispatched through it reach the wrapped handler, with any
 * Exception thrown during dispatch logged under the ToastHandler tag and swallowed instead of
 * reaching the looper.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Message;

import cn.velmeria.lmkit.debug.AppLogger;

public class ToastHandlerWrapper extends Handler {
    private Handler mOriginHandler;
    private static final String TAG = "ToastHandler";

    public ToastHandlerWrapper(Handler originHandler) {
        mOriginHandler = originHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        mOriginHandler.handleMessage(msg);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            mOriginHandler.dispatchMessage(msg);
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception: " + e.toString());
        }
    }
}
