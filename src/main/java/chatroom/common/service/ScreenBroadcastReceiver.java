/*
 * Turns screen-on, screen-off and unlock broadcasts into calls on a ScreenListener2 and ignores
 * every other action. Each call is guarded, so an event is dropped while no listener is set.
 */
package chatroom.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    private ScreenListener2 screenListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may return null. Calling equals on the constant first keeps that case from
        // throwing.
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            if (screenListener != null) {
                screenListener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
            if (screenListener != null) {
                screenListener.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
            if (screenListener != null) {
                screenListener.onUserPresent();
            }
        }
    }
}
