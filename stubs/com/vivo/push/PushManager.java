// Stand-in for the vivo push SDK (com.vivo.push): push is not rebuilt; nothing registers and there is no registration id.
package com.vivo.push;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public String getRegId() {
        return null;
    }
}
