/*
 * Builds, posts and cancels the app's status-bar notifications for calls, match-game calls, rooms,
 * group chats, gifts, friend requests, missed calls, chat messages and moments. Each public show
 * method picks a target activity and wraps it in a PendingIntent. It then builds the notification,
 * mostly with the platform builder on API 26 and up (after registering its channel) and the compat
 * builder below. Finally it clears any earlier entry under its fixed integer id and posts the new
 * one. Message-style notifications get sound and vibration from applySoundAndVibrate, which
 * combines ringer mode, user settings and quiet hours. The two call notifications share
 * talkingNotification so the duration updaters can repost it.
 */
package common.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import booter.Router;

import call.CallLogUI;
import call.CallUI;
import call.callcontrol.CallManager;
import call.matchgame.MatchGameCallUI;
import call.matchgame.controller.MatchGameCallManager;
import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.RoomNotifyUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.musicroom.MusicRoomFrameworkUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ImageUtil;

import common.image.AvatarOrnamentHelper;
import common.prefs.UserSettings;

import friend.NewFriendUI;
import friend.manager.FriendManager2;

import gift.MyGiftUI;

import group.GroupChatUI;

import home.FrameworkUI;

import java.util.Locale;

import message.ChatUI;
import message.OfficialChatUI;
import message.SystemChatUI;
import message.data.RingData;
import message.list.FriendNoticeItem;
import message.list.ImageItem;
import message.list.MessageListItem;
import message.list.SessionManager;
import message.list.TextItem;

import moment.ui.MomentDetailsNewUI;

import setting.util.SettingsStore;

/**
 * 通知管理
 */
public class NotificationHelper {
	/**
	 * Holds the last notification built by showTalkingCallNotification or
	 * showMatchGameCallNotification. updateTalkingDuration edits its content view and reposts it,
	 * so one of those must have run before a duration update has any effect. Null until then.
	 */
	private static Notification talkingNotification;
	/**
	 * Read by cancelCachedNotification: id 12 is cancelled only while this is non-null, and the
	 * field is reset to null afterwards.
	 */
	private static Notification cachedNotification;
	/**
	 * Fetched by createNotificationChannel on first use and then reused. The other helpers look
	 * the service up afresh on each call.
	 */
	private static NotificationManager notificationManager;

