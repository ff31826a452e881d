/*
 * Any date or time broadcast resets the alarm, but only once AppBootstrap reports the worker
 * started; broadcasts that arrive earlier are ignored.
 */
package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booter.AlarmScheduler;
import booter.AppBootstrap;

/**
 * A changed date or clock moves the alarm's trigger times, so the alarm is set again.
 */
public class DateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppBootstrap.isWorkerStarted()) {
            AlarmScheduler.restartAlarm(-1);
        }
    }
}
