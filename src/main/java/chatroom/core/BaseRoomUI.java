/*
 * Base fragment for room screens that builds two image-loading option sets and, for the room
 * owner, offers a location dialog once a minute has passed since the last room join. onCreate
 * schedules showLocationGuide for whatever is left of that minute, and onResume calls it directly
 * once the minute is over. Both paths first test RoomUIManager's like-enabled flag, which
 * showLocationGuide sets once the minute has passed. The dialog's buttons store the checkbox
 * choice in the show-location-dialog preference.
 */
package chatroom.core;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.weakref.WeakRunnable;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;

import common.location.LocationPermissions;
import common.prefs.UserSettings;
import common.stats.StatsHelper;
import common.ui.Presenter;
import common.ui.UIBindingFragment;
import common.widget.dialog.YWAlertDialog;

import setting.manager.SettingsStore;

public abstract class BaseRoomUI<P extends Presenter, VDB extends ViewDataBinding>
		extends UIBindingFragment<P, VDB> {

	/**
	 * Built in onCreate, so it is null before that runs; shared by subclasses for loading covers.
	 */
	public ImageOptions roundedCoverOptions;
	public ImageOptions avatarOptions;
	protected RoomInfo2 room;
	/**
	 * True when the current user owns the room, computed once in onCreate and not refreshed
	 * afterwards.
	 */
	protected boolean masterInRoom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same builder is reused for avatarOptions below, which sets only the blur flag and
		// drawables again, so isRounded(true) is not reset for avatars.
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.music_room_empty_img);
		builder.showImageOnFail(R.drawable.music_room_empty_img);
		builder.isBlur(false);
		builder.isRounded(true);
		roundedCoverOptions = builder.build();
		builder.isBlur(false);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		avatarOptions = builder.build();

		masterInRoom = ChatRoomManager.isOwner(MasterManager.getMasterId());
		if (masterInRoom && UserSettings.isShowLocationOpenDialog() && !RoomUIManager.isLikeEnabled()) {
			// Remaining part of the minute since the last join, e.g. a join 20000 ms ago gives
			// 60000 - 20000 = 40000 ms. A join 90 s ago gives a negative delay, nothing is
			// scheduled, and onResume covers that case instead.
			long delay = 60 * 1000 - (System.currentTimeMillis() - RoomUIManager.getLastJoinTime());
			if (delay > 0)
				Dispatcher.delayRunOnUiThread(this::showLocationGuide, delay);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers resuming after the minute has passed; the like-enabled test stops the guide from
		// running again once it has set that flag.
		if (System.currentTimeMillis() - RoomUIManager.getLastJoinTime() > 60 * 1000
				&& !RoomUIManager.isLikeEnabled()) {
			showLocationGuide();
		}
	}


	protected void minimizeRoom() {
		// Nothing happens if the room is already hidden.
		if (ChatRoomManager.isHidden())
			return;
		StatsHelper.onEvent(getActivity(), "room_minimize", "点击收回按钮");
		RoomUIManager.setMessagesEnabled(true);
		ChatRoomManagers.getExpressionManager().clearPendingStates();
		// overridePendingTransition must follow finish so the slide-down exit animation applies to
		// this finish.
		getActivity().finish();
		getActivity().overridePendingTransition(0, R.anim.push_room_down_out);
		RoomUIManager.setSilenced(true);
	}

	public void showLocationGuide() {
		// The minute is checked again here so any caller, delayed or direct, is ignored before it
		// has passed.
		if (System.currentTimeMillis() - RoomUIManager.getLastJoinTime() < 60 * 1000) {
			return;
		}
		// The flag is set before the owner check, so non-owners also mark the guide as done and
		// onResume stops calling it.
		RoomUIManager.setLikeEnabled(true);
		if (!ChatRoomManager.isOwner(MasterManager.getMasterId())) {
			return;
		}
		// The dialog is shown only while the preference still allows it and location is not
		// available.
		if (UserSettings.isShowLocationOpenDialog() && !common.location.LocationPermissions.isLocationAvailable()) {
			FragmentActivity activity = getBaseActivity();
			// The fragment may be detached when the delayed call fires, in which case nothing is
			// shown.
			if (activity == null)
				return;
			YWAlertDialog.AlertBuilder builder = new YWAlertDialog.AlertBuilder();
			builder.setLogo(R.drawable.room_location_icon);
			builder.setTitle(R.string.room_location_title);
			builder.setOption(R.string.not_remind_again).setOptionChecked(false);
			builder.setPositiveButton(R.string.common_go_setting, (v, isChecked) -> onGoSettingClicked(activity, v, isChecked));
			builder.setNegativeButton(R.string.common_dont_want, (v, isChecked) -> onDontWantClicked(v, isChecked));
			builder.build(false).showSafely(activity, activity.getClass().getSimpleName());
		}

	}

	/**
	 * A checked "not remind again" box stores false, so the dialog stops appearing. The in-app LBS
	 * setting is updated first, then the system location settings open only if location is not
	 * ready.
	 */
	private static void onGoSettingClicked(FragmentActivity activity, View v, boolean checked) {
		UserSettings.setShowLocationOpenDialog(!checked);
		if (!UserSettings.isEnableLbs()){ //系统关闭时，顺便打开设置
			SettingsStore.updateSetting(2, false);
			AppUtils.showToast(R.string.moment_action_success);
		}
		if (!LocationPermissions.isLocationReady()) {
			LocationPermissions.openLocationSettings(activity.getApplicationContext());
		}
	}

	/**
	 * Same preference rule as the positive button, but nothing else is opened.
	 */
	private static void onDontWantClicked(View v, boolean checked) {
		UserSettings.setShowLocationOpenDialog(!checked);
	}
}
