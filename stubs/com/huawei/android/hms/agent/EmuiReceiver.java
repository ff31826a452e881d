// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent): HMS is not rebuilt; it never connects, there is no push token, and payment answers unpaid.
// Holds the callback that Huawei push results would go to; with no HMS none arrive.
package com.huawei.android.hms.agent;

import com.torvedor.pushlib.PushCallback;

public class EmuiReceiver {
    private static PushCallback callback;

    public static void registerInterface(PushCallback pushCallback) {
        callback = pushCallback;
    }
}
