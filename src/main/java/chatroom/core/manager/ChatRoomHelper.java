package chatroom.core.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.RoomWebApi;

import chatroom.accompanyroom.model.AccompanyApproachModel;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.JoinRoomParam;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.widget.ChatRoomUserActionDialog;
import chatroom.core.widget.UserLongPressDialog;
import chatroom.record.RoomRecorderUI;
import chatroom.record.manager.RoomRecordManager;
import chatroom.video.manager.VideoStateHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.config.table.ConfigTableManager;
import common.config.CharmLevelConfig;
import common.model2.CharmLevel;
import common.permission.PermissionDialogUtil;
import common.prefs.UserSettings;
import common.svga.NoOpSvgaListener;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.StoragePaths;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.CheckBoxDialog;
import common.widget.SvgaPlayerDialog;

import com.velmeria.video.record.RecordManager;

import java.util.Random;

import ornament.manager.OrnamentManager;

/**
 * Every member is static, so the class holds no per-instance state and its static fields are
 * shared by every caller in the process.
 */
public class ChatRoomHelper {
	/**
	 * Written on every joinRoom call before the repeat check, so even a join that is then dropped
	 * as a repeat replaces it; it stays null until the first join.
	 */
	private static String joinPassword;
	/**
	 * Receives the card loaded by fetchUserCard; fetchUserCard calls it on the UI thread, so an
	 * implementation may update views directly.
	 */
	public interface UserCardCallback {
		void onCardLoaded(UserCard userCard);
	}

	/**
	 * Starts empty so that getRandomDescription loads the string array on first use; if the
	 * resource array itself is empty, it is loaded again on every call.
	 */
	private static String [] defaultDescriptions = new String[0];
	/**
	 * Built on first request by getAvatarOptions and reused after that; the two fields below are
	 * cached the same way by their own getters.
	 */
	private static ImageOptions avatarOptions;
	private static ImageOptions cornerAvatarOptions;
	private static ImageOptions overlayAvatarOptions;
	
	/**
	 * Returns the password passed to the most recent joinRoom call, or "" if joinRoom has not run
	 * yet or was given null.
	 */
	public static String getJoinPassword() {
		if (joinPassword == null) {
			return "";
		}
		return joinPassword;
	}

	public static String getRandomDescription(Context context) {
		if (defaultDescriptions.length == 0) {
			defaultDescriptions = context.getResources().getStringArray(R.array.chat_room_default_description);
		}
		
		if (defaultDescriptions.length != 0) {
			// A new Random is made on each call and picks an index from 0 to length - 1, so with
			// three descriptions the result is one of indices 0, 1 or 2.
			Random random = new Random();
			String descripotion = defaultDescriptions[random.nextInt(defaultDescriptions.length)];
			return descripotion;
		}

		// Reached only when the resource array has no entries.
		return "";
	}
	public static ImageOptions getAvatarOptions() {
		if (avatarOptions == null) {
			ImageOptions.Builder builder = new ImageOptions.Builder();
			// Fully rounded avatar that shows the default avatar drawable both while loading and
			// when loading fails.
			builder.isRounded(true).RoundedType(ImageOptions.RoundedType.Full).showImageOnLoading(R.drawable.default_avatar_failed);
			builder.showImageOnFail(R.drawable.default_avatar_failed);
			avatarOptions = builder.build();
		}
		return avatarOptions;
	}

