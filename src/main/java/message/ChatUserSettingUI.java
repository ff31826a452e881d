/*
 * Shows a settings page for one chat partner, whose id arrives in the start extra, and lets the
 * user open their profile, change the chat background, clear the conversation, report them, or add
 * them to or remove them from the blacklist. onInitView finds the views and wires the clicks, and
 * onInitData fills them from the friend cache, falling back to synced data and a fetched user
 * card. handleMessage updates the blacklist label, refreshes the name or closes the page as
 * registered message ids arrive. Blacklist and clear actions go through confirmation dialogs whose
 * OK buttons send the requests, and the blacklist results come back through handleMessage.
 */
package message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.Friends;

import chatroom.core.manager.ChatRoomHelper;

import call.callcontrol.CallManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.image.AvatarOrnamentHelper;
import common.util.LogTraceHelper;
import common.util.UserDataSync;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.AccuseUI;
import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import login.LoginDialogUI;

import message.list.SessionManager;

/**
 * 与该用户的聊天的设置
 */
public class ChatUserSettingUI extends BaseActivity implements View.OnClickListener {

	/**
	 * Puts the id under the same extra key that onInitData reads; that extra is the only way the
	 * page learns whose settings it shows.
	 */
	public static void start(Context context, int userId) {
		Intent intent = new Intent(context, ChatUserSettingUI.class);
		intent.putExtra("chat_user_setting_user_id", userId);
		context.startActivity(intent);
	}

