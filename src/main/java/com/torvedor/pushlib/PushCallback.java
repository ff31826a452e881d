package com.torvedor.pushlib;

import android.content.Context;

import com.torvedor.pushlib.model.PushMessage;

/**
 * 第三方推送消息接收回调
 */
public interface PushCallback {

    /**
     * Called when a vendor push service reports a successful registration, with the token that
     * service issued.
     */
    void onRegistered(Context context, String regId);

    void onUnregistered(Context context);

    void onAliasSet(Context context, String alias);

    void onMessageReceived(Context context, PushMessage message);

    void onPassThroughMessage(Context context, PushMessage message);

    void onNotificationClicked(Context context, PushMessage message);

    /**
     * A notification arrived (before any click). Channels that report it call this; by default it
     * is ignored.
     */
    default void onNotificationReceived(Context context, PushMessage message) {
    }

}
