/*
 * Keeps one NotifyReceiver registered for the in-app timing-alarm and online-status actions while
 * the service lives. On creation it also kicks off AppBootstrap's asynchronous startup. The
 * receiver is created in onCreate and unregistered in onDestroy.
 */
package booter;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import booter.receiver.NotifyReceiver;

import cn.velmeria.lmkit.debug.AppLogger;

public class NotifyService extends Service {

	private NotifyReceiver notifyReceiver;

	@Override
	public void onCreate() {
		AppLogger.d("NotifyService.onCreate()");
		registerNotifyReceiver();
		// Runs after registration, so the receiver is already listening when bootstrap starts.
		AppBootstrap.initAsync();
	}

	private void registerNotifyReceiver() {
		IntentFilter filter;
		// 定时器
		filter = new IntentFilter();
		filter.addAction("ACTION_TIMING_ALARM");
		filter.addAction("ACTION_USER_ONLINE_CHANGED");

		notifyReceiver = new NotifyReceiver();
		// Both are this app's own broadcasts, which other apps must not send.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(notifyReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notifyReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(notifyReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
