/*
 * Dispatches on the action: the timing alarm goes to AlarmScheduler exactly as in AlarmReceiver,
 * and every other action, including a null one, is only logged.
 */
package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booter.AlarmScheduler;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * The notify process's receiver: the timing alarm drives its heartbeat like the worker's; a
 * change of the user's online state is only logged.
 */
public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION_TIMING_ALARM".equals(intent.getAction())) {
            AlarmScheduler.onAlarmReceived(context, intent);
        } else {
            AppLogger.d("NotifyReceiver: " + intent.getAction());
        }
    }
}
