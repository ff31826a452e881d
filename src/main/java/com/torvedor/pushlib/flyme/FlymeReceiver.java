/*
 * Static slot for the app's Flyme push callback; registering again replaces it, and getCallback
 * returns null until registration.
 */
package com.torvedor.pushlib.flyme;

import com.torvedor.pushlib.PushCallback;

/**
 * 魅族推送的回调入口: 保存应用注册的 PushCallback, 通道收到的事件交给它.
 */
public class FlymeReceiver {

    private static PushCallback callback;

    public static void registerInterface(PushCallback pushCallback) {
        callback = pushCallback;
    }

    public static PushCallback getCallback() {
        return callback;
    }
}
