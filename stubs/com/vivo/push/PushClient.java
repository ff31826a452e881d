// Stand-in for the vivo push SDK (com.vivo.push): push is not rebuilt; nothing registers and there is no registration id.
// Every action reports a failure state.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** The state reported: the push service is not there. */
    static final int NOT_SUPPORTED = 101;
    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        fail(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        fail(listener);
    }

    public String getRegId() {
        return null;
    }

    private static void fail(final IPushActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(NOT_SUPPORTED));
        }
    }
}
