/*
 * Turns JPush broadcast intents into PushMessage objects and hands them to one PushCallback.
 * onReceive reads the shared extras once and then branches on the intent action. Each handled
 * branch builds its message only when a listener is registered. It then posts the callback to the
 * Handler from MainThreadPoster, so listener methods run on that handler's thread rather than
 * inside onReceive. The listener is static, so one callback serves every receiver instance, and
 * events that arrive before setListener is called are dropped.
 */
package com.torvedor.pushlib.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushBrand;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.MainThreadPoster;

public class JpushReceiver extends BroadcastReceiver {
    /**
     * Shared by all instances; while it is null, broadcasts are read and then discarded.
     */
    private static PushCallback listener;

    public static void setListener(PushCallback listener) {
        JpushReceiver.listener = listener;
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts without extras carry none of the keys read below, so they are ignored
        // whatever their action.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Bundle.getInt yields 0 when the key is absent, so a custom-message broadcast still reads
        // 0 here; only the two notification branches copy this value into the message.
        final int msgNotifyId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        final String msgId = bundle.getString("cn.jpush.android.MSG_ID");
        final String extra = bundle.getString("cn.jpush.android.EXTRA");
        // Only these four actions produce a callback; the rich push and connection actions reach
        // empty branches, and any other action does nothing.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            final String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            if (listener != null) {
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener field is read when the runnable runs, not when it is
                        // posted, so a setListener call made in between changes which callback
                        // receives the event.
                        listener.onRegistered(context,regId);
                    }
                });
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //透传消息
            if (listener != null) {
                // Custom messages take title and body from the TITLE and MESSAGE keys, while both
                // notification branches use NOTIFICATION_CONTENT_TITLE and ALERT instead.
                final PushMessage message = new PushMessage();
                message.setTitle(bundle.getString("cn.jpush.android.TITLE"));
                message.setMsgId(msgId);
                message.setContent(bundle.getString("cn.jpush.android.MESSAGE"));
                message.setExtra(extra);
                message.setBrand(PushBrand.JPUSH);
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessageReceived(context, message);
                    }
                });
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //收到通知
            if (listener != null) {
                final PushMessage message = new PushMessage();
                message.setNotifyId(msgNotifyId);
                message.setMsgId(msgId);
                message.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                message.setContent(bundle.getString("cn.jpush.android.ALERT"));
                message.setExtra(extra);
                message.setBrand(PushBrand.JPUSH);
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNotificationReceived(context, message);
                    }
                });
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //用户点击打开了通知
            if (listener != null) {
                final PushMessage message = new PushMessage();
                message.setNotifyId(msgNotifyId);
                message.setMsgId(msgId);
                message.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
                message.setContent(bundle.getString("cn.jpush.android.ALERT"));
                message.setExtra(extra);
                message.setBrand(PushBrand.JPUSH);
                MainThreadPoster.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNotificationClicked(context, message);
                    }
                });
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            //用户收到到RICH PUSH CALLBACK
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            //连接状态改变。
        }
    }
}
