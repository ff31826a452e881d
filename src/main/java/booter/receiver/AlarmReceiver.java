/*
 * Forwards the broadcast unchanged to AlarmScheduler; all handling of the alarm, including any
 * check of its action, happens there.
 */
package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booter.AlarmScheduler;

/**
 * Receives the timing alarm (ACTION_TIMING_ALARM) that AlarmScheduler sets.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.onAlarmReceived(context, intent);
    }
}
