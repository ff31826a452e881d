/*
 * Acts as a trampoline activity that decodes an incoming intent, starts the screen it names and
 * finishes at once. routeUri handles torvedor ACTION_VIEW links by path, and routeParcelledIntent
 * handles an Intent that wrapIntent wrapped under extra_intent; both run on every launch before
 * finish. routeTo starts the target with its parent stack when the worker and JNI are ready.
 * Otherwise it sends the target to SplashUI inside the same extra.
 */
package booter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import chatroom.core.RoomOfflineInfoUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.ApiUrls;
import common.util.NotificationHelper;
import common.ui.BrowserUI;

import friend.FriendHomeUI;

import group.GroupProfileUI;

import home.FrameworkUI;

/**
 * 路由分发中心
 */
public class Router extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.d("Router", "Router.onCreate()");
		AppLogger.d("Router", "Intent hash:" + getIntent().hashCode(), false);

		// Both routers check the same intent, so a link that also carried extra_intent would start
		// two targets.
		routeUri(getIntent());
		routeParcelledIntent(getIntent());
		finish();
	}

	private void routeUri(Intent originIntent) {
		if (!Intent.ACTION_VIEW.equals(originIntent.getAction())) {
			AppLogger.d("Router", "intent action isn't ACTION_VIEW");
			return;
		}

		if (!"torvedor".equals(originIntent.getScheme())) {
			AppLogger.d("Router", "intent scheme isn't torvedor");
			return;
		}

		Uri uri = originIntent.getData();
		// getPath() runs before the null check below, so a torvedor VIEW intent with no data throws
		// here.
		String path = uri.getPath();
		if (uri != null) {
			AppLogger.d("Router", "uri: " + uri.toString());
		}
		if ("/activity".equals(path)) {
			String activityId = uri.getQueryParameter("id");
			if (!TextUtils.isEmpty(activityId)) {
				String webUrl = ApiUrls.getActivityMouldUrl() + "?id=" + activityId;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("netstate", NetworkHelper.isConnected(this));
				bundle.putBoolean("adaptScreen", true);
				intent.setClass(this, BrowserUI.class);
				intent.putExtra("url", webUrl);
				intent.putExtra("showOtherControl", false);
				intent.putExtra("bundle", bundle);
				routeTo(intent);
			}
		} else if ("/joinchatroom".equals(path)) {
			String roomId = uri.getQueryParameter("roomid");
			if (!TextUtils.isEmpty(roomId)) {
				try {
					// A non-numeric roomid such as abc throws NumberFormatException here, which is
					// caught and printed, so nothing is routed.
					final int roomid = Integer.valueOf(roomId);
					Intent intent = new Intent(this, RoomOfflineInfoUI.class);
					intent.putExtra("room_owner_id", roomid);
					intent.putExtra("room_auto_join", true);
					intent.putExtra("room_join_type", 10);
					routeTo(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("/joingroup".equals(path)) {
			String groupId = uri.getQueryParameter("groupid");
			if (!TextUtils.isEmpty(groupId)) {
				try {
					final int groupid = Integer.valueOf(groupId);
					Intent intent = new Intent(this, GroupProfileUI.class);
					intent.putExtra("group_id", groupid);
					routeTo(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("/invitefriend".equals(path)) {
			String userId = uri.getQueryParameter("userid");
			if (!TextUtils.isEmpty(userId)) {
				try {
					Intent intent = new Intent(this, FriendHomeUI.class);
					intent.putExtra("userId", Integer.valueOf(userId));
					intent.putExtra("extra_call_moudle", 19);
					// CLEAR_TOP pops activities above an existing FriendHomeUI instead of stacking
					// another.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					routeTo(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("/shareyuwan".equals(path)) {
			Intent intent = new Intent(this, FrameworkUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			routeTo(intent);
		}
		//微信，打开微信
		else if ("/openwechat".equals(path)) {
			try {
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				// Started directly rather than through routeTo, so it skips the readiness check;
				// if the package is missing, the exception shows the not-installed toast.
				startActivity(intent);
			} catch (Exception e) {
				AppUtils.showToast(R.string.share_toast_not_installed_wechat);
			}
		}
	}

	private void routeParcelledIntent(Intent originIntent) {
		Parcelable parcelable = originIntent.getParcelableExtra("extra_intent");
		if (parcelable != null && parcelable instanceof Intent) {
			Intent intent = (Intent) parcelable;
			ComponentName component = intent.getComponent();
			// Only explicit intents aimed at this app's own package are forwarded; implicit
			// intents and intents for other packages are dropped.
			if (component == null || !getPackageName().equals(component.getPackageName())) {
				AppLogger.d("Router", "extra_intent doesn't target this app");
				return;
			}
			// Clearing the selector keeps resolution on the checked component, and masking the
			// grant flags stops the wrapped intent from passing URI read or write permission to
			// its target.
			intent.setSelector(null);
			intent.setFlags(intent.getFlags()
					& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			routeTo(intent);
			// Notifications are cleared only when a wrapped intent was routed, not for URI links.
			NotificationHelper.cancelAllNotifications();
		}
	}

	private void routeTo(Intent intent) {
		// TaskStackBuilder adds the parent activities declared for the target, so Back leads
		// through them instead of out of the app.
		if (AppBootstrap.isWorkerStarted() && AppBootstrap.isJniInitialized()) {
			AppLogger.d("Router", "routeTo: " + intent.getComponent().getClassName(), false);
			try {
				TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		} else {
			AppLogger.d("Router", "routeTo: SplashUI", false);
			Intent splashIntent = new Intent(this, SplashUI.class);
			// The target rides along under the same extra key that routeParcelledIntent reads.
			splashIntent.putExtra("extra_intent", intent);
			startActivity(splashIntent);
		}
	}

	/**
	 * realIntent must have an explicit component, since its class name is logged below; when
	 * newTask is set, any existing flags are replaced with NEW_TASK and then CLEAR_TOP is added.
	 */
	public static Intent wrapIntent(Context context, Intent realIntent, boolean newTask) {
		Intent intent = new Intent(context, Router.class);
		intent.putExtra("extra_intent", realIntent);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		AppLogger.d("Router", "wrapIntent, realIntent:" + realIntent.getComponent().getClassName() + ", hash:" + intent.hashCode(), false);
		return intent;
	}

}
