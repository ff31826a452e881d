/*
 * Runs as a sticky, unbound Android service whose only job is to own four broadcast receivers
 * while it is alive. onCreate registers them for boot and unlock, storage, date and time,
 * connectivity, and an in-app alarm action. onDestroy unregisters all four, so the receiver fields
 * are set only between those two callbacks. The other callbacks only log.
 */
package booter;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import booter.receiver.AlarmReceiver;
import booter.receiver.BootReceiver;
import booter.receiver.DateReceiver;
import booter.receiver.NetworkReceiver;

import cn.velmeria.lmkit.debug.AppLogger;

public class CoreService extends Service {
	private AlarmReceiver alarmReceiver;
	private BootReceiver bootReceiver;
	private DateReceiver dateReceiver;
	private NetworkReceiver networkReceiver;

	/**
	 * Swallows any RuntimeException from startService, such as the IllegalStateException Android
	 * throws when a background app may not start a service, so callers never fail here.
	 */
	public static void start(Context context) {
		AppLogger.e("start CoreService", false);
		try {
			context.startService(new Intent(context, CoreService.class));
		} catch (RuntimeException ignore) {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceivers();
		AppLogger.e("===== CoreService.onCreate() =====", false);
	}

	/**
	 * Separate filters, one per receiver and two for bootReceiver; a receiver only gets the
	 * actions added to its own filters.
	 */
	private void registerReceivers() {
		IntentFilter filter;
		// 开机启动
		filter = new IntentFilter();
		// An intent's categories must all appear in the filter, so this extra category does not
		// stop category-less system broadcasts from matching.
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction(Intent.ACTION_USER_PRESENT); // 解锁
		bootReceiver = new BootReceiver();
		registerReceiver(bootReceiver, filter);

		// 存储卡变化
		// These broadcasts carry the volume's file: URI, so only this filter takes the data scheme.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		registerReceiver(bootReceiver, filter);

		// 日期变化
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// ACTION_TIME_CHANGED fires when the clock is set, so dateReceiver hears manual time
		// changes as well as the date rolling over.
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		dateReceiver = new DateReceiver();
		registerReceiver(dateReceiver, filter);

		// 网络变化
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, filter);

		// 定时器
		filter = new IntentFilter();
		filter.addAction("ACTION_TIMING_ALARM");
		alarmReceiver = new AlarmReceiver();
		// The alarm is this app's own broadcast, which other apps must not send.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.e("===== CoreService.onStartCommand() =====", false);
		// START_STICKY asks the system to recreate the service after killing it and call this
		// method again, possibly with a null intent, which is harmless here since the intent is
		// ignored.
		return START_STICKY; // 我们定义此服务默认为粘性服务
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		AppLogger.e("===== CoreService.onDestroy() =====", false);
	}

	/**
	 * bootReceiver was registered with two filters; one unregisterReceiver call drops both, and a
	 * second call for it would throw IllegalArgumentException.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(alarmReceiver);
		unregisterReceiver(bootReceiver);
		unregisterReceiver(dateReceiver);
		unregisterReceiver(networkReceiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLogger.e("===== CoreService.onLowMemory() =====", false);

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		AppLogger.e("===== CoreService.onTrimMemory(), level:" + level + " =====", false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.e("===== CoreService.onBind() =====", false);
		return null;
	}

}