	private int userId;
	private RelativeLayout changeBgLayout;
	private RecyclingImageView avatarView;
	private TextView userNameView;
	private TextView userIdView;
	private TextView addBlackView;
	/**
	 * Message ids registered in onCreate; an id must be listed here for its case in handleMessage
	 * to be reached.
	 */
	private int[] messages = new int[]{
			40060005,
			40060006,
			40500003,
			40060004,
			40060011};

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
			// result of adding to the blacklist
			case 40060005:
				// An arg1 of 0 counts as success, so the label flips to offer removal; any other
				// value keeps the old label and only shows a poor-network toast.
				if (msg.arg1 == 0) {
					addBlackView.setText(getString(R.string.profile_friend_menu_remove_blacklist));
					showToast(R.string.friends_toast_add_blacklist_success);
				} else {
					showToast(R.string.common_network_poor);
				}
				break;
			// result of removing from the blacklist
			case 40060006:
				if (msg.arg1 == 0) {
					addBlackView.setText(getString(R.string.chat_user_setting_add_black));
					showToast(R.string.friends_toast_del_blacklist_success);
				} else {
					showToast(R.string.blacklist_del_failed);
				}
				break;
			// Refreshes only when arg2 carries this page's user, so updates about other users are
			// ignored.
			case 40060004:
				if (msg.arg1 == 0 && msg.arg2 == userId) refreshUserName();
				break;
			case 40060011:
				if (msg.arg1 == 0) refreshUserName();
				break;
			// Any message with this id closes the page, whatever its arguments.
			case 40500003:
				finish();
				break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_new_chat_setting);
		registerMessages(messages);
	}

	@Override
	protected void onInitView() {
		super.onInitView();
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.chat_user_setting);
		avatarView = (RecyclingImageView) findViewById(R.id.chat_setting_avatar);
		userNameView = (TextView) findViewById(R.id.chat_setting_username);
		userIdView = (TextView) findViewById(R.id.chat_setting_userid);
		addBlackView = (TextView) findViewById(R.id.chat_setting_add_black_view);
		changeBgLayout = (RelativeLayout) findViewById(R.id.chat_setting_change_bg);
		changeBgLayout.setOnClickListener(this);
		findViewById(R.id.chat_setting_profile).setOnClickListener(this);
		findViewById(R.id.chat_setting_clear_msg).setOnClickListener(this);
		findViewById(R.id.chat_setting_add_black).setOnClickListener(this);
		findViewById(R.id.chat_setting_report).setOnClickListener(this);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// A missing extra gives 0, which is then used as the user id for every lookup below.
		userId = getIntent().getIntExtra("chat_user_setting_user_id", 0);
		AvatarOrnamentHelper.loadAvatar(userId, avatarView, ChatRoomHelper.getAvatarOptions());
		Friend friend = FriendManager2.getFriend(userId);
		// A cached friend with a non-empty name wins; otherwise the synced name is shown at once
		// and replaced when the user card arrives, so something is shown while the card is
		// fetched.
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(),
					friend.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
		} else {
			userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(),
					UserDataSync.getUserName(userId), ParseIOSEmoji.EmojiType.SMALL));
			ChatRoomHelper.fetchUserCard(userId, new ChatRoomHelper.UserCardCallback() {
				@Override
				public void onCardLoaded(UserCard card) {
					userNameView.setText(ParseIOSEmoji.getContainFaceString(ChatUserSettingUI.this.getContext(),
							card.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
				}
			});
		}
		// The label is joined directly to the raw number, e.g. user 12345 shows the label text
		// followed by 12345.
		userIdView.setText(getString(R.string.profile_torvedor_id) + userId);
		// The background option is offered only to normal friends; for everyone else the row is
		// removed from the layout.
		if (!FriendManager2.isNormalFriend(userId)) {
			changeBgLayout.setVisibility(View.GONE);
		}

		// Uses the same check as the blacklist click in onClick, so the label and the dialog it
		// opens agree.
		if (FriendManager2.isSpecialFriend(userId)) {
			addBlackView.setText(getString(R.string.profile_friend_menu_remove_blacklist));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.chat_setting_change_bg:
				ChatBackgroundUI.start(this, userId);
				break;
			case R.id.chat_setting_profile:
				FriendHomeUI.start(this, userId, 0, Intent.FLAG_ACTIVITY_NEW_TASK, ChatUserSettingUI.class.getSimpleName());
				break;
			case R.id.chat_setting_clear_msg:
				showClearMessagesDialog();
				break;
			case R.id.chat_setting_add_black:
				if (FriendManager2.isSpecialFriend(userId)) {
					showRemoveBlacklistDialog(this, userId);
				} else {
					showAddBlacklistDialog(this, userId);
				}
				break;
			case R.id.chat_setting_report:
				LogTraceHelper.logTraceTemp(42);
				AccuseUI.startReport(this, userId);
				break;
		}
	}

	private void showAddBlacklistDialog(final Context context, final int accusedUserId) {
		// A master id of 0 sends the user to the login dialog instead of the confirmation.
		if (MasterManager.getMaster().getUserId() == 0) {
			LoginDialogUI.start(context);
		} else {
			// Blocked only while a call with this same user is active; a call with anyone else
			// does not stop it.
			if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUserId() == accusedUserId) {
				((BaseActivity) context).showToast(R.string.common_toast_calling_not_operate);
			} else {
				new AlertDialogEx.Builder(context)
						.setTitle(R.string.common_prompt)
						.setMessage(R.string.friends_tip_confirm_add_blacklist)
						.setNegativeButton(R.string.common_cancel, null)
						.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Network is checked when OK is pressed, not when the dialog
								// opens; the request's outcome is shown by the 40060005 case of
								// handleMessage.
								if (NetworkHelper.isAvailable(context)) {
									Friends.addBlackList(accusedUserId);
								} else
									((BaseActivity) context).showToast(R.string.common_network_unavailable);
							}
						}).create().show();
			}
		}
	}

	/**
	 * Unlike adding, removal has no login or active-call check before the dialog is shown.
	 */
	private void showRemoveBlacklistDialog(final Context context, final int accusedUserId) {
		new AlertDialogEx.Builder(context)
				.setTitle(R.string.common_prompt)
				.setMessage(R.string.friends_tip_confirm_del_blacklist)
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkHelper.isAvailable(context)) {
							Friends.deleteBlackList(accusedUserId);
						} else
							((BaseActivity) context).showToast(R.string.common_network_unavailable);
					}
				}).create().show();
	}

	private void showClearMessagesDialog() {
		new AlertDialogEx.Builder(getContext())
				.setTitle(R.string.common_prompt)
				.setMessage(R.string.chat_user_setting_cleat_all_msg)
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing needs no network check, unlike the blacklist dialogs,
								// and the local session is cleared before 40070001 is sent with
								// the user id.
								SessionManager.clearSession(userId);
								MessageProxy.sendMessage(40070001, userId);
							}
						}).create().show();
	}

	/**
	 * Repeats the name fallback of onInitData but never fetches a user card, so a user missing
	 * from the friend cache keeps the synced name.
	 */
	private void refreshUserName() {
		Friend friend = FriendManager2.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(),
					friend.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
		} else
			userNameView.setText(ParseIOSEmoji.getContainFaceString(getContext(),
					UserDataSync.getUserName(userId), ParseIOSEmoji.EmojiType.SMALL));
	}
}
