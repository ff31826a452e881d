/*
 * Receives vivo push SDK events. On a notification click it copies the SDK message's fields into a
 * PushMessage and hands it to the static PushCallback on the main thread, through
 * MainThreadPoster's handler. On registration it only logs the id read back from PushClient. The
 * callback is one static field shared by every receiver instance, so clicks that arrive before
 * setCallback runs are only logged.
 */
package com.torvedor.pushlib.vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.torvedor.pushlib.PushCallback;
import com.torvedor.pushlib.model.PushBrand;
import com.torvedor.pushlib.model.PushMessage;
import com.torvedor.pushlib.util.MainThreadPoster;

public class VivoReceiver extends OpenClientPushMessageReceiver {

    public static final String TAG = "VivoReceiver";

    /**
     * Static so that receiver instances created by the SDK reach the callback the app set; while
     * it is null, clicks are logged and dropped.
     */
    private static PushCallback callback;

    public static void setCallback(PushCallback callback) {
        VivoReceiver.callback = callback;
    }

    public static PushCallback getCallback() {
        return callback;
    }

    @Override
    public void onNotificationMessageClicked(final Context context, UPSNotificationMessage message) {
        String customContent = message.getSkipContent();
        String notifyString = "通知点击 msgId " + message.getMsgId() + " ;customContent=" + customContent;
        Log.d(TAG, notifyString);
        if (callback != null) {
            final PushMessage pushMessage = new PushMessage();
            // Appending an empty string turns the message id into its string form.
            pushMessage.setMsgId(message.getMsgId() + "");
            pushMessage.setTitle(message.getTitle());
            pushMessage.setContent(message.getContent());
            pushMessage.setBrand(PushBrand.OPPO);
            pushMessage.setNotifyType(message.getNotifyType());
            pushMessage.setTargetContent(message.getTragetContent());
            // 在主线程回调点击事件
            MainThreadPoster.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotificationClicked(context, pushMessage);
                }
            });
        }
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        Log.d(TAG, " regid" + PushClient.getInstance(context).getRegId());
    }
}