	public static ImageOptions getCornerAvatarOptions() {
		if (cornerAvatarOptions == null) {
			ImageOptions.Builder builder = new ImageOptions.Builder();
			// The 6dp radius is converted to pixels with the application context when first built;
			// because the result is cached, it is not converted again later.
			builder.isRounded(true).RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 6.0F)).RoundedType(ImageOptions.RoundedType.Corner).showImageOnLoading(R.drawable.default_avatar_failed);
			builder.showImageOnFail(R.drawable.default_avatar_failed);
			cornerAvatarOptions = builder.build();
		}
		return cornerAvatarOptions;
	}

	public static ImageOptions getOverlayAvatarOptions() {
		if (overlayAvatarOptions == null) {
			ImageOptions.Builder builder = new ImageOptions.Builder();
			// Same round avatar as getAvatarOptions, with the white50 color laid over the image.
			builder.isRounded(true).RoundedType(ImageOptions.RoundedType.Full).setOverlayColor(R.color.white50).showImageOnLoading(R.drawable.default_avatar_failed);
			builder.showImageOnFail(R.drawable.default_avatar_failed);
			overlayAvatarOptions = builder.build();
		}
		return overlayAvatarOptions;
	}

	public static void applyAudioConfig() {
		AudioAdapter audioAdapter = AudioModeConfig.getAudioAdapter();
		// Equalizer value and sampling rate are passed as strings, record source and stream type
		// as read; joinRoom calls this before its request so the room connection uses the current
		// audio adapter settings.
		ChatRoomRequest.setPccParam(String.valueOf(audioAdapter.getAudioConfig().getEqualizerValue()), 
				String.valueOf(audioAdapter.getAudioConfig().getSamplingRates()), 
				audioAdapter.getAudioConfig().getRecordSourceType(), 
				       audioAdapter.getAudioConfig().getStreamType());
		
	}
	
	public static void joinRoom(JoinRoom joinRoom, String password, boolean isSwitchRoom) {
		joinPassword = password;
		
		// 特殊房间不做重复加入检查
		if (!(joinRoom.getRoomId() == 2147000001L
				|| joinRoom.getRoomId() == 2147000002L
				|| joinRoom.getRoomId() == 2147000003L
				|| joinRoom.getRoomId() == 2147000004L
				|| joinRoom.getRoomId() == 2147000005L
				|| joinRoom.getRoomId() == 2147000006L) &&
				TransactionManager.newTransaction("joinRoom_" + joinRoom.getRoomId(), null, 20 * 1000L, 120 * 1000L, new ClientTransaction.TransactionListener() {
			
			// The listener callbacks are empty; the transaction is used only for its isRepeated
			// result.
			@Override
			public void onTransactionTimeout(Object transactionTag) {
				
			}
			
			@Override
			public void onTransactionCreated(Object transactionTag, boolean isRepeated) {
				
			}
			
			@Override
			public void onTransactionCompleted(Object transactionTag, Object result) {
				
			}
		}).isRepeated()) {
			return;
		}
		
		final String clientName = UserCardManager.getUserName(MasterManager.getMasterId());
		// The user is joining their own room when the room id equals the current user's id; only
		// in that case is the room name taken from the user's own room info, otherwise it is "".
		final boolean isJoinSelfRoom = joinRoom.getRoomId() == MasterManager.getMasterId();
		String roomName = isJoinSelfRoom ? RoomInfoManager.getMasterRoomInfo().getRoomName() : "";
		final String phoneType = Build.MODEL;
		// The OS code is fixed at 1 and the reserved field is empty; both are passed through to
		// the join parameters unchanged.
		final int phoneOs = 1;
		final String reserved = "";
		
		// Audio is prepared before the request is sent: current config applied, a server update
		// check started, and the interrupt handler told "processIncall".
		applyAudioConfig();
		AudioModeConfig.checkServerUpdate();
		AudioSessionManager.getInstance().handleInterrupt("processIncall");

		// Room type 4 is set before the asynchronous honor query, so it is already in place when
		// the join request is built.
		ChatRoomManager.setRoomType(4);
		// The join request is sent only from this callback, so it carries wealth, charm and online
		// minutes from the honor query; the lambda captures the locals computed above.
		UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (card, honor) -> sendJoinRoomRequest(joinRoom, clientName, roomName, password, isJoinSelfRoom, isSwitchRoom, phoneType, phoneOs, reserved, card, honor), false);
	}
	private static void sendJoinRoomRequest(JoinRoom joinRoom, String clientName, String roomName, String password, boolean isJoinSelfRoom, boolean isSwitchRoom, String phoneType, int phoneOs, String reserved, UserCard card, UserHonor userHonor) {
		// A null honor is replaced by a fresh UserHonor, so the wealth, online minutes and charm
		// getters below never run on null and send whatever a new UserHonor holds.
		UserHonor wealth = userHonor;
		if (wealth == null) {
			wealth = new UserHonor();
		}
		
		// Records the join type as the last room type before the parameters are built.
		ChatRoomManager.setLastRoomType(joinRoom.getJoinType());
		JoinRoomParam.Builder joinRoomBuilder = new JoinRoomParam.Builder();
		joinRoomBuilder.withRoomId(joinRoom.getRoomId());
		// Booleans are sent as 1 or 0; gender and birthday come from the current user's card, and
		// the mount id comes from OrnamentManager.getPendingOrnamentId(4).
		joinRoomBuilder.withClientVersion(VersionManager.getMinVersionCode()).withRoomType(joinRoom.getRoomType()).withUserName(clientName).withRoomName(roomName).withPassword(password).
		withIsJoinSelfRoom(isJoinSelfRoom ? 1 : 0).withIsSwitchRoom(isSwitchRoom ? 1 : 0).withJoinType(joinRoom.getJoinType()).withPhoneType(phoneType).withPhoneOs(phoneOs).
		withGender(UserCardManager.getMasterCard().getGenderType()).withBirthDay(UserCardManager.getMasterCard().getBirthday()).withWealth(wealth.getWealth()).
		withOnlineDur(wealth.getOnlineMinutes()).withCharm(wealth.getCharm()).withReserved(reserved).withFollowUserName(joinRoom.getRelatedName()).withFollowUserId(joinRoom.getRelatedId()).
		withMountsId(OrnamentManager.getPendingOrnamentId(4));
		ChatRoomRequest.joinChatRoom(joinRoomBuilder.build());
	}
	
	public static void showRoomDialog(Context context, int type) {
		// The context must be an Activity, or this cast throws ClassCastException before any
		// dialog opens.
		ActivityHelper.hideSoftInput((Activity) context);
		ChatRoomUserActionDialog.showUserAction(context, type);
	}
	
	public static void showRoomPopup(Context context, int userId) {
		// Same rule as showRoomDialog: a non-Activity context makes the cast throw.
		ActivityHelper.hideSoftInput((Activity) context);
		UserLongPressDialog.showUserMenu(context, userId);
	}
	
	public static void toggleAudioMix(Context context) {
		// Three paths: turning mixing on with the tip enabled, turning it on without the tip, and
		// turning it off. Each path ends by sending the empty message 40120263.
		if (!AudioPlayerManager.getInstance().isPlaying()) {
			if (UserSettings.isShowTipsWhileOpenAudioMix()) {
				CheckBoxDialog.Builder builder = new CheckBoxDialog.Builder(context);
				builder.setCancelable(true).setCanceledOnTouchOutside(true).setMessage(context.getString(R.string.chat_room_audio_mix)).setTitle(context.getString(R.string.chat_room_audio_mix_tips)).setCheckBoxText(context.getString(R.string.common_do_not_notify_again));
				// Mixing turns on only from this OK handler; it also stops the tip from showing
				// again, and cancelling the dialog leaves playback as it was.
				builder.setPositiveButton(context.getString(R.string.common_ok), (di, isChecked) -> {
					UserSettings.setShowTipsWhileOpenAudioMix(false);
					AudioPlayerManager.getInstance().toggle();
					ChatRoomManager.sendCommandIfAllowed(true);
					MessageProxy.sendEmptyMessage(40120263);
				});
				builder.create().show();
			} else {
				// Without the tip, playback is toggled first, the command is sent with true, and
				// the resulting playing state is saved to settings.
				AudioPlayerManager.getInstance().toggle();
				ChatRoomManager.sendCommandIfAllowed(true);
				UserSettings.setOpenAudioMix(AudioPlayerManager.getInstance().isPlaying());
				MessageProxy.sendEmptyMessage(40120263);
			}
		} else {
			// When turning off, the command with false is sent before playback is toggled, the
			// reverse of the order used when turning on; the open-mix setting is not updated on
			// this path.
			ChatRoomManager.sendCommandIfAllowed(false);
			AudioPlayerManager.getInstance().toggle();
			MessageProxy.sendEmptyMessage(40120263);
		}
	}
	
	public static void showBlacklistDialog(BaseActivity activity, int userId, int action) {
		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
		// An action of 1 selects the add-to-blacklist message; any other value selects the remove
		// message, and the same action is sent to setBlackList.
		builder.setTitle(R.string.common_prompt).setMessage(action == 1 ? R.string.chat_room_add_blacklist_tips : R.string.chat_room_remove_blacklist_tips);
		builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
			// The click can arrive after the activity has finished, so nothing is sent in that
			// case; with no network, showNetworkUnavailableIfNeed reports it and the request is
			// skipped.
			if (!ActivityHelper.isActivityRunning(activity)) {
				return;
			}
			if (activity.showNetworkUnavailableIfNeed()) {
				return;
			}
			// Shows a waiting dialog for up to 15 seconds; if it times out, the kick-out-failed
			// toast is shown.
			activity.showTimedWaitingDialog("", 15 * 1000, () -> activity.showToast(R.string.chat_room_kick_out_failed));
			ChatRoomRequest.setBlackList(userId, action);
		});
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.create().show();
	}
	/**
	 * 做踢人的逻辑
	 */
	public static void kickUser(BaseActivity activity, int userId) {
		// The kick is sent only when showNetworkUnavailableIfNeed returns false, meaning the
		// network is available.
		if (!activity.showNetworkUnavailableIfNeed()) {
			ChatRoomRequest.kickOutUser(userId);
		}
	}
	/**
	 * 做踢人的逻辑
	 */
	public static void requestRoomAction(int userId) {
		// Sends the same kick request as kickUser but without checking the network first.
		ChatRoomRequest.kickOutUser(userId);
	}
	/**
	 * 举报
	 */
	public static void reportUser(int reportType, int reportReason, String reporterExtra, String needUploadLog) {
		RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
		// With no room, or a room that is not valid, the report is dropped silently and no
		// callback or message follows.
		if (roomInfo == null || !roomInfo.isValid()) {
			return;
		}
		// The room id is narrowed to int; the owner's name is looked up from the owner id rather
		// than taken from the room info.
		RoomWebApi.reportRoom(reportType, 
				(int) roomInfo.getRoomId(), 
				roomInfo.getName(), 
				roomInfo.getLimitType(), 
				roomInfo.getOwnerId(), 
				UserCardManager.getUserName(roomInfo.getOwnerId()), 
				reportReason, 
				reporterExtra, 
				needUploadLog, 
				new CompletionCallback<Boolean>() {
					
			@Override
			public void onCompleted(ApiResult2<Boolean> result) {
				// The toast depends on the result, and then message 40120353 carries the same
				// success flag so that other listeners learn the outcome.
				if (result.isSuccess()) {
					AppUtils.showToast(R.string.accuse_success);
				} else {
					AppUtils.showToast(R.string.accuse_failed);
				}
				MessageProxy.sendMessage(40120353, Boolean.valueOf(result.isSuccess()));
			}
		});
	}

	public static void bindUserNickname(int userId, TextView textView, Handler handler) {
		// The name is chosen in order: the room member's name, then the cached user card name,
		// then an empty string; the asynchronous refresh below may replace it later.
		MemberInfo memberInfo = ChatRoomManager.getMember(userId);
		if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getUserName())) {
			textView.setText(memberInfo.getUserName());
		} else if (!TextUtils.isEmpty(UserCardManager.getUserName(userId))) {
			textView.setText(UserCardManager.getUserName(userId));
		} else {
			textView.setText("");
		}
		bindUserNicknameEmoji(userId, textView, handler);
	}

	public static void bindUserNicknameEmoji(int userId, TextView textView, Handler handler) {
		// Replaces the text with the display name, parsed for small emoji, only when the loaded
		// card has a non-empty name; fetchUserCard delivers it on the UI thread.
		fetchUserCard(userId, userCard -> {
			if (!TextUtils.isEmpty(userCard.getUserName())) {
				textView.setText(ParseIOSEmoji.getContainFaceString(textView.getContext(), UserViewHelper.getDisplayName(userId, userCard), ParseIOSEmoji.EmojiType.SMALL));
			}
		});
	}
	/**
	 * 获取用户卡片。
	 */
	public static void fetchUserCard(int userId, UserCardCallback callback) {
		// With no valid room the card is not requested and the callback is never called, so the
		// nickname keeps whatever bindUserNickname set.
		RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
		if (roomInfo == null || !roomInfo.isValid()) {
			return;
		}
		UserCardManager.requestCard(userId, new Callback() {

			@Override
			public void onCallback(int tag, int timeout, Object args) {

				// The second int from requestCard is passed on as the result code, and args is
				// cast to UserCard.
				handleCardResult(tag, timeout, (UserCard) args);
			}

			// A timeout does nothing, so the callback is never called when the card request times
			// out.
			@Override
			public void onTimeout(int id) {
		
			}
			public void handleCardResult(int id, int result, UserCard userCard) {
				// A result of -1 drops the card without calling the callback.
				if (result == -1) {
					return;
				}
						
				// Posting to the UI thread lets callers update views from onCardLoaded.
				Dispatcher.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A null callback is allowed; the card is then fetched and discarded.
						if (callback != null) {
							callback.onCardLoaded(userCard);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows a prompt with a single acknowledge button that calls the given listener; with no
	 * negative button, the listener is the caller's only hook.
	 */
	public static void showRecordPermissionDialog(Context context, DialogInterface.OnClickListener listener) {
		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
		builder.setTitle(R.string.common_prompt);
		builder.setMessage(R.string.chat_room_check_record_audio_permission_failed);
		builder.setPositiveButton(R.string.common_i_known, listener);
		builder.create().show();
	}

	public static String formatElapsedTimeLong(long seconds) {
		Context context = AppUtils.getContext();
		// Integer division rounds down at each step: 59 gives "just now", 3599 gives 59 plus the
		// minutes-ago suffix, 7200 gives 2 hours ago, and 90000 gives 1 day ago. Negative values
		// also fall into "just now".
		if (seconds < 60) {
			return context.getString(R.string.common_time_just_now);
		}
		if (seconds < 60 * 60) {
			return seconds / 60 + context.getString(R.string.common_time_before_minutes);
		}

		if (seconds < 60 * 60 * 24) {
			return seconds / (60 * 60) + context.getString(R.string.common_time_before_hours);
		}

		return seconds / (60 * 60 * 24) + context.getString(R.string.common_time_before_days);
	}

	public static String formatDurationSince(int seconds) {
		Context context = AppUtils.getContext();
		// Months count as 30 days and years as 365, with rounding down: 2,592,000 seconds (30
		// days) gives 1 month, and 31,536,000 seconds gives 1 year. Every bound fits in an int.
		if (seconds < 60) {
			return seconds + context.getString(R.string.common_seconds);
		}
		if (seconds < 60 * 60) {
			return seconds / 60 + context.getString(R.string.common_minute);
		}

		if (seconds < 60 * 60 * 24) {
			return seconds / (60 * 60) + context.getString(R.string.common_hour);
		}

		if (seconds < 60 * 60 * 24 * 30) {
			return seconds / (60 * 60 * 24) + context.getString(R.string.common_day);
		}
		if (seconds < 60 * 60 * 24 * 365) {
			return seconds / (60 * 60 * 24 * 30) + context.getString(R.string.common_month);
		}

		return seconds / (60 * 60 * 24 * 365) + context.getString(R.string.common_year);
	}

	public static String formatActiveTime(int seconds) {

		Context context = AppUtils.getContext();

		// Under a minute shows the active text; the >= checks below always hold because each
		// earlier branch has already returned. For example, 3600 gives 1 plus the hours-ago
		// suffix.
		if (seconds < 60) {
			return context.getString(R.string.common_time_active);
		}

		if (seconds >= 60 && seconds < 60 * 60) {
			return seconds / (60) + context.getString(R.string.common_time_before_minutes);
		}
		if (seconds >= 60 * 60 && seconds < 60 * 60 * 24) {
			return seconds / (60 * 60) + context.getString(R.string.common_time_before_hours);
		}

		return seconds / ((60 * 60) * 24) + context.getString(R.string.common_time_before_days);
	}

	public static CharSequence tintWithThemeColor(CharSequence text) {
		// Reads the theme color from the application context's resources on every call and tints
		// the whole text with it.
		int color = AppUtils.getContext().getResources().getColor(R.color.v5_theme_color);
		return TextHelper.tint(text, color);
	}

	public static boolean isWithinTenYears(RoomInfo lastRoomInfo) {
		long lastestOpenTime = lastRoomInfo.getLastOpenTime();
		// True only for a positive last-open value no greater than 315,360,000 (60*60*24*365*10,
		// which fits in an int); a zero or negative value gives false.
		return lastestOpenTime > 0 && lastestOpenTime <= 60 * 60 * 24 * 365 * 10;
	}

	public static String getMagicFingerName(int eid) {
		String magicFinger;
		// Ids 1, 2 and 5 each have their own name; 4 and any unknown id both give the dream name.
		switch (eid) {
			case 1:
				magicFinger = AppUtils.getContext().getString(R.string.magic_finger_heart);
				break;
			case 2:
				magicFinger = AppUtils.getContext().getString(R.string.magic_finger_snow);
				break;
			case 4:
				magicFinger = AppUtils.getContext().getString(R.string.magic_finger_dream);
				break;
			case 5:
				magicFinger = AppUtils.getContext().getString(R.string.magic_finger_fire);
				break;
			default:
				magicFinger = AppUtils.getContext().getString(R.string.magic_finger_dream);
				break;
		}
		return magicFinger;
	}

	public static String getLevelColor(MemberInfo memberInfo) {
		// A null member or a null wealth info falls through to the default color.
		if (memberInfo != null){
			MemberWealthInfo memberWealthInfo = memberInfo.getMemberWealthInfo();
			if (memberWealthInfo != null){
				CharmLevelConfig charmLevelConfig = ConfigTableManager.getTable(CharmLevelConfig.class);
				// Finds the charm level from the member's charm coins; the result is used without
				// a null check.
				CharmLevel findLevel = charmLevelConfig.findLevelByCoins(memberWealthInfo.getCharm());
				// Levels group as 0-6, 7-12, 13-18, 19-24 and 25-38, each with its own color; for
				// example, level 15 gives "#ff9ed9". Negative levels and levels above 38 get the
				// default.
				if (findLevel.getLevel() >= 0 && findLevel.getLevel() <= 6) {
					return "#e2e2e2";
				} else if (findLevel.getLevel() >= 7 && findLevel.getLevel() <= 12) {
					return "#eee92d";
				} else if (findLevel.getLevel() >= 13 && findLevel.getLevel() <= 18) {
					return "#ff9ed9";
				} else if (findLevel.getLevel() >= 19 && findLevel.getLevel() <= 24) {
					return "#fc6577";
				} else if (findLevel.getLevel() >= 25 && findLevel.getLevel() <= 38) {
					return "#b389ff";
				}
			}
		}
		return "#e2e2e2";
	}
	
	/**
	 * Written by startRecordScreen for each capture; the stop callback reports it and
	 * stopRecordScreen deletes the file on the discard path. It is null before the first capture.
	 */
	private static String recordFilePath;
	public static void showRecordingChooser(Context context) {
		// Before Lollipop the chooser is skipped and the voice recorder screen opens directly,
		// with no room limit check.
		if (!VersionHelper.hasLollipop()) {
			context.startActivity(new Intent(context, RoomRecorderUI.class));
			return;
		}
		// Recording is refused while the current user's own video is on.
		if (VideoStateHelper.isUserVideoOn(MasterManager.getMasterId())) {
			AppUtils.showToast(R.string.chat_room_share_screen_is_refuse_when_sharing);
			return;
		}
		
		final TorvedorDialogBase recorderDialog = new TorvedorDialogBase(context);
		recorderDialog.setContentView(R.layout.view_chat_room_choose_recording);
		recorderDialog.setExitVisiable(false);
		recorderDialog.setOnClickListener(R.id.icon_chat_room_recording_close, (v) -> recorderDialog.dismiss());
		recorderDialog.setOnClickListener(R.id.icon_chat_room_recording_voice, (v) -> {
			RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
			
			// A user who is not the owner, in a room whose limit type is non-zero, gets the limit
			// toast and the chooser closes.
			if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && roomInfo2 != null && roomInfo2.getLimitType() != 0) {
				RoomRecordManager.getInstance().showLimitToast(roomInfo2.getLimitType());
				recorderDialog.dismiss();
				return;
			}
			context.startActivity(new Intent(context, RoomRecorderUI.class));
			recorderDialog.dismiss();
		});
		recorderDialog.setOnClickListener(R.id.icon_chat_room_recording_video, (v) -> {
			RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
			if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && roomInfo2 != null && roomInfo2.getLimitType() != 0) {
				RoomRecordManager.getInstance().showLimitToast(roomInfo2.getLimitType());
				recorderDialog.dismiss();
				return;
			}
			// Needs 16,777,216 (16 * 1024 * 1024) available blocks; unlike the other failure
			// paths, the chooser stays open after this toast.
			if(!StorageUtil.isAvailableBlocks(16 * 1024 * 1024)){
				AppUtils.showToast(R.string.common_sdcardsize_notenough);
				return;
			}
			// The recorder is set up with the application context, while startScreenRecord needs
			// the Activity, so the context must be an Activity.
			RecordManager.getInstance().init(context.getApplicationContext());
			AppLogger.i("tryRecordScreen", "tryRecordScreen");
			int recordStatus = RecordManager.getInstance().startScreenRecord((Activity) context, new RecordManager.RecordCallback() {
				
				@Override
				public void onSizeReset(GLSurfaceView view, int height, int width) {
					
				}
				
				@Override
				public void onStopped() {
					AppLogger.i("tryRecordScreen", "onRecordStopped :");
					// Only a stop that stopRecordScreen kept (restricted set to true there before
					// stopRecord) sends message 40120319 with the room id, 3 and the file path;
					// discarded recordings send nothing here.
					if (RoomRecordManager.getInstance().isRestricted()) {
						MessageProxy.sendMessage(40120319, (int) ChatRoomManager.getRoomInfo().getRoomId(), 3, recordFilePath);
					}
				}
				
				@Override
				public void onStatus(int error) {
					AppLogger.i("tryRecordScreen", "onRecordStarted :" + error);
					// A status of 0 starts the audio callback with 11011; stopRecordScreen stops
					// it.
					if (error == 0) {
						ChatRoomRequest.startAudioCallback(11011);
					}
				}
			});
			
			// Statuses 12 and 13 each show their own toast, any other value shows nothing, and the
			// chooser closes in every case.
			if (recordStatus == 12) {
				AppUtils.showToast("系统版本低，不支持录屏");
			} else if (recordStatus == 13) {
				AppUtils.showToast("系统不支持硬编码，不能录屏");
			}
			recorderDialog.dismiss();
		});
		
		recorderDialog.show();
	}

	public static void startRecordScreen(int requestCode, int resultCode, Intent data, Context context) {
		// Handles the screen capture result and repeats the same owner and limit check as the
		// chooser, since the room may have changed while the system prompt was open.
		RoomInfo2 roomInfo2 = ChatRoomManager.getRoomInfo();
		if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) && roomInfo2 != null && roomInfo2.getLimitType() != 0) {
			RoomRecordManager.getInstance().showLimitToast(roomInfo2.getLimitType());
			return;
		}
		AppLogger.i("tryRecordScreen", "startRecordScreen context not null ? " + (context != null));
		// Each capture gets a new file name built from the current milliseconds plus
		// "myrecord.mp4", replacing the path shared with the stop callback.
		recordFilePath = StoragePaths.getRecordScreenFile(System.currentTimeMillis() + "myrecord.mp4");
		// The values 1600 and 15 are passed to the recorder unchanged; the result uses the same
		// status codes as startScreenRecord.
		int recordStatus = RecordManager.getInstance().onScreenCaptureResult(requestCode, resultCode, data, recordFilePath, 1600, 15, context);
		if (recordStatus == 12) {
			AppUtils.showToast("系统版本低，不支持录屏");
		} else if (recordStatus == 13) {
			AppUtils.showToast("系统不支持硬编码，不能录屏");
		} else {
			// On any status other than 12 or 13, the record log and RoomRecordManager are started
			// with request type 3, the type that stopRecordScreen and the pause and resume methods
			// also use.
			RoomWebApi.insertRoomRecordLog(3);
			RoomRecordManager.getInstance().startRecording(60, 3);
		}
	}
	
	public static boolean stopRecordScreen(boolean isSuccess) {
		// Returns false without doing anything when nothing is recording (state 0) or the running
		// recording is not request type 3.
		if (RoomRecordManager.getInstance().getState() == 0 || RoomRecordManager.getInstance().getRequestType() != 3) {
			return false;
		}
		AppLogger.i("tryRecordScreen", "stopRecordScreen");
		// Any state other than 2 or 3, or a false isSuccess, discards the recording: restricted is
		// cleared, recording stops, message 40120105 is sent with -1, and the file is deleted.
		if (!(RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) || !isSuccess) {
			RoomRecordManager.getInstance().setRestricted(false);
			RecordManager.getInstance().stopRecord();
			MessageProxy.sendMessage(40120105, -1);
			StorageUtil.deleteFile(recordFilePath);
		} else if(RoomRecordManager.getInstance().getElapsedSeconds() < 4){
			AppUtils.showToast(AppUtils.getContext().getString(R.string.screen_record_time_too_short, 4));
			return false;
		} else {
			// Restricted is set before stopRecord so that the stop callback sees it and reports
			// the file.
			RoomRecordManager.getInstance().setRestricted(true);
			RecordManager.getInstance().stopRecord();
			MessageProxy.sendMessage(40120105, -1);
		}
		
		// Both stopping paths end here: the audio callback started on status 0 is stopped and the
		// record manager is reset, so the next recording starts from state 0.
		ChatRoomRequest.stopAudioCallback();
		RoomRecordManager.getInstance().reset();
		return true;
	}
	
	public static boolean pauseRecordScreen() {
		// Pauses both the screen recorder and the type 3 room recording with no state check, and
		// always returns true.
		RecordManager.getInstance().pauseRecord();
		RoomRecordManager.getInstance().pauseRecording(3);
		return true;
	}
	
	public static boolean resumeRecordScreen() {
		// Resumes both recorders the same way, with no state check, and always returns true.
		RecordManager.getInstance().resumeRecord();
		RoomRecordManager.getInstance().resumeRecording(3);
		return true;
	}

	public static int parseColorSafe(String chatColor) {
		try {
			// An empty string gives 0 without parsing; null or an unparsable string makes
			// parseColor throw, which the catch turns into 0 as well, so callers cannot tell a
			// failure from a transparent color.
			return ("".equals(chatColor) ? 0 : Color.parseColor(chatColor));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void setPraiseIcon(ImageView likeCountIcon, RoomInfo2 roomInfo) {
		if (likeCountIcon == null || roomInfo == null) {
			return;
		}

		// The view is made visible first so that one hidden by an earlier unknown mode shows
		// again.
		likeCountIcon.setVisibility(View.VISIBLE);
		// Seat mode codes come in groups 1-3, 101-103, 201-203, 301-303 and 401-403, picking the
		// total, month, week, today and up-month drawables with ranks 1 to 3; any other code
		// clears and hides the view.
		switch (roomInfo.getSeatMode()) {
			case 1:
				likeCountIcon.setImageResource(R.drawable.online_room_total_praise_1);
				break;
			case 2:
				likeCountIcon.setImageResource(R.drawable.online_room_total_praise_2);
				break;
			case 3:
				likeCountIcon.setImageResource(R.drawable.online_room_total_praise_3);
				break;
			case 101:
				likeCountIcon.setImageResource(R.drawable.online_room_month_praise_1);
				break;
			case 102:
				likeCountIcon.setImageResource(R.drawable.online_room_month_praise_2);
				break;
			case 103:
				likeCountIcon.setImageResource(R.drawable.online_room_month_praise_3);
				break;
			case 201:
				likeCountIcon.setImageResource(R.drawable.online_room_week_praise_1);
				break;
			case 202:
				likeCountIcon.setImageResource(R.drawable.online_room_week_praise_2);
				break;
			case 203:
				likeCountIcon.setImageResource(R.drawable.online_room_week_praise_3);
				break;
			case 301:
				likeCountIcon.setImageResource(R.drawable.online_room_today_praise_1);
				break;
			case 302:
				likeCountIcon.setImageResource(R.drawable.online_room_today_praise_2);
				break;
			case 303:
				likeCountIcon.setImageResource(R.drawable.online_room_today_praise_3);
				break;
			case 401:
				likeCountIcon.setImageResource(R.drawable.online_room_up_month_praise_1);
				break;
			case 402:
				likeCountIcon.setImageResource(R.drawable.online_room_up_month_praise_2);
				break;
			case 403:
				likeCountIcon.setImageResource(R.drawable.online_room_up_month_praise_3);
				break;
			default:
				likeCountIcon.setImageDrawable(null);
				likeCountIcon.setVisibility(View.GONE);
				break;
		}
	}

	public static void setWealthIcon(ImageView wealthIcon, RoomInfo2 roomInfo) {
		if (wealthIcon == null || roomInfo == null) {
			return;
		}

		// Uses the same code groups as setPraiseIcon but reads the owner level, and also clears
		// and hides the view on an unknown code.
		wealthIcon.setVisibility(View.VISIBLE);
		switch (roomInfo.getOwnerLevel()) {
			case 1:
				wealthIcon.setImageResource(R.drawable.online_room_total_wealth_1);
				break;
			case 2:
				wealthIcon.setImageResource(R.drawable.online_room_total_wealth_2);
				break;
			case 3:
				wealthIcon.setImageResource(R.drawable.online_room_total_wealth_3);
				break;
			case 101:
				wealthIcon.setImageResource(R.drawable.online_room_month_wealth_1);
				break;
			case 102:
				wealthIcon.setImageResource(R.drawable.online_room_month_wealth_2);
				break;
			case 103:
				wealthIcon.setImageResource(R.drawable.online_room_month_wealth_3);
				break;
			case 201:
				wealthIcon.setImageResource(R.drawable.online_room_week_wealth_1);
				break;
			case 202:
				wealthIcon.setImageResource(R.drawable.online_room_week_wealth_2);
				break;
			case 203:
				wealthIcon.setImageResource(R.drawable.online_room_week_wealth_3);
				break;
			case 301:
				wealthIcon.setImageResource(R.drawable.online_room_today_wealth_1);
				break;
			case 302:
				wealthIcon.setImageResource(R.drawable.online_room_today_wealth_2);
				break;
			case 303:
				wealthIcon.setImageResource(R.drawable.online_room_today_wealth_3);
				break;
			case 401:
				wealthIcon.setImageResource(R.drawable.online_room_up_month_wealth_1);
				break;
			case 402:
				wealthIcon.setImageResource(R.drawable.online_room_up_month_wealth_2);
				break;
			case 403:
				wealthIcon.setImageResource(R.drawable.online_room_up_month_wealth_3);
				break;
			default:
				wealthIcon.setImageDrawable(null);
				wealthIcon.setVisibility(View.GONE);
				break;
		}
	}

	public static void setLikeIcon(ImageView likeIcon, RoomInfo2 roomInfo) {
		if (likeIcon == null || roomInfo == null) {
			return;
		}

		// Same code groups as setPraiseIcon, but an unknown code only clears the image and leaves
		// visibility unchanged.
		switch (roomInfo.getSeatMode()) {
			case 1:
				likeIcon.setImageResource(R.drawable.chat_room_like_count_1);
				break;
			case 2:
				likeIcon.setImageResource(R.drawable.chat_room_like_count_2);
				break;
			case 3:
				likeIcon.setImageResource(R.drawable.chat_room_like_count_3);
				break;
			case 101:
				likeIcon.setImageResource(R.drawable.chat_room_like_month_1);
				break;
			case 102:
				likeIcon.setImageResource(R.drawable.chat_room_like_month_2);
				break;
			case 103:
				likeIcon.setImageResource(R.drawable.chat_room_like_month_3);
				break;
			case 201:
				likeIcon.setImageResource(R.drawable.chat_room_like_week_1);
				break;
			case 202:
				likeIcon.setImageResource(R.drawable.chat_room_like_week_2);
				break;
			case 203:
				likeIcon.setImageResource(R.drawable.chat_room_like_week_3);
				break;
			case 301:
				likeIcon.setImageResource(R.drawable.chat_room_like_today_1);
				break;
			case 302:
				likeIcon.setImageResource(R.drawable.chat_room_like_today_2);
				break;
			case 303:
				likeIcon.setImageResource(R.drawable.chat_room_like_today_3);
				break;
			case 401:
				likeIcon.setImageResource(R.drawable.chat_room_like_up_month_1);
				break;
			case 402:
				likeIcon.setImageResource(R.drawable.chat_room_like_up_month_2);
				break;
			case 403:
				likeIcon.setImageResource(R.drawable.chat_room_like_up_month_3);
				break;
			default:
				likeIcon.setImageDrawable(null);
				break;
		}
	}

	public static void setWealthCountIcon(ImageView wealthView, RoomInfo2 roomInfo) {
		if (wealthView == null || roomInfo == null) {
			return;
		}

		// Same code groups applied to the owner level; as in setLikeIcon, an unknown code clears
		// the image without hiding the view.
		switch (roomInfo.getOwnerLevel()) {
			case 1:
				wealthView.setImageResource(R.drawable.chat_room_wealth_count_1);
				break;
			case 2:
				wealthView.setImageResource(R.drawable.chat_room_wealth_count_2);
				break;
			case 3:
				wealthView.setImageResource(R.drawable.chat_room_wealth_count_3);
				break;
			case 101:
				wealthView.setImageResource(R.drawable.chat_room_wealth_month_1);
				break;
			case 102:
				wealthView.setImageResource(R.drawable.chat_room_wealth_month_2);
				break;
			case 103:
				wealthView.setImageResource(R.drawable.chat_room_wealth_month_3);
				break;
			case 201:
				wealthView.setImageResource(R.drawable.chat_room_wealth_week_1);
				break;
			case 202:
				wealthView.setImageResource(R.drawable.chat_room_wealth_week_2);
				break;
			case 203:
				wealthView.setImageResource(R.drawable.chat_room_wealth_week_3);
				break;
			case 301:
				wealthView.setImageResource(R.drawable.chat_room_wealth_today_1);
				break;
			case 302:
				wealthView.setImageResource(R.drawable.chat_room_wealth_today_2);
				break;
			case 303:
				wealthView.setImageResource(R.drawable.chat_room_wealth_today_3);
				break;
			case 401:
				wealthView.setImageResource(R.drawable.chat_room_wealth_up_month_1);
				break;
			case 402:
				wealthView.setImageResource(R.drawable.chat_room_wealth_up_month_2);
				break;
			case 403:
				wealthView.setImageResource(R.drawable.chat_room_wealth_up_month_3);
				break;
			default:
				wealthView.setImageDrawable(null);
				break;
		}
	}

	public static String getAccompanyAnimFile(AccompanyApproachModel accompanyApproachModel) {
		if (accompanyApproachModel == null) {
			return "accompany_room_one_seat_anim.svga";
		}

		// Equality with the total is checked first, so a total of 0 with step 0 gives the
		// step-three file. With a total of 3, steps 0, 1, 2 and 3 give the default, one, two and
		// three files.
		int step = accompanyApproachModel.getCurStep();

		if (step == accompanyApproachModel.getTotalStep()) {
			return "accompany_room_step_three_anim.svga";
		}

		if (step < accompanyApproachModel.getTotalStep()) {
			if (step == 0) {
				return "accompany_room_default_anim.svga";
			}

			if (step == 1) {
				return "accompany_room_step_one_anim.svga";
			}

			if (step == 2) {
				return "accompany_room_step_two_anim.svga";
			}
		}

		// Steps above the total, or a step of 3 or more that is still below the total (for
		// example, step 3 of 5), give "".
		return "";
	}

	public static void playDeliveryAnim(PeerPairInfo peerPairInfo) {
		// The animation is copied from the "svga/" assets to storage only when the file is
		// missing; the copy runs on the calling thread before the dialog is posted.
		if (!StorageUtil.isExists(StoragePaths.getAccompanyRoomSvgaFile("chat_room_delivery_anim.svga"))) {
			StorageUtil.copyAsset(AppUtils.getContext().getAssets(), "svga/" + "chat_room_delivery_anim.svga", StoragePaths.getAccompanyRoomSvgaFile("chat_room_delivery_anim.svga"));
		}

		// The dialog is posted to the UI thread, so this method may be called from any thread.
		Dispatcher.runOnUiThread(() -> showDeliveryAnim("chat_room_delivery_anim.svga", peerPairInfo));
	}

	private static void showDeliveryAnim(String deliveryAnimFile, PeerPairInfo peerPairInfo) {
		// Uses the current foreground activity as the dialog's owner, not a context passed in by
		// the caller.
		SvgaPlayerDialog svgaPlayerDialog = new SvgaPlayerDialog(AppUtils.getCurrentActivity(), StoragePaths.getAccompanyRoomSvgaFile(deliveryAnimFile));
		svgaPlayerDialog.setUserIds(peerPairInfo.getPeerId1(), peerPairInfo.getPeerId2());
		svgaPlayerDialog.setCallback(new NoOpSvgaListener() {
			@Override
			public void onFinished() {
				svgaPlayerDialog.setPlaying(false);

				// Message 40120337 is sent only when the current user is in the pair and their id
				// equals the pair's state; the dialog is dismissed after that check.
				if (peerPairInfo.involvesUser(MasterManager.getMasterId()) && MasterManager.getMasterId() == peerPairInfo.getState())  {
					MessageProxy.sendMessage(40120337, peerPairInfo);
				}

				svgaPlayerDialog.dismiss();
			}
		});
		svgaPlayerDialog.show();
	}

	public static String truncateWithEllipsis(String content, int maxLength) {
		// When truncated, the result is maxLength + 3 characters long, for example "abcdef" with 4
		// gives "abcd..."; content no longer than maxLength is returned unchanged. Null content,
		// or a negative maxLength on a longer string, throws.
		return content.length() > maxLength ? content.substring(0, maxLength) + "..." : content;
	}

	public static void updateRoomSetting(int roomId, boolean selfInterrupted, Callback<Integer> callback) {
		// The request runs on the interrupt single thread, so the callback is also called on that
		// thread, not the UI thread.
		Dispatcher.runOnInterruptSingleThread(() -> updateRoomSettingAndNotify(roomId, selfInterrupted, callback));
	}

	private static void updateRoomSettingAndNotify(int roomId, boolean selfInterrupted, Callback callback) {
		ChatRoomRequest.selfInterrupted(roomId, selfInterrupted);

		if (callback != null) {
			// After the request call returns, the callback receives the room id with 0 and 0.
			callback.onCallback(roomId, 0, 0);
		}
	}

	public static void showAudioRecordError(Context context) {
		// A null context returns early, although the dialog itself is shown on the current
		// foreground activity.
		if (context == null) {
			return;
		}

		// Both buttons send the empty message Integer.MAX_VALUE; the confirm button then opens the
		// app settings, and a missing settings screen shows a toast instead of crashing.
		PermissionDialogUtil.getInstance().showConfirmDialog(AppUtils.getCurrentActivity(), R.string.room_audio_record_error_tips, (view, isDontRemind) -> {
			MessageProxy.sendEmptyMessage(Integer.MAX_VALUE);
			try {
				PermissionDialogUtil.getInstance().openAppSettings(AppUtils.getCurrentActivity());
			} catch (ActivityNotFoundException e) {
				AppUtils.showToast(R.string.chat_room_setting_activity_not_fund);
			}
		}, (view, isDontRemind)-> MessageProxy.sendEmptyMessage(Integer.MAX_VALUE));
	}

	public static int getDiceResultIcon(int result) {
		int returnResult = R.drawable.chat_room_dice_game_result_1;
		// Results 1 to 6 each pick their own face; any other value keeps the face-1 default set
		// above.
		switch (result) {
			case 1:
				returnResult = R.drawable.chat_room_dice_game_result_1;
				break;
			case 2:
				returnResult = R.drawable.chat_room_dice_game_result_2;
				break;
			case 3:
				returnResult = R.drawable.chat_room_dice_game_result_3;
				break;
			case 4:
				returnResult = R.drawable.chat_room_dice_game_result_4;
				break;
			case 5:
				returnResult = R.drawable.chat_room_dice_game_result_5;
				break;
			case 6:
				returnResult = R.drawable.chat_room_dice_game_result_6;
				break;
			default:
				break;
		}
		return returnResult;
	}

	public static int getAccompanyMozhiIcon(int id) {
		int returnResult = R.drawable.accompany_mozhi_a;
		// Ids 0, 1 and 2 pick the a, b and c drawables and id 5 picks the magic_finger_fire
		// drawable; any other id keeps the a default.
		switch (id) {
			case 0:
				returnResult = R.drawable.accompany_mozhi_a;
				break;
			case 1:
				returnResult = R.drawable.accompany_mozhi_b;
				break;
			case 2:
				returnResult = R.drawable.accompany_mozhi_c;
				break;
			case 5:
				returnResult = R.drawable.magic_finger_fire;
				break;
			default:
				break;
		}
		return returnResult;
	}
}
