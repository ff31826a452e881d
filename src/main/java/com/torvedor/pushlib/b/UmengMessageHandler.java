/*
 * Forwards Umeng pass-through messages to a statically registered callback on the main thread. It
 * also holds the UMessage to PushMessage conversion that click handling uses.
 */
package com.torvedor.pushlib.b;

import android.content.Context;

import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushBrand;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.MainThreadPoster;
import com.umeng.message.entity.UMessage;

/**
 * 友盟消息处理: 保存应用注册的 PushCallback, 把透传(自定义)消息在主线程交给它.
 */
public class UmengMessageHandler extends com.umeng.message.UmengMessageHandler {

    /**
     * Static, so every handler instance shares one callback; setting it again replaces it.
     */
    private static PushCallback listener;

    public static void setListener(PushCallback callback) {
        listener = callback;
    }

    public static PushCallback getListener() {
        return listener;
    }

    /**
     * 透传消息
     */
    @Override
    public void dealWithCustomMessage(final Context context, UMessage msg) {
        // Without a registered listener the message is silently dropped.
        if (listener != null) {
            final PushMessage message = toPushMessage(msg);
            MainThreadPoster.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPassThroughMessage(context, message);
                }
            });
        }
    }

    /**
     * 友盟消息转为 PushMessage: 自定义内容 custom 放在 extra.
     */
    static PushMessage toPushMessage(UMessage msg) {
        // Only id, title, text and custom are copied; notifyId and notifyType stay 0 and
        // targetContent stays null.
        PushMessage message = new PushMessage();
        message.setMsgId(msg.msg_id);
        message.setTitle(msg.title);
        message.setContent(msg.text);
        message.setExtra(msg.custom);
        message.setBrand(PushBrand.UMENG);
        return message;
    }
}
