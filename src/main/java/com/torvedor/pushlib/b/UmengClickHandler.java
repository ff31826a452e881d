/*
 * Receives Umeng notification events and forwards clicks, converted to PushMessage, to the
 * registered callback on the main thread.
 */
package com.torvedor.pushlib.b;

import android.content.Context;

import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.MainThreadPoster;
import com.umeng.message.entity.UMessage;

/**
 * 友盟通知点击处理: 保存应用注册的 PushCallback, 通知被点击时在主线程交给它.
 */
public class UmengClickHandler extends com.umeng.message.UmengNotificationClickHandler {

    /**
     * Held per instance, unlike UmengMessageHandler, whose listener is static.
     */
    private PushCallback listener;

    public void setListener(PushCallback callback) {
        listener = callback;
    }

    public PushCallback getListener() {
        return listener;
    }

    /**
     * SDK 对点击和划掉都调用这里; clickOrDismiss 为 true 时是点击.
     */
    @Override
    public void handleMessage(final Context context, UMessage msg) {
        // Default handling runs first, for clicks and dismissals alike.
        super.handleMessage(context, msg);
        //用户点击打开了通知
        if (msg.clickOrDismiss && listener != null) {
            // Conversion happens on the calling thread and only the callback is posted to the main
            // thread; dismissals, and events with no listener set, are dropped.
            final PushMessage message = UmengMessageHandler.toPushMessage(msg);
            MainThreadPoster.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationClicked(context, message);
                }
            });
        }
    }
}
