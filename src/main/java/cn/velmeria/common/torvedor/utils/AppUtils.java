/*
 * Keeps process-wide app state in static fields filled by init: the application context, a server
 * environment value, and the names of the main, push, tools and current processes. init must run
 * before any other method, since the toast, path and process helpers all read the stored context
 * or names. The toast helpers post their work to the UI thread through Dispatcher and share
 * sLastToast and sLastToastString, so a new toast can cancel the one tracked before it. The
 * current activity is held only weakly, and the storage helpers fall back from external to
 * internal directories.
 */
package cn.velmeria.common.torvedor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppUtils {
	/**
	 * Used as the message what sent through MessageProxy when either button of the
	 * record-permission dialog is pressed.
	 */
	public static final int MSG_CLOSE_ACTIVITY = Integer.MAX_VALUE;

	private static Context sContext;
	/**
	 * Weak, so a finished activity can still be garbage collected, after which getCurrentActivity
	 * returns null.
	 */
	private static WeakReference<FragmentActivity> sCurrentActivity;
	private static String sWorkerProcessName;
	private static String sPusherProcessName;
	private static String sToolsProcessName;
	private static String sCurrentProcessName;
	private static int sEnv;
	private static Toast sLastToast;
	private static CharSequence sLastToastString;
	/**
	 * One shared instance handed out by getMywmParams, so a change made by one caller is seen by
	 * every other caller.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public static void init(Context context, int env) {
		initLocalVars(context, env);
	}

	/**
	 * Process names come from the package name: for a package p the worker process is p, the push
	 * process p:push and the tools process p:tools, and the current name is compared against these
	 * by isOnWorkerProcess and isOnToolsProcess.
	 */
	private static void initLocalVars(Context context, int env) {
		sContext = context;
		sEnv = env;
		sWorkerProcessName = context.getPackageName();
		sPusherProcessName = context.getPackageName() + ":push";
		sToolsProcessName = context.getPackageName() + ":tools";
		sCurrentProcessName = PhoneHelper.getCurrentProcessName(context);
	}

	// The context passed to init.
	public static Context getContext() {
		return sContext;
	}

	/**
	 * Passing null drops the held reference; passing the activity already held (same hashCode)
	 * keeps the existing WeakReference instead of making a new one.
	 */
	public static void setCurrentActivity(FragmentActivity activity) {
		if (null == activity) {
			if (null != sCurrentActivity) {
				sCurrentActivity.clear();
				sCurrentActivity = null;
			}
		} else {
			if (null != sCurrentActivity) {
				Activity currentActivity = sCurrentActivity.get();
				if (null != currentActivity && currentActivity.hashCode() == activity.hashCode()) {
					return;
				}
			}

			sCurrentActivity = new WeakReference<FragmentActivity>(activity);
		}
	}

	public static FragmentActivity getCurrentActivity() {
		if (null != sCurrentActivity) {
			FragmentActivity activity = sCurrentActivity.get();
			return activity;
		} else {
			return null;
		}
	}

	/**
	 * The message displayed on the screen
	 *
	 * @param resId String resource id of the message
	 */
	public static void showToast(final int resId) {
		showToast(getContext().getString(resId));
	}

	/**
	 * The message displayed on the screen,
	 * if the same information is the last show, will be refresh last time toast
	 * If you don't want to override the current toast, use showNewToast
	 */

	public static void showToast(final CharSequence text) {
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The network-unavailable message is suppressed while an activity whose class name
				// contains CallUI or SingleMatchNewUI is on top.
				if (isActivityTop("CallUI", getContext())
						&& text.equals(getContext().getString(R.string.common_network_unavailable))) {
					return;
				}
				if (isActivityTop("SingleMatchNewUI", getContext())
						&& text.equals(getContext().getString(R.string.common_network_unavailable))) {
					return;
				}
				// Only a tracked toast with equal text is cancelled; a different text does not
				// cancel the earlier toast.
				if (sLastToast != null && text.equals(sLastToastString)) {
					sLastToast.cancel();
				}
				sLastToastString = text;
				sLastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
				ToastUtils.hookToast(sLastToast);
				sLastToast.show();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public static boolean isActivityTop(String Activityname, Context context) {
		ActivityManager ac = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt = ac.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTask = rt.get(0);
		ComponentName cn = runningTask.topActivity;
		return cn.getClassName().contains(Activityname);
	}

	/**
	 * The message displayed on the screen,
	 *
	 * @param text The message text
	 */
	public static void showNewToast(final CharSequence text) {
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike showToast, the previous toast is cancelled whatever its text.
				if (sLastToast != null) {
					sLastToast.cancel();
				}
				sLastToastString = text;
				sLastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
				ToastUtils.hookToast(sLastToast);
				sLastToast.show();
			}
		});
	}

	/**
	 * The message displayed on the screen,
	 *
	 * @param resId String resource id of the message
	 */
	public static void showNewToast(final int resId) {
		showNewToast(getContext().getString(resId));
	}

	/**
	 * Cancel the last toast
	 */
	public static void cancelOldToast() {
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sLastToast != null) {
					sLastToast.cancel();
				}
				// The tracked toast is replaced by an empty one that is never shown, so a later
				// cancel acts on it rather than on the toast just cancelled.
				sLastToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The message displayed in the middle of the screen, if the same information is the last show,
	 * will be refresh last time toast
	 */
	public static void showToastInCenter(final CharSequence text) {
		// TextUtils.isEmpty also covers null, so no toast is made for null or empty text.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sLastToast != null && text.equals(sLastToastString)) {
					sLastToast.cancel();
				}
				sLastToastString = text;
				sLastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
				sLastToast.setGravity(Gravity.CENTER, 0, 0);
				ToastUtils.hookToast(sLastToast);
				sLastToast.show();
			}
		});
	}

	/**
	 * @see #showToastInCenter(CharSequence)
	 */
	public static void showToastInCenter(int resId) {
		String msg = getContext().getString(resId);
		// A resource that resolves to an empty string shows nothing.
		if (!msg.isEmpty()) {
			showToastInCenter(msg);
		}
	}

	/**
	 * @see #showToastInCenter(int)
	 * @see #showToastInCenter(CharSequence)
	 */
	public static void showToastInCenter(int resId, Object... args) {
		String msg = getContext().getString(resId, args);
		if (!msg.isEmpty()) {
			showToastInCenter(msg);
		}
	}

	/**
	 * The dialog prompts the user to open the microphone permission,
	 *
	 * @param context The context used to show the dialog and open the settings
	 */
	public static void showRequestRecordPermissionDialog(final Context context) {
		if (context == null) return;

		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
		builder.setTitle(R.string.common_prompt);
		builder.setMessage(R.string.go_settings_open_record_permission);
		builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", PackageHelper.getPackageName(getContext()), null));
				// Needed because context may not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
				// Both buttons post the same message, so whatever handles MSG_CLOSE_ACTIVITY runs
				// whichever choice is made.
				MessageProxy.sendEmptyMessage(MSG_CLOSE_ACTIVITY);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MessageProxy.sendEmptyMessage(MSG_CLOSE_ACTIVITY);
			}
		});
		// With touch-outside and back cancellation both disabled, the dialog can only be left
		// through its two buttons, so the close message is always posted.
		builder.setCanceledOnTouchOutside(false);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * @return whether the current process is the main worker process
	 */
	public static boolean isOnWorkerProcess() {
		return sWorkerProcessName.equals(sCurrentProcessName);
	}

	public static boolean isOnToolsProcess() {
		return sToolsProcessName.equals(sCurrentProcessName);
	}

	public static String getCurrentProcessName() {
		// Falls back to a fixed name when init has not set the current process name.
		return sCurrentProcessName == null ? "pengpeng" : sCurrentProcessName;
	}

	/**
	 * Overrides the value given to init.
	 */
	public static void setServerEnv(int env) {
		sEnv = env;
	}

	public static int getServerEnv() {
		return sEnv;
	}

	public static String getAppDir() {
		String result = null;
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files directory is used instead.
		File externalFileDir = getContext().getExternalFilesDir(null);
		if (externalFileDir == null) {
			result = getContext().getFilesDir().getAbsolutePath();
		} else {
			result = externalFileDir.getAbsolutePath();
		}
		return result;
	}

	/**
	 * Gets the path of the application file storage directory
	 *
	 * @return Application path,exp:"/data/data/包名/files"
	 * @see Context#getFilesDir()
	 */
	public static String getApplicationFilePath() {
		File filesDir = getContext().getFilesDir();
		if (filesDir != null) {
			return filesDir.getAbsolutePath();
		}
		// Returns this message text, not null, when there is no files directory, so callers get a
		// string that is not a real path.
		return "Couldn't retrieve ApplicationFilePath";
	}


	public static String getTempDir() {
		// Same external-then-internal fallback as getAppDir, but for the cache directory; the
		// result goes through StorageUtil.ensureDirExist, whose return value is used as the path.
		File cacheDir = getContext().getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = getContext().getCacheDir();
		}
		return StorageUtil.ensureDirExist(cacheDir.getAbsolutePath());
	}

	public static String getConfigTableFile() {
		// For an app dir of /a/files this yields /a/files/configtable/configtables.xml, with the
		// configtable directory passed through StorageUtil.ensureDirExist first.
		return StorageUtil.ensureDirExist(getAppDir() + "/configtable") + "/configtables.xml";
	}

	public static WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}
