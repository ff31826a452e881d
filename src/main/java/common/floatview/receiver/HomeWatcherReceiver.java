/*
 * Logs the reason extra of each broadcast it receives and does nothing else. A broadcast without
 * that extra logs the word null.
 */
package common.floatview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * Watches the closing of the system dialogs (Home, recent apps) while the floating window is
 * shown; the window stays, so the reason is only logged.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d("HomeWatcherReceiver: " + intent.getStringExtra("reason"));
    }
}