	/**
	 * Posts under the given id, replacing any notification already shown with that id. Exceptions
	 * from notify are printed and swallowed, so a failed post leaves the caller running with
	 * nothing shown.
	 */
	private static void postNotification(int id, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			notificationManager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the notification with this id and has no effect if none is showing. Unlike
	 * postNotification, errors here are not caught.
	 */
	private static void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * 取消所有的Notification
	 */
	public static void cancelAllNotifications() {
		// Clears every notification this app has posted, including ids 10 and 14, which
		// cancelAllTypedNotifications leaves out.
		NotificationManager notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * 通知栏显示电话呼入通知
	 */
	public static void showIncomingCallNotification() {
		// Incoming-call notification under id 1. It opens CallUI with UIType 3 and StartType 1.
		// Request code 1 is the same one the in-call notification uses, so with
		// FLAG_UPDATE_CURRENT a matching existing PendingIntent is reused and only its extras are
		// replaced.
		PendingIntent pendingIntent = null;
		Notification notification = null;
		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, CallUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("PPCallUI.UIType", 3);
		intent.putExtra("PPCallUI.StartType", 1);
		pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// On API 26 and up the channel must be registered before a Notification.Builder can use
		// its id. Low importance keeps this channel from playing sound.
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "0x001";
			String channelName = "通话相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setTicker(context.getText(R.string.notification_incoming_call));
			bu.setContentTitle(context.getText(R.string.notification_notify));
			bu.setContentText(context.getText(R.string.call_new_call));
			bu.setContentIntent(pendingIntent);
			notification = bu.build();
		} else {
			// Channels do not exist below API 26, so the compat builder is created without one.
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setTicker(context.getText(R.string.notification_incoming_call));
			bu.setContentTitle(context.getText(R.string.notification_notify));
			bu.setContentText(context.getText(R.string.call_new_call));
			bu.setContentIntent(pendingIntent);

			notification = bu.build();
		}

		// Clears any current id-1 entry, such as an in-call notification, so the incoming one
		// takes its place.
		cancelCallNotification();

		postNotification(1, notification);
	}

	/**
	 * 更新通话计时
	 */
	public static void updateCallDuration(final String duration) {
		// Ordinary calls live under id 1. Both call types go through updateTalkingDuration.
		updateTalkingDuration(1, duration);
	}

	/**
	 * 通话中通知栏
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showTalkingCallNotification(int uiType, int userId, String name, String duration, boolean showTicker) {
		// Builds the ongoing in-call notification under id 1, using a custom layout that holds the
		// peer's name, the duration and an avatar. The content intent reopens CallUI with the
		// given uiType, and CLEAR_TOP brings an existing CallUI to the top by finishing activities
		// above it. The result is stored in talkingNotification so updateCallDuration can refresh
		// it.
		PendingIntent contentIntent = null;
		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, CallUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PPCallUI.UIType", uiType);
		intent.putExtra("PPCallUI.StartType", 1);
		contentIntent = PendingIntent.getActivity(context, 1, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		// RemoteViews describes the layout by package name and resource id, so it changes only
		// through setter calls like the ones below.
		RemoteViews remoteView = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_calling);
		remoteView.setTextViewText(R.id.call_notification_name, name);
		remoteView.setTextViewText(R.id.call_talking_duration, duration);
		// When AvatarOrnamentHelper returns no drawable for userId, a bundled default picture is
		// decoded instead. Either bitmap passes through ImageUtil.getRoundedBitmap before going
		// into the layout.
		BitmapDrawable drawable = AvatarOrnamentHelper.getAvatarDrawable(userId);
		Bitmap res = drawable != null ? drawable.getBitmap() : BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), R.drawable.icon_notification_call_default);
		remoteView.setImageViewBitmap(R.id.call_notification_avatar, ImageUtil.getRoundedBitmap(res, 0.0F, 0));

		// KitKat and later get the transparent small icon; earlier versions get the regular one.
		int iconLevel = VersionHelper.hasKitKat() ? R.drawable.notification_transparent_icon : R.drawable.notification_icon;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "0x001";
			String channelName = "通话相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

			// The duration text is hidden on API 26 and up because updateTalkingDuration does not
			// refresh it on those versions, so a fixed value would go stale.
			remoteView.setViewVisibility(R.id.call_talking_duration, View.GONE);
			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.call_click_return_talking));
			bu.setCustomContentView(remoteView);
			bu.setContentIntent(contentIntent);
			// Ongoing keeps the entry from being swiped away during the call. Only-alert-once
			// keeps the repeated reposts from duration updates from sounding or showing the ticker
			// again.
			bu.setOngoing(true);
			bu.setOnlyAlertOnce(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.call_notification_in_talking));
			}

			talkingNotification = bu.build();
		} else {
			// Below API 26 the duration stays visible and is refreshed through
			// updateTalkingDuration.
			remoteView.setViewVisibility(R.id.call_talking_duration, View.VISIBLE);
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context, "0x001");
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.call_click_return_talking));
			bu.setContent(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);
			bu.setOnlyAlertOnce(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.call_notification_in_talking));
			}

			talkingNotification = bu.build();
		}
		// On Jelly Bean and later the same custom layout also serves as the expanded view.
		if (VersionHelper.hasJellyBean()) {
			talkingNotification.bigContentView = remoteView;
		}

		// Replaces an incoming-call entry, or a previous in-call one, under the shared id 1.
		cancelCallNotification();
		postNotification(1, talkingNotification);
	}

	/**
	 * Match-game calls use id 6, so this reposts talkingNotification under that id.
	 */
	public static void updateMatchCallDuration(final String duration) {
		updateTalkingDuration(6, duration);
	}

	/**
	 * 更新通话计时的具体操作
	 */
	private static void updateTalkingDuration(int notificationId, String duration) {
		// Does nothing until a talking notification exists. Below API 26 the duration text in the
		// stored content view is rewritten and the notification reposted under notificationId. On
		// 26 and later the call has no effect. Whichever show method ran last owns
		// talkingNotification, so the id passed must match the one it posted: 1 for ordinary
		// calls, 6 for match-game calls.
		if (talkingNotification != null) {
			try {
				if (Build.VERSION.SDK_INT < 26) {
					talkingNotification.contentView.setTextViewText(R.id.call_talking_duration, duration);
					postNotification(notificationId, talkingNotification);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showMatchGameCallNotification(int userId, String name, String duration, boolean showTicker) {
		// Ongoing match-game call notification under id 6, reopening MatchGameCallUI for userId
		// through request code 6. The layout and version branches follow
		// showTalkingCallNotification, except that this one sets no only-alert-once flag and
		// always uses the regular small icon. The built notification also replaces
		// talkingNotification.
		PendingIntent contentIntent = null;
		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, MatchGameCallUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("userId", userId);
		contentIntent = PendingIntent.getActivity(context, 6, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews remoteView = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_calling);
		remoteView.setTextViewText(R.id.call_notification_name, name);
		remoteView.setTextViewText(R.id.call_talking_duration, duration);

		// The avatar slot depends on the match state. If a round exists and its round equals its
		// phase (e.g. round 2, phase 2), the peer's avatar or the default picture is shown.
		// Otherwise, if the peer is found, a resource picked by MatchGameDataCache from the round
		// status and the peer's role id is shown. With round 2, phase 1 and no peer found, the
		// layout's own image stays.
		MatchGameRoundInfo roundInfo = MatchGameCallManager.getCurrentRoom();
		MatchGameMember otherMember = MatchGameManager.findMatchUser(userId);
		if (roundInfo != null) {
			if (roundInfo.getRound() == roundInfo.getPhase()) {
				BitmapDrawable drawable = AvatarOrnamentHelper.getAvatarDrawable(userId);
				Bitmap res = drawable != null ? drawable.getBitmap() : BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), R.drawable.icon_notification_call_default);
				remoteView.setImageViewBitmap(R.id.call_notification_avatar, ImageUtil.getRoundedBitmap(res, 0.0F, 0));
			} else if (otherMember != null) {
				// This bitmap is set as decoded, without the rounding step used for the avatar.
				Bitmap res = BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), MatchGameDataCache.getTextNumber(MatchGameManager.getRoundStatus(), otherMember.getRoleId()));
				remoteView.setImageViewBitmap(R.id.call_notification_avatar, res);
			}
		} else if (otherMember != null) {
			Bitmap res = BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), MatchGameDataCache.getTextNumber(MatchGameManager.getRoundStatus(), otherMember.getRoleId()));
			remoteView.setImageViewBitmap(R.id.call_notification_avatar, res);
		}

