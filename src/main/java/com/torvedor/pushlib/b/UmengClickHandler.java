package com.torvedor.pushlib.b;

import com.torvedor.pushlib.PushCallback;

/**
 * 友盟通知点击处理: 保存应用注册的 PushCallback.
 */
public class UmengClickHandler extends com.umeng.message.UmengNotificationClickHandler {

    private PushCallback listener;

    public void setListener(PushCallback callback) {
        listener = callback;
    }

    public PushCallback getListener() {
        return listener;
    }
}
