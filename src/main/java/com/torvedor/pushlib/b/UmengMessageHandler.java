package com.torvedor.pushlib.b;

import com.torvedor.pushlib.PushCallback;

/**
 * 友盟消息处理: 保存应用注册的 PushCallback.
 */
public class UmengMessageHandler extends com.umeng.message.UmengMessageHandler {

    private static PushCallback listener;

    public static void setListener(PushCallback callback) {
        listener = callback;
    }

    public static PushCallback getListener() {
        return listener;
    }
}