		// As in the ordinary call notification, the duration is hidden on API 26 and up because it
		// is not refreshed there.
		if (Build.VERSION.SDK_INT >= 26) {
			remoteView.setViewVisibility(R.id.call_talking_duration, View.GONE);
			String channelId = "0x001";
			String channelName = "通话相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.call_click_return_talking));
			bu.setCustomContentView(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.call_notification_in_talking));
			}

			talkingNotification = bu.build();
		} else {
			remoteView.setViewVisibility(R.id.call_talking_duration, View.VISIBLE);
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.call_click_return_talking));
			bu.setContent(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.call_notification_in_talking));
			}

			talkingNotification = bu.build();
		}
		if (VersionHelper.hasJellyBean()) {
			talkingNotification.bigContentView = remoteView;
		}

		// Clears only the previous id-6 entry; an ordinary call's id-1 entry is left alone.
		cancelMatchGameNotification();
		postNotification(6, talkingNotification);
	}

	/**
	 * 通知栏显示房间消息通知
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showChatRoomNotification(RoomInfo2 roomInfo, boolean showTicker) {
		// Ongoing in-room notification under id 3. The activity comes from the current room type,
		// checked in the order normal, private, public. A room of none of these types returns
		// early and leaves any earlier id-3 entry in place.
		PendingIntent contentIntent = null;
		Context context = AppUtils.getContext();
		Intent intent;
		if (ChatRoomManager.isNormalRoom()) {
			intent = new Intent(context, RoomFrameworkUI.class);
		} else if (ChatRoomManager.isPrivateRoomType()) {
			intent = new Intent(context, MusicRoomFrameworkUI.class);
		} else if (ChatRoomManager.isPublicRoom()) {
			intent = new Intent(context, AccompanyRoomFrameworkUI.class);
		} else {
			return;
		}

		// Request code 3 is also used by the share-screen and challenge notifications. With
		// FLAG_UPDATE_CURRENT a matching earlier PendingIntent is updated rather than duplicated.
		contentIntent = PendingIntent.getActivity(context, 3, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews remoteView = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_chat_room);
		remoteView.setTextViewText(R.id.chat_room_notification_room_name, context.getString(R.string.notification_in_chat_room));
		// The bitmap comes from RoomAvatarLoader for roomInfo and fills the avatar slot of the
		// room layout.
		Bitmap res = RoomAvatarLoader.getRoomBitmap(roomInfo);
		remoteView.setImageViewBitmap(R.id.chat_room_notification_avatar, res);

		int iconLevel = VersionHelper.hasKitKat() ? R.drawable.notification_transparent_icon : R.drawable.notification_icon;

		Notification notification = null;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "0x002";
			String channelName = "房间及直播";
			// Room notifications use their own channel id "0x002", also at low importance.
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setCustomContentView(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);
			bu.setOnlyAlertOnce(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.chat_room_notification_in_chat_room));
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context, "0x002");
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setContent(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);
			bu.setOnlyAlertOnce(true);

			if (showTicker) {
				bu.setTicker(context.getString(R.string.chat_room_notification_in_chat_room));
			}

			notification = bu.build();
		}
		if (VersionHelper.hasJellyBean()) {
			notification.bigContentView = remoteView;
		}

		// Removes the previous room entry so the rebuilt one, with the current bitmap, takes id 3.
		cancelRoomNotification();
		postNotification(3, notification);
	}

	/**
	 * 通知栏显示停止分享
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showShareScreenClosedNotification() {
		// Auto-cancelling notice under id 14 that reuses the room layout with a resource string
		// and the app icon in the avatar slot, opening RoomFrameworkUI on tap.
		PendingIntent contentIntent = null;
		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, RoomFrameworkUI.class);
		contentIntent = PendingIntent.getActivity(context, 3, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews remoteView = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_chat_room);
		remoteView.setTextViewText(R.id.chat_room_notification_room_name, context.getString(R.string.chat_room_share_screen_notification_share_is_colose));
		remoteView.setImageViewResource(R.id.chat_room_notification_avatar, R.drawable.notification_icon);

		int iconLevel = VersionHelper.hasKitKat() ? R.drawable.notification_transparent_icon : R.drawable.notification_icon;

		Notification notification = null;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "0x002";
			String channelName = "房间及直播";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setCustomContentView(remoteView);
			bu.setContentIntent(contentIntent);
			// Auto-cancel removes the entry once it is tapped, unlike the ongoing room
			// notification.
			bu.setAutoCancel(true);

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setContent(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setAutoCancel(true);
			// Only the pre-26 path sets the default sound and maximum priority. On API 26 and up
			// the low-importance channel decides how it alerts.
			bu.setDefaults(Notification.DEFAULT_SOUND);
			bu.setPriority(Notification.PRIORITY_MAX);

			notification = bu.build();
		}
		if (VersionHelper.hasJellyBean()) {
			notification.bigContentView = remoteView;
		}

		// Id 14 is used only here. cancelAllTypedNotifications does not clear it;
		// cancelAllNotifications does.
		final int id = 14;
		cancelNotification(id);
		postNotification(id, notification);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showChallengeNotification(RoomInfo2 roomInfo, String challengeName, int challengeId) {
		// Ongoing challenge notice under id 11. challengeName is formatted into both the layout
		// text and the ticker, and the ticker is set on every version.
		PendingIntent contentIntent = null;
		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, RoomFrameworkUI.class);
		contentIntent = PendingIntent.getActivity(context, 3, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews remoteView = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_chat_room);

		// The resource string is a format, and challengeName fills its placeholder.
		remoteView.setTextViewText(R.id.chat_room_notification_room_name, String.format(context.getString(R.string.chat_room_challenge_notification), challengeName));
		remoteView.setImageViewResource(R.id.chat_room_notification_avatar, R.drawable.notification_icon);

		int iconLevel = VersionHelper.hasKitKat() ? R.drawable.notification_transparent_icon : R.drawable.notification_icon;

		Notification notification = null;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "0x002";
			String channelName = "房间及直播";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setCustomContentView(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);
			bu.setTicker(String.format(context.getString(R.string.chat_room_challenge_notification), challengeName));

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(iconLevel);
			bu.setContentTitle(context.getString(torvedor.base.R.string.app_name));
			bu.setContentText(context.getString(R.string.chat_room_click_return_room));
			bu.setContent(remoteView);
			bu.setContentIntent(contentIntent);
			bu.setOngoing(true);
			bu.setTicker(String.format(context.getString(R.string.chat_room_challenge_notification), challengeName));

			notification = bu.build();
		}
		if (VersionHelper.hasJellyBean()) {
			notification.bigContentView = remoteView;
		}

		// cancelChallengeNotification clears this same id 11 before the post.
		final int id = 11;
		cancelChallengeNotification();
		postNotification(id, notification);
	}

	/**
	 * 显示群聊通知
	 */
	public static void showGroupMessageNotification(int groupId, String message) {
		// A null or empty message posts nothing and leaves any earlier group entry showing.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		Context context = AppUtils.getContext();
		Intent intent;
		// In the background a tap opens the main framework at tab position 2. In the foreground it
		// goes straight to GroupChatUI for groupId.
		if (!ActivityHelper.isAppRunOnForeground(AppUtils.getContext())) {
			intent = new Intent(context, FrameworkUI.class);
			intent.putExtra("switch_tab_position", 2);
		} else {
			intent = new Intent(context, GroupChatUI.class);
			intent.putExtra("group_id", groupId);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 4, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		// The old group entry is removed first, so the new one is posted fresh under id 4 with a
		// new timestamp.
		cancelNotification(4);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x004";
			String channelName = "邀请送花相关";
			// Group, gift, friend-request and moment notifications share channel "0x004" at high
			// importance, which allows sound and heads-up display.
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);
			// Opaque green light, on for 1000 ms and off for 5000 ms, on devices that support
			// notification lights.
			bu.setLights(0xFF00FF00, 1000, 5000);

			// Sound and vibration are skipped while a call is active or while
			// ChatRoomManager.isSingleMatchBlocked() is true. Otherwise applySoundAndVibrate
			// decides from the ringer mode and the message settings.
			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);
			bu.setLights(0xFF00FF00, 1000, 5000);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.getNotification();
		}

		postNotification(4, notification);
	}

	public static void notifyGift(String name, String giftName) {
		// Gift notification under id 7. It is skipped entirely while ActivityHelper reports
		// MyGiftUI running, whether or not the app is in the foreground.
		Context context = AppUtils.getContext();
		if (ActivityHelper.isActivityRunning(context, MyGiftUI.class.getName())) {
			return;
		}

		String title = context.getString(R.string.message_notify_new_gift);
		// The resource string is a format that takes the sender name and then the gift name,
		// filled in the default locale.
		String message = String.format(Locale.getDefault(), title, name, giftName);
		Intent intent = new Intent(context, MyGiftUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP brings an existing MyGiftUI to the top instead of stacking a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 7, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		cancelNotification(7);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x004";
			String channelName = "邀请送花相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		postNotification(7, notification);
	}

	public static void showNewFriendNotification(String name) {
		// New-friend request notice under id 8, skipped while NewFriendUI is running.
		Context context = AppUtils.getContext();
		if (ActivityHelper.isActivityRunning(context, NewFriendUI.class.getName())) {
			return;
		}

		// The name is prefixed directly to the resource text; no separator is added here.
		String message = name + context.getString(R.string.message_notify_new_friend_apply);
		Intent intent = new Intent(context, NewFriendUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 8, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		cancelNotification(8);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x004";
			String channelName = "邀请送花相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		postNotification(8, notification);
	}

	public static void showNewMemberNotification(String name) {
		// Follows showNewFriendNotification, with its own text, request code 9 and id 9. Both open
		// NewFriendUI, and both are suppressed while it runs.
		Context context = AppUtils.getContext();
		if (ActivityHelper.isActivityRunning(context, NewFriendUI.class.getName())) {
			return;
		}

		String message = name + context.getString(R.string.message_notify_new_member_apply);
		Intent intent = new Intent(context, NewFriendUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 9, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		cancelNotification(9);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x004";
			String channelName = "邀请送花相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		postNotification(9, notification);
	}

	/**
	 * 显示未接电话
	 */
	public static void showMissedCallNotification() {
		// Missed-call notice under id 10, skipped while CallLogUI is running.
		Context context = AppUtils.getContext();
		if (ActivityHelper.isActivityRunning(context, CallLogUI.class.getName())) {
			return;
		}

		String message = context.getString(R.string.message_list_call_missed);
		Intent intent = new Intent(context, CallLogUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

		cancelNotification(10);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x001";
			String channelName = "通话相关";
			// Missed calls share the low-importance call channel "0x001" with the call
			// notifications.
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		postNotification(10, notification);
	}

	/**
	 * 显示新消息到通知栏
	 */
	public static void showMessageNotification(ImageItem imageItem) {
		// Chat notification under id 2 for one incoming message, with three cases by sender id.
		// 10001 opens RoomNotifyUI with the item's content. 10000 shows the item text or a generic
		// line. Any other sender shows a new-message count. Each case returns early when the app
		// is in the foreground and its matching screen is running.
		if (imageItem == null) {
			return;
		}

		Context context = AppUtils.getContext();
		Intent intent;
		CharSequence message;
		int userId = imageItem.getMessage().getUserId();
		// Uses the name FriendManager2 has for userId, falling back to the name carried in the
		// message.
		String userName = FriendManager2.getUserNameOrDefault(userId, imageItem.getMessage().getUserName());
		// 10001: 房间通知, 10000: 系统消息
		if (userId == 10001) {
			if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), RoomNotifyUI.class.getName())) {
				return;
			}
			intent = new Intent(context, RoomNotifyUI.class);
			message = imageItem.getContent();
		} else if (userId == 10000) {
			if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), SystemChatUI.class.getName())) {
				return;
			}
			// Message type 7 shows the item's own text. Any other type shows a generic "new system
			// message" string.
			if (imageItem.getMessage().getMsgType() == 7) {
				message = imageItem.getContent();
			} else {
				message = context.getText(R.string.message_notify_new_system);
			}
			if (!ActivityHelper.isAppRunOnForeground(AppUtils.getContext())) {
				intent = new Intent(context, FrameworkUI.class);
				intent.putExtra("switch_tab_position", 2);
			} else {
				intent = new Intent(context, SystemChatUI.class);
			}
		} else {
			if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), ChatUI.class.getName())) {
				return;
			}
			// Example: with 3 messages counted for this user and a resource text T, the line
			// becomes "T(3)". The name prefix below then turns it into "[name]T(3)".
			int messageCount = SessionManager.getMessageCount(userId);
			message = String.format(Locale.getDefault(), "%s(%d)", context.getText(R.string.message_notify_new_message), messageCount);
			// In the background a tap opens the framework at tab 2. In the foreground it opens
			// ChatUI for this user.
			if (!ActivityHelper.isAppRunOnForeground(AppUtils.getContext())) {
				intent = new Intent(context, FrameworkUI.class);
				intent.putExtra("switch_tab_position", 2);
			} else {
				intent = new Intent(context, ChatUI.class);
				intent.putExtra("userId", userId);
			}
		}
		// Request code 2 is shared by every chat-style notification in this class, so the newest
		// intent's extras replace the older ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);
		// System messages (10000) never get the name prefix. Room notices (10001) and ordinary
		// chats get it whenever a name is known.
		if (userId != 10000 && !TextUtils.isEmpty(userName)) {
			message = String.format(Locale.getDefault(), "[%s]%s", userName, message);
		}

		// Any earlier id-2 entry is removed here, before the posting gate below. That includes
		// entries from showOfficialChatNotification and showFriendMessageNotification.
		cancelNotification(2);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x003";
			String channelName = "聊天及官方团队";
			// Chat and official messages use channel "0x003" at high importance.
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			// Nothing alerts during a call. Otherwise alerts are allowed for friends, for any
			// sender when the stranger-apply setting is off, and for system messages. Single-match
			// blocking silences only the sound; vibration is still applied.
			if (!CallManager.isCallActive()) {
				// Logs the three inputs of the gate that follows.
				AppLogger.i("LocalNotificationManger   userId:", "==    isFriend:" + FriendManager2.isNormalFriend(userId) + "    isRemind:" + !UserSettings.isStrangerApply() + "userId == Constants.SYS_TORVEDOR_ID :  " + (userId == 10000));
				if (FriendManager2.isNormalFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) {
					boolean isRemind = UserSettings.isMsgRemind();
					applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, ChatRoomManager.isSingleMatchBlocked() ? false : isRemind, UserSettings.isMsgVibrate());
				}
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive()) {
				AppLogger.i("LocalNotificationManger   userId:", "==    isFriend:" + FriendManager2.isNormalFriend(userId) + "    isRemind:" + !UserSettings.isStrangerApply() + "userId == Constants.SYS_TORVEDOR_ID :  " + (userId == 10000));
				if (FriendManager2.isNormalFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) {
					boolean isRemind = UserSettings.isMsgRemind();
					applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, ChatRoomManager.isSingleMatchBlocked() ? false : isRemind, UserSettings.isMsgVibrate());
				}
			}

			notification = bu.build();
		}
		// The same gate decides whether anything is posted. A stranger's message while the
		// stranger-apply setting is on is not posted, and because id 2 was cancelled above, the
		// chat entry simply disappears.
		if (FriendManager2.isNormalFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) {
			postNotification(2, notification);
		}
		// Sent with false whether or not the notification was posted. cancelChatNotification sends
		// the same message id with true.
		MessageProxy.sendMessage(40070007, false);
	}

	/**
	 * True when SettingsStore.isInPeriod reports false for the configured quiet start and end. It
	 * is consulted only when quiet mode is enabled.
	 */
	private static boolean isOutsideQuietHours() {
		return !SettingsStore.isInPeriod(UserSettings.getQuietStartTime(), UserSettings.getQuietEndTime());
	}

	/**
	 * 客服消息消息通知 “消息列表”到通知栏
	 */
	public static void showOfficialChatNotification(TextItem textItem, int imcount) {
		// Official-team message notification under id 2, shared with the other chat notifications.
		// It returns early for a null item, and also whenever OfficialChatUI is running, whether
		// or not the app is in the foreground.
		if (textItem == null) {
			return;
		}

		Context context = AppUtils.getContext();
		Intent intent;
		CharSequence message;
		int userId = textItem.getMessage().getUserId();
		if (ActivityHelper.isActivityRunning(AppUtils.getContext(), OfficialChatUI.class.getName())) {
			return;
		}
		// A tap from the background goes to the framework at tab 2; from the foreground it goes to
		// OfficialChatUI.
		if (!ActivityHelper.isAppRunOnForeground(AppUtils.getContext())) {
			intent = new Intent(context, FrameworkUI.class);
			intent.putExtra("switch_tab_position", 2);
		} else {
			intent = new Intent(context, OfficialChatUI.class);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);
		String userName = AppUtils.getContext().getString(R.string.friends_torvedor_official);
		// Example: imcount 5 gives "T(5)" and then "[official name]T(5)"; the name and T both come
		// from string resources.
		message = String.format(Locale.getDefault(), "%s(%d)", context.getText(R.string.message_notify_new_message), imcount);
		message = String.format(Locale.getDefault(), "[%s]%s", userName, message);

		cancelNotification(2);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x003";
			String channelName = "聊天及官方团队";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			// Alerts only when the message carries RingData with ring equal to 1. Missing RingData
			// or any other value leaves the notification silent, and calls and single-match
			// blocking also silence it.
			RingData ringData = textItem.getMessage().getData(RingData.class);
			boolean isNotify = ringData != null && ringData.getRing() == 1;
			if (isNotify && !CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			RingData ringData = textItem.getMessage().getData(RingData.class);
			boolean isNotify = ringData != null && ringData.getRing() == 1;
			if (isNotify && !CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		// Posted unconditionally, then followed by the same message id that
		// showMessageNotification sends, with false.
		postNotification(2, notification);
		MessageProxy.sendMessage(40070007, false);
	}

	/**
	 * 最近联系人 展示好友消息状态到通知栏
	 */
	public static void showFriendMessageNotification(MessageListItem messageListItem) {
		// Recent-contact notice under id 2, dropped for a null item or while FrameworkUI is
		// running. A tap always opens FrameworkUI with no extras.
		if (messageListItem == null || ActivityHelper.isActivityRunning(AppUtils.getContext(), FrameworkUI.class.getName())) {
			return;
		}

		Context context = AppUtils.getContext();
		Intent intent = new Intent(context, FrameworkUI.class);
		CharSequence message = "";
		boolean setActivity = false;
		// For a friend notice that has notice data, extra 4 and extra 3 select two resource texts
		// filled with the notice title. Any other extra leaves the text empty, because setActivity
		// already blocks the fallback. All other items, including a friend notice without notice
		// data, use the item's own content.
		if (messageListItem instanceof FriendNoticeItem) {
			FriendNoticeItem listItem = (FriendNoticeItem) messageListItem;
			if (listItem.getFriendNotice() != null) {
				setActivity = true;
				if (listItem.getFriendNotice().getExtra() == 4) {
					message = AppUtils.getContext().getString(R.string.message_chat_friend_notice_online, listItem.getFriendNotice().getTitle());
				} else if (listItem.getFriendNotice().getExtra() == 3) {
					message = AppUtils.getContext().getString(R.string.message_chat_friend_notice_room, listItem.getFriendNotice().getTitle());
				}
			}
		}
		if (!setActivity) {
			message = messageListItem.getContent();
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);
		// Clears the previous chat entry before this compat notification takes id 2.
		cancelNotification(2);

		// Always uses the compat builder, with the chat channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The compat builder carries channel id "0x003", so on API 26 and up the channel has
			// to exist before posting. Below that the id is ignored.
			createNotificationChannel("0x003", "聊天及官方团队", NotificationManager.IMPORTANCE_HIGH);
		}
		NotificationCompat.Builder bu = new NotificationCompat.Builder(context, "0x003");
		bu.setSmallIcon(R.drawable.notification_icon);
		bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
		bu.setContentText(message);
		bu.setContentIntent(pendingIntent);
		bu.setTicker(message);
		bu.setWhen(System.currentTimeMillis());
		bu.setOngoing(false);
		bu.setAutoCancel(true);
		bu.setOnlyAlertOnce(true);

		// Uses the same alert gate as the group, gift and friend-request notifications.
		if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
			applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
		}

		postNotification(2, bu.build());
		// Reported with false, like the other chat posts.
		MessageProxy.sendMessage(40070007, false);
	}

	/**
	 * 动态详情通知
	 */
	public static void showMomentNotification(String message, int userId, String commentId) {
		// This prefers the current activity and falls back to the application context when no
		// activity exists.
		Context context = AppUtils.getCurrentActivity();
		if (context == null) {
			context = AppUtils.getContext();
		}
		// Params builds an intent carrying userId and commentId, and setClass aims it at
		// MomentDetailsNewUI. Unlike most targets here, this intent is not passed through
		// Router.wrapIntent.
		Intent intent = new MomentDetailsNewUI.Params(userId, commentId).toIntent();
		intent.setClass(context, MomentDetailsNewUI.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Moment notice under id 13, also used as the PendingIntent request code; any earlier
		// moment entry is removed first.
		cancelNotification(13);

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "0x004";
			String channelName = "邀请送花相关";
			createNotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

			Notification.Builder bu = new Notification.Builder(context, channelId);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		} else {
			NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
			bu.setSmallIcon(R.drawable.notification_icon);
			bu.setContentTitle(context.getText(torvedor.base.R.string.app_name));
			bu.setContentText(message);
			bu.setContentIntent(pendingIntent);
			bu.setTicker(message);
			bu.setWhen(System.currentTimeMillis());
			bu.setOngoing(false);
			bu.setAutoCancel(true);
			bu.setOnlyAlertOnce(true);

			if (!CallManager.isCallActive() && !ChatRoomManager.isSingleMatchBlocked()) {
				applySoundAndVibrate(bu, RingtoneManager.TYPE_NOTIFICATION, UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
			}

			notification = bu.build();
		}

		postNotification(13, notification);
	}

	/**
	 * This is to createNotificationChannel.
	 */
	public static void createNotificationChannel(String channelId, String channelName, int importance) {
		// Registers the channel with the given id, name and importance. NotificationChannel exists
		// only on API 26 and up, and every caller in this class invokes this inside such an SDK
		// check.
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

		// The manager is fetched once into the shared field and reused by later calls.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notificationManager.createNotificationChannel(channel);
	}

	public static void cancelCallNotification() {
		// Id 1 holds both the incoming-call and the in-call notification.
		cancelNotification(1);
	}

	public static void cancelMissedCallNotification() {
		cancelNotification(10);
	}

	public static void cancelTaskNotification() {
		cancelNotification(5);
	}

	public static void cancelMatchGameNotification() {
		cancelNotification(6);
	}

	public static void cancelChatNotification() {
		// Clears the id-2 chat entry and sends message 40070007 with true. This is the counterpart
		// of the false sent when chat notifications are posted.
		cancelNotification(2);
		MessageProxy.sendMessage(40070007, true);
	}

	public static void cancelRoomNotification() {
		cancelNotification(3);
	}

	public static void cancelChallengeNotification() {
		cancelNotification(11);
	}

	public static void cancelGroupNotification() {
		cancelNotification(4);
	}

	public static void cancelGiftNotification() {
		cancelNotification(7);
	}

	public static void cancelNewFriendNotification() {
		cancelNotification(8);
	}

	public static void cancelNewMemberNotification() {
		cancelNotification(9);
	}

	public static void cancelCachedNotification() {
		// Id 12 is cancelled only while cachedNotification is set. The field is cleared
		// afterwards, so a second call does nothing.
		if (cachedNotification != null) {
			cancelNotification(12);
			cachedNotification = null;
		}
	}

	public static void cancelMomentNotification() {
		cancelNotification(13);
	}

	/**
	 * 取消指定的 Notification
	 */
	public static void cancelAllTypedNotifications() {
		// Clears ids 1, 5, 6, 2, 3, 4, 7, 8, 11, 12 (only while cached) and 13 in that order. The
		// missed-call id 10 and id 14 are not included. Going through cancelChatNotification also
		// sends its true message.
		cancelCallNotification();
		cancelTaskNotification();
		cancelMatchGameNotification();
		cancelChatNotification();
		cancelRoomNotification();
		cancelGroupNotification();
		cancelGiftNotification();
		cancelNewFriendNotification();
		cancelChallengeNotification();
		cancelCachedNotification();
		cancelMomentNotification();
	}

	public static int applySoundAndVibrate(NotificationCompat.Builder builder, int streamType, boolean isWanted, boolean isVibrated) {
		// Both flags start false, so a ringer mode other than the three handled below leaves the
		// notification silent.
		boolean soundWanted = false;
		boolean vibrateWanted = false;

		AudioManager audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Normal mode follows both wishes, vibrate mode keeps only the vibration, and silent mode
		// drops both. Example: in vibrate mode with isWanted and isVibrated both true, the result
		// is vibration and no sound.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				soundWanted = isWanted;
				vibrateWanted = isVibrated;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				soundWanted = false;
				vibrateWanted = isVibrated;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				soundWanted = false;
				vibrateWanted = false;
				break;
		}

		// With quiet mode on, both flags are cleared inside the quiet period. With it off, the
		// period is ignored.
		if (UserSettings.isQuietModeEnabled()) {
			soundWanted = soundWanted && isOutsideQuietHours();
			vibrateWanted = vibrateWanted && isOutsideQuietHours();
		}

		if (soundWanted) {
			// Uses the default ringtone URI for the given RingtoneManager type; every caller here
			// passes TYPE_NOTIFICATION.
			builder.setSound(RingtoneManager.getDefaultUri(streamType));
		}

		if (vibrateWanted) {
			// The pattern alternates off and on in milliseconds, starting with a wait: 500 off,
			// 500 on, 500 off, 500 on, played once.
			long[] vibrateDuration = new long[]{500, 500, 500, 500};
			builder.setVibrate(vibrateDuration);
		}

		// Always returns 0, and callers here ignore the result.
		return 0;
	}

	public static int applySoundAndVibrate(Notification.Builder bu, int streamType, boolean isRemind, boolean isVibrate) {
		// Applies the same ringer-mode and quiet-hours rules as the compat overload, to the
		// platform Notification.Builder used on the API 26 paths.
		boolean soundWanted = false;
		boolean vibrateWanted = false;

		AudioManager audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				soundWanted = isRemind;
				vibrateWanted = isVibrate;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				soundWanted = false;
				vibrateWanted = isVibrate;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				soundWanted = false;
				vibrateWanted = false;
				break;
		}

		if (UserSettings.isQuietModeEnabled()) {
			soundWanted = soundWanted && isOutsideQuietHours();
			vibrateWanted = vibrateWanted && isOutsideQuietHours();
		}

		if (soundWanted) {
			bu.setSound(RingtoneManager.getDefaultUri(streamType));
		}

		if (vibrateWanted) {
			long[] vibrateDuration = new long[]{500, 500, 500, 500};
			bu.setVibrate(vibrateDuration);
		}

		// Like the compat overload, always returns 0.
		return 0;
	}
}
