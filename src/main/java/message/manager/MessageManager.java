/*
 * Drives one-to-one chat messages through sending, server results, revocation, local tips and
 * deletion, and keeps the in-memory chat lists, the message table and the session list in step.
 * Each outgoing message gets a local sms id and a seq id and is shown at once. A copy is saved
 * with state 3 on the common thread, and the message is then either sent under a ten-second
 * transaction or held until its upload reports back through updateAttachContent or
 * updateMediaAttachment. handleSendResult and the transaction callbacks settle each message to
 * state 2 or 3 and drain static maps keyed by seq id. Incoming messages enter through
 * storeMessage, which lets handleSpecialMessage absorb revokes before anything is saved, listed or
 * counted.
 */
package message.manager;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.cpp.request.Friends;
import api.cpp.request.MessageRequest;
import api.request.MomentApi;
import api.request.TaskApi;

import call.model.CallLog;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import common.prefs.UserSettings;
import common.ui.UserViewHelper;
import common.util.BadgeManager;
import common.util.LogTraceHelper;
import common.util.UserCardManager;

import database.FunctionDb;
import database.group.MessageTable;

import friend.model.FriendApply;

import java.util.List;

import message.data.AttachmentData;
import message.data.ApprenticeReadData;
import message.data.BubbleData;
import message.data.CallInfo;
import message.data.CallRecordData;
import message.data.Message2;
import message.data.OrnamentData;
import message.data.RevokeData;
import message.data.RoomUriData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.data.TipsData;
import message.data.VideoAttachmentData;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;

import message.list.ImageItem;
import message.list.SessionManager;

import message.manager.upload.AttachmentUploadManager;

import moment.model.AttachInfo;
import moment.model.MomentInfo;

import ornament.model.Ornament;

import privilege.list.PrivilegeManager;

public class MessageManager {
	/**
	 * Messages handed to the server or waiting on an upload, keyed by seq id. Upload callbacks
	 * find their message here, and entries are removed on a send result, timeout, failure or
	 * resend.
	 */
	private static final SparseArray<Message2> sendingMessages = new SparseArray<>();
	/**
	 * Original messages whose revoke was asked for while they were still sending, keyed by the
	 * original seq id. The startSendTimeout callbacks retry or fail the revoke once that send
	 * settles.
	 */
	private static final SparseArray<Message2> pendingMessages = new SparseArray<>();
	/**
	 * Revoke messages sent to the server, keyed by the revoke message's own seq id, so
	 * handleSendResult can tell a revoke result from an ordinary one.
	 */
	private static final SparseArray<Message2> revokingMessages = new SparseArray<>();
	/**
	 * Maps a seq id to the value passed as the second argument of the read report. SparseIntArray
	 * returns 0 for a missing key, so 0 means nothing is cached.
	 */
	private static final SparseIntArray smsIds = new SparseIntArray();
	private static boolean enabled = true;

	/**
	 * Empties all four maps, which drops any in-flight bookkeeping, then starts a seq id sync for
	 * the current master.
	 */
	public static void clearCache() {
		sendingMessages.clear();
		pendingMessages.clear();
		revokingMessages.clear();
		smsIds.clear();
		syncMessageSeqId();
	}

	public static boolean isEnabled() {
		return enabled;
	}

    public static void setEnabled(boolean enabled) {
        MessageManager.enabled = enabled;
    }

	/**
	 * Opens a 3-second transaction keyed by the master id and runs the sync only when that
	 * transaction is not reported as repeated. The sync reads the database, so a call made on the
	 * UI thread is moved to the common thread.
	 */
	private static void syncMessageSeqId() {
		if (!TransactionManager.newTransaction("getMessageCache_" + MasterManager.getMasterId(), null, 3 * 1000, new ClientTransaction.TransactionListener() {
			@Override
			public void onTransactionCreated(Object o, boolean b) {

			}

			@Override
			public void onTransactionCompleted(Object o, Object o1) {

			}

			@Override
			public void onTransactionTimeout(Object o) {

			}
		}).isRepeated()) {
			if (Dispatcher.isOnUiThread()) {
				AppLogger.e("updateSeqId Dispatcher.isOnUiThread");
				Dispatcher.runOnCommonThread(() -> syncSeqIdNow());
			} else {
				syncSeqIdNow();
			}
		}
	}

	/**
	 * Order matters here. Seq ids are loaded from the database first, then the one-time migration
	 * may rewrite stored seq ids, and only then is the message cache requested from the server.
	 */
	private static void syncSeqIdNow() {
		MessageUtils.syncSeqIdFromDb();
		syncMessageSeqIds();
		MessageRequest.getMsgCache(MasterManager.getMasterId());
	}

	/**
	 * Applies a server send result to the message with this seq id, where result 0 means success.
	 * Revoke messages take the first branch. Every other message is marked state 2 or 3 in both
	 * the table and the chat list, and its send transaction is then ended so the startSendTimeout
	 * callbacks run.
	 */
	public static void handleSendResult(int result, int seqId, long smsId, int leaveTime) {
		Message2 msg = ChatMessageListManager.findMessageBySeq(seqId);
		// 撤回消息
		if (revokingMessages.get(seqId) != null) {
			// revokingMessages is checked before the ordinary path, so a revoke result never
			// updates a table row by seq id and never ends a send transaction.
			if (result == 0) {
				Message2 revokeMsg = revokingMessages.get(seqId);
				int revokeType = revokeMsg.getDataOf(RevokeData.class).getRevokeType();
				// The revoke is applied only when the server leave time is at most 120 seconds
				// past the revoke type stored in RevokeData. For example, 1000 and 900 give 100
				// and succeed, while 1000 and 850 give 150 and report the overtime failure.
				if (leaveTime - revokeType <= 120) {
					revokeMsg.setSmsId(smsId);
					revokeMsg.setState(2);
					replaceRevokedMessage(revokeMsg);
					MessageProxy.sendMessage(40070024);
				} else {
					MessageProxy.sendMessage(40070024, R.string.message_revoke_overtime_failed);
				}
			} else {
				MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
			}
			// The entry is removed whatever the outcome, so a later result for the same seq id
			// falls through to the ordinary path.
			revokingMessages.remove(seqId);
		} else {
			if (result == 0) {
				// A cached value means a read report is owed for this message. It is sent with the
				// server sms id and then removed, so the report goes out once.
				if (smsIds.get(seqId) != 0) {
					TaskApi.reportApprenticeMessageRead(smsId, smsIds.get(seqId), 0);
					smsIds.delete(seqId);
				}
				// The row is updated by seq id because it was saved under that seq id before the
				// server sms id was known.
				ContentValues values = new ContentValues();
				values.put("seq_id", seqId);
				values.put("sms_id", smsId);
				values.put("leave_dt", leaveTime);
				values.put("state", 2);
				// When the table is not available, only the in-memory message is updated.
				MessageTable dataTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
				if (dataTable != null) {
					Log.i("TableMessage", "update: " + values.toString());
					dataTable.updateBySeqId(seqId, values);
				}
				if (msg != null) {
					msg.setSmsId(smsId);
					msg.setLeaveTime(leaveTime);
					msg.setState(2);
				}
			} else {
				// Result 1020063 adds a stranger tip and result 1040006 adds a text tip. Both
				// still go on to mark the message state 3.
				if (result == 1020063) {
					insertStrangerTip(seqId);
				}
				if (result == 1040006 && msg != null) { //是否在对方的黑名单中
					insertTextTip(msg, AppUtils.getContext().getString(R.string.message_in_black_list_send_tips));
				}
				ContentValues values = new ContentValues();
				values.put("leave_dt", leaveTime);
				values.put("state", 3);
				MessageTable dataTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
				if (dataTable != null) {
					dataTable.updateBySeqId(seqId, values);
				}
				if (msg != null) {
					msg.setState(3);
				}
			}
			// Ends the transaction opened by startSendTimeout, with success only for result 0;
			// this also stops its ten-second timeout.
			endSendTransaction(result, seqId);
		}
	}

	/**
	 * 插入系统Tips
	 */
	private static void insertStrangerTip(int seqId) {
		// No tip is added when no loaded chat list holds a message with this seq id.
		Message2 message = ChatMessageListManager.findMessageBySeq(seqId);
		if (message == null) {
			return;
		}
		// The tip gets a fresh local sms id and seq id. Its leave and reach times are one second
		// after the failed message, so it sorts just after it.
		Message2 tipsMsg = new Message2();
		tipsMsg.setSmsId(MessageUtils.nextLocalSeqId());
		tipsMsg.setSeqId(MessageUtils.generateSeqId());
		tipsMsg.setDescription(message.getDescription());
		tipsMsg.setMediaType(8);
		tipsMsg.setUserId(message.getUserId());
		tipsMsg.setIoType(0);
		tipsMsg.setState(3);
		tipsMsg.setLeaveTime(message.getLeaveTime() + 1);
		tipsMsg.setReachTime(message.getReachTime() + 1);

		TipsBoardData board = new TipsBoardData();
		board.setTipsType(4);
		board.setTipsTitle(AppUtils.getContext().getString(R.string.message_stranger_msg_new_tip));
		board.setTipsContent(AppUtils.getContext().getString(R.string.friends_add_friend));
		// setTipsCount receives a color here, the highlight color resolved from resources.
		board.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
		tipsMsg.addData(board);
		ChatMessageListManager.addMessage(message.getUserId(), tipsMsg);
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tipsMsg);
		MessageProxy.sendEmptyMessage(40070022);
	}

	/**
	 * Adds a type-9 tips-board tip with the given text after the message, in both its chat list
	 * and the table. Only the leave time is offset by one second; the reach time is left unset.
	 */
	private static void insertTextTip(Message2 message, String tip) {
		if (message == null) {
			return;
		}
		Message2 tipsMsg = new Message2();
		tipsMsg.setSmsId(MessageUtils.nextLocalSeqId());
		tipsMsg.setSeqId(MessageUtils.generateSeqId());
		tipsMsg.setMediaType(8);
		tipsMsg.setUserId(message.getUserId());
		tipsMsg.setIoType(0);
		tipsMsg.setState(3);
		tipsMsg.setLeaveTime(message.getLeaveTime() + 1);
		AppLogger.i("MessageManger", message.getLeaveTime() + "===" + (tipsMsg.getLeaveTime() + 1));

		TipsBoardData board = new TipsBoardData();
		board.setTipsType(9);
		board.setTipsTitle(tip);
		tipsMsg.addData(board);
		ChatMessageListManager.addMessage(tipsMsg.getUserId(), tipsMsg);
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tipsMsg);
		MessageProxy.sendEmptyMessage(40070022);
	}

	/**
	 * Puts the strangeness tip at the head of the user's chat list unless the first message
	 * already is one, so repeated calls add it only once. The tip is prepended to the in-memory
	 * list and never saved to the table.
	 */
	public static void insertStrangenessTip(int userId) {
		List<Message2> messages = ChatMessageListManager.getMessages(userId);
		if (messages != null && !messages.isEmpty() && isStrangenessTip(messages.get(0))) {
		    return;
        }
		Message2 tipsMsg = new Message2();
		tipsMsg.setSmsId(MessageUtils.nextLocalSeqId());
		tipsMsg.setSeqId(MessageUtils.generateSeqId());
		tipsMsg.setMediaType(8);
		tipsMsg.setUserId(userId);
		tipsMsg.setIoType(0);
		tipsMsg.setState(3);
		// Timestamps are in whole seconds, matching the leave times used throughout this class.
		tipsMsg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));

		TipsBoardData board = new TipsBoardData();
		board.setTipsType(9);
		board.setTipsTitle(AppUtils.getContext().getString(R.string.message_strangeness_send_msg_tips));
		tipsMsg.addData(board);
		ChatMessageListManager.prependMessage(userId, tipsMsg);
		MessageProxy.sendEmptyMessage(40070022);
	}

	/**
	 * Recognises the tip by media type 8 plus a title equal to the current localized string, so
	 * matching is by exact title text.
	 */
	public static boolean isStrangenessTip(Message2 message) {
	    if (message == null) {
	        return false;
        }
        if (message.getMediaType() == 8) {
            TipsBoardData data = message.getDataOf(TipsBoardData.class);
            if (data != null) {
                return AppUtils.getContext().getString(R.string.message_strangeness_send_msg_tips).equals(data.getTipsTitle());
            }
        }
        return false;
    }

	/**
	 * 存储收到的消息
	 */
	public static void storeMessage(Message2 msg) {
		// A true result, which only a revoke produces, stops here. The revoke is neither saved as
		// an ordinary message nor counted as unread.
		if (handleSpecialMessage(msg)) {
			return;
		}
		// The message is saved first, then listed, then counted, then surfaced in the session
		// list.
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(msg);
		ChatMessageListManager.addMessage(msg.getUserId(), msg);
		updateUnreadCount(msg);
		SessionManager.onMessageReceived(msg);
	}

	/**
	 * Increments the unread count that RoomUIManager keeps for the sender. Users 10000, 10001 and
	 * 10002 and media type 17 are not counted. A stored count of 0 restarts from the session
	 * item's count, so an item showing 3 gives 4, and with no item the count becomes 1.
	 */
	private static void updateUnreadCount(Message2 message) {
		if (message.getUserId() == 10002 ||
				message.getUserId() == 10000 ||
				message.getUserId() == 10001 ||
				message.getMediaType() == 17) {
			return;
		}
		int unreadCount = RoomUIManager.getKeyValue(message.getUserId());
		if (unreadCount == 0) {
			ImageItem item = SessionManager.getMessageItem(message.getUserId());
			if (item != null) {
				unreadCount = item.getCount() + 1;
			} else {
				unreadCount++;
			}
		} else {
			unreadCount++;
		}

		RoomUIManager.putKeyValue(message.getUserId(), unreadCount);
		RoomInfo2 curRoom = ChatRoomManager.getRoomInfo();
		if (curRoom != null) {
			// This is only logged while a chat room is open.
			LogTraceHelper.logChatRoomFriendMsg(1, curRoom.getRoomId());
		}
		MessageProxy.sendMessage(40720003, message.getUserId());
	}

	/**
	 * Returns true only for revoke messages, which must not be stored normally. For user 10002,
	 * while the protocol tip setting is on, a tip is inserted one second before the message so it
	 * sorts above it. The setting is cleared first so the tip appears once, and the message itself
	 * is still stored.
	 */
	private static boolean handleSpecialMessage(Message2 msg) {
		// The sender's user card is requested for every message passing through here, including
		// locally built tips.
		UserCardManager.requestCard(msg.getUserId(), null);
		if (msg.getUserId() == 10002
				&& UserSettings.isOfficialUserProtocolTips()) {
			UserSettings.setOfficialUserProtocolTips(false);
			Message2 tipsMsg = new Message2();
			tipsMsg.setSmsId(MessageUtils.nextLocalSeqId());
			tipsMsg.setSeqId(MessageUtils.generateSeqId());
			tipsMsg.setUserId(msg.getUserId());
			tipsMsg.setMediaType(8);
			tipsMsg.setState(4);
			tipsMsg.setLeaveTime(msg.getLeaveTime() - 1);
			tipsMsg.setReachTime(msg.getReachTime() - 1);

			TipsBoardData board = new TipsBoardData();
			board.setTipsTitle(AppUtils.getContext().getString(R.string.official_user_protocol_tips));
			board.setTipsContent(AppUtils.getContext().getString(R.string.official_user_protocol_tips_highlight));
			board.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
			board.setTipsType(3);
			tipsMsg.addData(board);
			ChatMessageListManager.addMessage(tipsMsg.getUserId(), tipsMsg);
			DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tipsMsg);
			MessageProxy.sendEmptyMessage(40070022);
			return false;
		}
		// 撤回消息
		if (msg.getMediaType() == 17 && msg.hasData(RevokeData.class)) {
			RevokeData revokeData = msg.getDataOf(RevokeData.class);
			if (msg.getLeaveTime() - revokeData.getRevokeType() <= 120) {
				msg.setState(4);
				replaceRevokedMessage(msg);
			}
			return true;
		}
		return false;
	}

	/**
	 * Swaps the revoked original for the revoke message in the table, the session list and the
	 * chat list. If the original's row has state 0, the session unread count is zeroed. The revoke
	 * message takes the revoke type as its leave time, and it becomes the session preview only
	 * when the original was the preview or there is no preview.
	 */
	private static void replaceRevokedMessage(Message2 message) {
		RevokeData revokeData = message.getDataOf(RevokeData.class);
		long revokeId = revokeData.getRevokeMsgId();
		// The state is read before deleteBySmsId runs, because the row no longer exists
		// afterwards.
		int state = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).getStateBySmsId(revokeId);
		if (state == 0) {
			ImageItem item = SessionManager.getMessageItem(message.getUserId());
			if (item != null) {
				item.setCount(0);
				MessageProxy.sendEmptyMessage(40000025);
			}
		}
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).deleteBySmsId(revokeId);
		message.setLeaveTime(revokeData.getRevokeType());
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(message);
		ImageItem item = SessionManager.getMessageItem(message.getUserId());
		if (item == null || item.getMessage() == null || item.getMessage().getSmsId() == revokeId) {
			SessionManager.onMessageReceived(message);
		}
		ChatMessageListManager.replaceMessage(message.getUserId(), revokeId, message);
		// The badge is refreshed because the unread count may have just changed.
		BadgeManager.refreshFlagsBadge();
	}

	/**
	 * Only outgoing messages can be revoked. A message in state 2 must be at most 120 seconds old,
	 * so one sent at 1000 and revoked at 1130 is refused. A message still in sendingMessages is
	 * parked in pendingMessages and revoked once its send completes, and any other state is
	 * ignored.
	 */
	public static void revokeMessage(Message2 message) {
		if (message.getIoType() == 0) {
			if (message.getState() == 2) {
				int duration = (int) (System.currentTimeMillis() / 1000L) - message.getLeaveTime();
				if (duration > 120) {
					AppUtils.showToast(R.string.message_revoke_overtime_failed);
					return;
				}
				MessageProxy.sendMessage(40070023);
				Message2 revokeMsg = new Message2();
				revokeMsg.setSmsId(MessageUtils.nextLocalSeqId());
				revokeMsg.setSeqId(MessageUtils.generateSeqId());
				revokeMsg.setUserId(message.getUserId());
				revokeMsg.setUserName(message.getUserName());
				revokeMsg.setMediaType(17);
				revokeMsg.setIoType(0);
				revokeMsg.setState(1);
				revokeMsg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
				// RevokeData carries the original's sms id and leave time, which handleSendResult
				// later uses to replace the original.
				revokeMsg.addData(new RevokeData(message.getSmsId(), message.getLeaveTime()));
				revokeMsg.addData(new TipsBoardData(10));
				// The revoke is registered before sending, so handleSendResult can match the
				// result by this seq id.
				revokingMessages.put(revokeMsg.getSeqId(), revokeMsg);
				// The revoke is sent directly, without the chat list, table or send timeout of
				// sendMessageInternal, so it appears only after handleSendResult accepts it.
				sendMessageWithUserHonor(message.getUserId(), revokeMsg, 0);
			} else {
				if (isSending(message.getSeqId())) {
					MessageProxy.sendMessage(40070023);
					pendingMessages.put(message.getSeqId(), message);
				}
			}
		}
	}

	/**
	 * Any bubble data is dropped first, so sendMessageInternal can attach the current one when the
	 * privilege type is not 1.
	 */
	public static void sendMessageWithFlag(int userId, Message2 msg) {
		msg.removeDataOfClass(BubbleData.class);
		sendMessage(userId, msg);
	}

	/**
	 * Gives the message a fresh local sms id and seq id before the common send path, so callers
	 * need not set either.
	 */
	public static void sendMessage(int userId, Message2 msg) {
		long smsId = MessageUtils.nextLocalSeqId();
		msg.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		msg.setSeqId(seqId);
		sendMessageInternal(userId, msg, false);
	}

	// 只发送在线消息 
	public static void sendMessageIfConnected(int userId, Message2 msg) {
		// Unlike sendMessage, this returns silently when offline and sends straight to the server.
		// The message is not added to the chat list, saved, tracked in sendingMessages or given a
		// timeout.
		boolean isOnline = NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline();
		if (!isOnline) {
			return;
		}
		long smsId = MessageUtils.nextLocalSeqId();
		msg.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		msg.setSeqId(seqId);
		msg.setUserId(userId);
		msg.setIoType(0);
		msg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
		if (PrivilegeManager.getCurrentType() != 1 && !msg.hasData(BubbleData.class)) {
			msg.addData(new BubbleData(PrivilegeManager.getCurrentType()));
		}
		sendMessageWithUserHonor(userId, msg, 0);
	}

	/**
	 * Resends a failed message under a new seq id. The old seq id is dropped from sendingMessages
	 * and the table row is re-keyed on the common thread, so later results and uploads match the
	 * new id. Passing isSystem as true makes sendMessageInternal remove the old list entry before
	 * adding the message again.
	 */
	public static void resendMessage(Message2 msg) {
		int oldSeqId = msg.getSeqId();
		removeSendingMessage(oldSeqId);

		msg.setSeqId(MessageUtils.generateSeqId());
		ContentValues values = new ContentValues();
		values.put("seq_id", msg.getSeqId());
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).updateBySeqId(oldSeqId, values);
			}
		});
		cacheSendingMessage(msg);
		sendMessageInternal(msg.getUserId(), msg, true);
	}

	/**
	 * Sends a link card of media type 25 that carries the title both in ShareLinkData and in a
	 * TextData.
	 */
	public static void sendCardMessage(int userId, String linkTitle, String linkDescription, String linkUrl) {
		Message2 message = new Message2();
		message.setMediaType(25);
		message.setMsgType(0);
		ShareLinkData shareLinkData = new ShareLinkData();
		shareLinkData.setLinkTitle(linkTitle);
		shareLinkData.setLinkDescription(linkDescription);
		shareLinkData.setLinkUrl(linkUrl);
		message.addData(shareLinkData);
		message.addData(new TextData(linkTitle));

		long smsId = MessageUtils.nextLocalSeqId();
		message.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		message.setSeqId(seqId);
		sendMessageInternal(userId, message, false);
	}

	/**
	 * Shares a moment as media type 16. Content longer than 20 characters is cut to its first 19,
	 * so 25 characters become 19 while exactly 20 are kept. The cover is the base URL of the first
	 * attachment, or empty when there are none.
	 */
	public static void sendMomentMessage(int userId, MomentInfo momentInfo) {
		if (momentInfo == null) {
			return;
		}
		Message2 message = new Message2();
		message.setMediaType(16);
		message.setMsgType(0);
		ShareMomentData momentData = new ShareMomentData();
		momentData.setUserId(momentInfo.getUserId());
		momentData.setMomentTitle(momentInfo.getMomentId());
		momentData.setMomentCount(momentInfo.getType());
		String content = momentInfo.getContent();
		if (content.length() > 20) {
			content = content.substring(0, 19);
		}
		momentData.setMomentLink(content);
		List<AttachInfo> attachInfoList = momentInfo.getAttachList().getAttachments();
		if (attachInfoList != null && !attachInfoList.isEmpty()) {
			momentData.setMomentCover(MomentApi.getAttachBaseUrl(attachInfoList.get(0)));
		} else {
			momentData.setMomentCover("");
		}
		message.addData(momentData);
		long smsId = MessageUtils.nextLocalSeqId();
		message.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		message.setSeqId(seqId);
		sendMessageInternal(userId, message, false);
	}

	/**
	 * Builds a media type 19 message with room data of type 2 and sends it straight to the server,
	 * bypassing the chat list, the table and the timeout.
	 */
	public static void sendInteractionMessage(int cId, int userId) {
		Message2 msg = new Message2();
		msg.setMediaType(19);
		msg.setMsgType(0);
		msg.setUserId(userId);

		RoomUriData roomUriData = new RoomUriData();
		roomUriData.setRoomId(cId);
		roomUriData.setRoomType(2);
		roomUriData.setRoomOwnerId(0L);
		roomUriData.setRoomPopularity(0);
		msg.addData(roomUriData);

		long smsId = MessageUtils.nextLocalSeqId();
		msg.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		msg.setSeqId(seqId);
		sendMessageWithUserHonor(msg.getUserId(), msg, 0);
	}

	/**
	 * Looks up the master's honor data and sends inside the lookup callback with its wealth,
	 * online minutes, charm and gender. Arguments pass through unchanged: callers here give the
	 * peer user id as flag, and 0 or a header id as toUserId.
	 */
	public static void sendMessageWithUserHonor(int flag, Message2 msg, int toUserId) {
		UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (UserCard card, UserHonor honor) -> reportSentMessage(flag, msg, toUserId, card, honor), false);
	}

	private static void reportSentMessage(int flag, Message2 msg, int toUserId, UserCard card, UserHonor honor) {
		MessageRequest.sendMsg(flag, msg, toUserId, honor.getWealth(), honor.getOnlineMinutes(), honor.getCharm(), honor.getGender());
	}

	/**
	 * Does the same as sendInteractionMessage, but with media type 23 and room type 3.
	 */
	public static void sendReactionMessage(int cId, int userId) {
		Message2 msg = new Message2();
		msg.setMediaType(23);
		msg.setMsgType(0);
		msg.setUserId(userId);

		RoomUriData roomUriData = new RoomUriData();
		roomUriData.setRoomId(cId);
		roomUriData.setRoomType(3);
		roomUriData.setRoomOwnerId(0L);
		roomUriData.setRoomPopularity(0);
		msg.addData(roomUriData);

		long smsId = MessageUtils.nextLocalSeqId();
		msg.setSmsId(smsId);
		int seqId = MessageUtils.generateSeqId();
		msg.setSeqId(seqId);
		sendMessageWithUserHonor(msg.getUserId(), msg, 0);
	}

	/**
	 * Shared send path. The message is shown at once with state 1 when online or 3 when offline,
	 * while a copy saved on the common thread has state 3, so the row reads as failed until
	 * handleSendResult or a transaction callback updates it. Online messages enter
	 * sendingMessages; those with a ready attachment start the send timeout, which performs the
	 * send, and others start an upload whose callback resumes it.
	 */
	private static void sendMessageInternal(int userId, Message2 msg, boolean isSystem) {
		boolean isOnline = NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline();
		msg.setState(isOnline ? 1 : 3);
		msg.setUserId(userId);
		msg.setIoType(0);
		msg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
		// Bubble data for the current privilege is added unless the type is 1 or the message
		// already carries one.
		if (PrivilegeManager.getCurrentType() != 1 && !msg.hasData(BubbleData.class)) {
			msg.addData(new BubbleData(PrivilegeManager.getCurrentType()));
		}
		// On a resend the existing list entry is removed first, so the message is not listed
		// twice.
		if (isSystem) {
			ChatMessageListManager.removeMessage(msg.getUserId(), msg);
		}
		ChatMessageListManager.addMessage(msg.getUserId(), msg);
		SessionManager.onMessageReceived(msg);

		// A copy is saved, so the state 3 written to the table does not change the displayed
		// message.
		Message2 tempMessage = new Message2(msg, false);
		tempMessage.setState(3);
		// Listeners are notified on the common thread after the save, whether the message was
		// sent, queued for upload or left offline.
		Dispatcher.runOnCommonThread(() -> {
			DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tempMessage);
			boolean handleSendMsg = false;
			if (isOnline) {
				AppLogger.e("innerSendMessage SeqId: " + msg.getSeqId());
				// The message is registered before any upload starts, so the upload callback can
				// find it by seq id.
				sendingMessages.put(msg.getSeqId(), msg);
				AttachmentData data = msg.getDataOf(AttachmentData.class);
				if (data == null || !TextUtils.isEmpty(data.getWebPath())) {
					handleSendMsg = true;
				} else if (data instanceof VideoAttachmentData) {
					VideoAttachmentData videoData = (VideoAttachmentData) data;
					if (!TextUtils.isEmpty(videoData.getWebPath()) && !TextUtils.isEmpty(videoData.getVideoFileName())
							&& !TextUtils.isEmpty(videoData.getVideoWebPath())) {
						handleSendMsg = true;
					} else {
						// State 5 holds while the upload runs; the upload callback sets state 1
						// before sending.
						msg.setState(5);
						AttachmentUploadManager.startVideoUpload(msg.getSeqId(), msg, 4);
					}
				} else if (data instanceof VoiceExtraData) {
					VoiceExtraData voiceDat = (VoiceExtraData) data;
					if (TextUtils.isEmpty(voiceDat.getWebPath())) {
						msg.setState(5);
						AttachmentUploadManager.startMessageFileUpload(msg.getSeqId(), msg);
					} else {
						handleSendMsg = true;
					}
				} else if (TextUtils.isEmpty(data.getWebPath())) {
					// An empty web path with a type2 of 1 on a first send leaves the message
					// pending, waiting for its upload. On a resend, or for any other type2, its
					// upload starts right away.
					if (isSystem || data.getAttachmentType() != 1) {
						msg.setState(5);
						if (data.getAttachmentType() == 6) {
							AttachmentUploadManager.startVideoUpload(msg.getSeqId(), msg, 4);
						} else if (data.getAttachmentType() == 9) {
							AttachmentUploadManager.startMessageFileUpload(msg.getSeqId(), msg);
						} else {
							AttachmentUploadManager.startUpload(msg.getSeqId(), msg, 4);
						}
					}
				} else {
					handleSendMsg = true;
				}
			}
			// Messages whose attachment is not ready are not sent here, because the upload
			// callbacks call startSendTimeout themselves.
			if (handleSendMsg) {
				startSendTimeout(msg.getSeqId(), msg);
			}
			MessageProxy.sendMessage(40070001, msg.getUserId());
			MessageProxy.sendMessage(40120346, msg.getUserId());
		});
	}

    /**
     * Upload callback for an attachment. An empty result or the literal "null" fails the message;
     * otherwise the web path is stored, the message is saved, set to state 1 and sent through
     * startSendTimeout. It does nothing when the seq id is no longer in sendingMessages, such as
     * after a timeout or a resend.
     */
    public static void updateAttachContent(int seqId, String conetent) {
        AppLogger.e("realSendAttachMessage seqId: " + seqId);
        final Message2 msg = sendingMessages.get(seqId);
        if (msg != null) {
            if (!TextUtils.isEmpty(conetent) && !conetent.equals("null")) {
                AttachmentData data = msg.getDataOf(AttachmentData.class);
                if (data != null) {
                    data.setWebPath(conetent);
                }
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(msg);
                        msg.setState(1);
                        startSendTimeout(msg.getSeqId(), msg);
                    }
                });
            } else {
                // On failure, the listed copy is marked failed, the session is refreshed, and any
                // send transaction for this seq id is ended as unsuccessful.
                removeFailedMessage(msg);
                SessionManager.onMessageReceived(msg);
                endSendTransaction(-1, seqId);
            }
        }
    }

	/**
	 * Video upload callback. The web path, video web path and file name must all be non-empty and
	 * not "null" before the message is sent, and progress is recorded on both the success and the
	 * failure path.
	 */
	public static void updateMediaAttachment(int seqId, String webPath, String videoWebPath, String videoFileName, int process) {
		AppLogger.e("realSendAttachMessage seqId: " + seqId);
		final Message2 msg = sendingMessages.get(seqId);
		if (msg != null) {
			VideoAttachmentData data = msg.getDataOf(VideoAttachmentData.class);
			if (!TextUtils.isEmpty(webPath) && !"null".equals(webPath) && !TextUtils.isEmpty(videoWebPath) && !"null".equals(videoWebPath)
					&& !TextUtils.isEmpty(videoFileName) && !"null".equals(videoFileName)) {
				if (data != null) {
					data.setUploadProgress(process);
					data.setWebPath(webPath);
					data.setVideoWebPath(videoWebPath);
					data.setVideoFileName(videoFileName);
				}
				Dispatcher.runOnCommonThread(new Runnable() {
					@Override
					public void run() {
						MessageTable dataTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
						if (dataTable != null) {
							dataTable.saveMessage(msg);
						}
						msg.setState(1);
						startSendTimeout(msg.getSeqId(), msg);
					}
				});
			} else {
				if (data != null) {
					data.setUploadProgress(process);
				}
				removeFailedMessage(msg);
				SessionManager.onMessageReceived(msg);
				endSendTransaction(-1, seqId);
			}
		}
	}

	/**
	 * Voice upload callback keyed by local file path. It finds the in-flight message whose
	 * VoiceExtraData has this path, copies in the speech-to-text result when there is one and the
	 * message has TextData, then continues as updateAttachContent. The first match wins.
	 */
	public static void completeVoiceMessage(String path, String conetent, String voiceToText) {
		Message2 msg = null;
		synchronized (sendingMessages) {
			Message2 message;
			for (int i = 0; i < sendingMessages.size(); i++) {
				message = sendingMessages.valueAt(i);
				VoiceExtraData data = message.getDataOf(VoiceExtraData.class);
				// getLocalPath is dereferenced, so every VoiceExtraData in flight is expected to
				// hold a local path.
				if (data != null && data.getLocalPath().equals(path)) {
					TextData textData = message.getDataOf(TextData.class);
					if (textData != null && !TextUtils.isEmpty(voiceToText)) {
						textData.setText(voiceToText);
					}
					msg = message;
					break;
				}
			}
		}
		AppLogger.e("realSendVoiceMessage");
		if (msg != null) {
			updateAttachContent(msg.getSeqId(), conetent);
		}
	}

	/**
	 * Marks the chat list copy of a message failed and drops it from sendingMessages. When no chat
	 * list is loaded for the user, one is created just for the lookup and released afterwards.
	 */
	public static void removeFailedMessage(Message2 message) {
		ChatMessageList session = ChatMessageListManager.get(message.getUserId());
		removeSendingMessage(message.getSeqId());
		if (session != null) {
			Message2 receive = session.getMessageBySeq(message.getSeqId());
			if (receive != null) {
				removeSendingMessage(message.getSeqId());
				receive.setState(3);
				MessageProxy.sendMessage(40070001, receive.getUserId());
			}
		} else {
			ChatMessageList newSession = ChatMessageListManager.create(message.getUserId());
			if (newSession != null) {
				Message2 receive = newSession.getMessageBySeq(message.getSeqId());
				if (receive != null) {
					removeSendingMessage(message.getSeqId());
					receive.setState(3);
					MessageProxy.sendMessage(40070001, receive.getUserId());
				}
			}
			ChatMessageListManager.release(message.getUserId(), false);
		}
	}

	/**
	 * Failure callback for a voice attachment found by local path. The message leaves
	 * sendingMessages and is set to state 3, and its listed copy is found by sms id first, falling
	 * back to seq id.
	 */
	public static void updateCustomMessageState(String path) {
		Message2 msg = null;
		synchronized (sendingMessages) {
			for (int i = 0; i < sendingMessages.size(); i++) {
				Message2 message = sendingMessages.valueAt(i);
				VoiceAttachmentData data = message.getDataOf(VoiceAttachmentData.class);
				if (data != null && data.getLocalPath().equals(path)) {
					msg = message;
					break;
				}
			}
		}
		if (msg != null) {
			removeSendingMessage(msg.getSeqId());
			msg.setState(3);
			ChatMessageList session = ChatMessageListManager.get(msg.getUserId());
			if (session != null) {
				Message2 receive = session.getMessageById(msg.getSmsId());
				if (receive == null) {
					receive = session.getMessageBySeq(msg.getSeqId());
				}
				if (receive != null) {
					receive.setState(3);
				}
			}
			MessageProxy.sendMessage(40070001, msg.getUserId());
			SessionManager.onMessageReceived(msg);
		}
	}

	/**
	 * Does the same as updateCustomMessageState, but matches on VoiceExtraData instead.
	 */
	public static void updateVoiceMessageState(String path) {
		Message2 msg = null;
		synchronized (sendingMessages) {
			for (int i = 0; i < sendingMessages.size(); i++) {
				Message2 message = sendingMessages.valueAt(i);
				VoiceExtraData data = message.getDataOf(VoiceExtraData.class);
				if (data != null && data.getLocalPath().equals(path)) {
					msg = message;
					break;
				}
			}
		}

		if (msg != null) {
			removeSendingMessage(msg.getSeqId());
			msg.setState(3);
			ChatMessageList session = ChatMessageListManager.get(msg.getUserId());
			if (session != null) {
				Message2 receive = session.getMessageById(msg.getSmsId());
				if (receive == null) {
					receive = session.getMessageBySeq(msg.getSeqId());
				}
				if (receive != null) {
					receive.setState(3);
				}
			}
			MessageProxy.sendMessage(40070001, msg.getUserId());
			SessionManager.onMessageReceived(msg);
		}
	}

	/**
	 * True while the seq id is in sendingMessages, which covers both pending uploads and sends
	 * awaiting a result.
	 */
	public static boolean isSending(int seqId) {
		return sendingMessages.get(seqId) != null;
	}

	/**
	 * True when any in-flight message belongs to this user, whatever its type.
	 */
	public static boolean hasMessageOfType(int userId) {
		for (int i = 0; i < sendingMessages.size(); i++) {
			Message2 msg = sendingMessages.valueAt(i);
			if (msg != null && msg.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers a message as in flight; resendMessage calls this before sending again.
	 */
	public static void cacheSendingMessage(Message2 message) {
		sendingMessages.put(message.getSeqId(), message);
	}

	/**
	 * Opens a ten-second transaction keyed by seq id and sends the message only when the
	 * transaction is not reported as repeated. On timeout the message fails, and on completion its
	 * state follows the boolean result. In both cases a revoke parked in pendingMessages is
	 * retried on success or reported as failed.
	 */
	private static void startSendTimeout(int seqId, Message2 msg) {
		AppLogger.i("startSendTimeOut");
		String key = MessageUtils.sendMessageKey(seqId);
		if (!TransactionManager.newTransaction(key, null, 10 * 1000, new ClientTransaction.SimpleTransactionListener() {
			@Override
			public void onTransactionTimeout(Object o) {
				AppLogger.i("onTransactionTimeout key:" + o);
				// 消息发送超时
				Message2 receive = ChatMessageListManager.findMessageBySeq(seqId);
				if (receive == null) {
					receive = msg;
				}
				if (receive != null) {
					receive.setState(3);
					SessionManager.onMessageReceived(receive);
					MessageProxy.sendMessage(40070001, receive.getUserId());
				}
				removeSendingMessage(seqId);
				Message2 revokeMsg = pendingMessages.get(seqId);
				if (revokeMsg != null) {
					pendingMessages.remove(seqId);
					MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
				}
			}

			@Override
			public void onTransactionCompleted(Object key1, Object data) {
				// The data is the boolean passed by endSendTransaction: true gives state 2 and
				// false gives state 3.
				int state = (boolean) data ? 2 : 3;
				AppLogger.e("onTransactionCompleted key: " + key1 + " state:" + state);
				Message2 receive = ChatMessageListManager.findMessageBySeq(seqId);
				if (receive == null) {
					receive = msg;
				}
				if (receive != null) {
					receive.setState(state);
					SessionManager.onMessageReceived(receive);
					MessageProxy.sendMessage(40070001, receive.getUserId());
				}
				removeSendingMessage(seqId);
				Message2 revokeMsg = pendingMessages.get(seqId);
				if (revokeMsg != null) {
					pendingMessages.remove(seqId);
					if (state == 2) {
						// The parked message goes through revokeMessage again, including its state
						// and 120-second checks.
						revokeMessage(revokeMsg);
					} else {
						MessageProxy.sendMessage(40070024, R.string.message_revoke_send_failed);
					}
				}
			}
		}).isRepeated()) {
			// A new header id is generated for each send attempt.
			int flag = HeaderUtils.generateHeaderId();
			sendMessageWithUserHonor(msg.getUserId(), msg, flag);
		}
	}

	/**
	 * 删除待发送消息
	 */
	private static void removeSendingMessage(int seqId) {
		AppLogger.e("message.manager.MessageManager::removeSendingMsg seqId = " + seqId);
		sendingMessages.remove(seqId);
	}

	/**
	 * 发送语音，视频通话记录消息
	 */
	public static void sendCallMessage(CallLog log) {
		Message2 message = new Message2();
		// The peer id, user name and leave time come from the log's logType, number and rank.
		// Direction 2 makes the message outgoing (io type 0), and any other value makes it
		// incoming.
		int userId = log.getLogType();
		ChatMessageList session = ChatMessageListManager.get(userId);
		message.setSmsId(MessageUtils.nextLocalSeqId());
		message.setUserId(userId);
		message.setUserName(log.getNumber());
		message.setSeqId(MessageUtils.generateSeqId());
		message.setState(2);
		message.setMediaType(24);
		message.setLeaveTime(log.getRank());
		if (log.getDirection() == 2) {
			message.setIoType(0);
		} else {
			message.setIoType(1);
		}
		message.addData(new CallRecordData(log));
		// The message is added to the chat list only when one is returned; the table and session
		// list are updated either way.
		if (session != null) {
			session.addMessage(message);
		}
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(message);
		SessionManager.onMessageReceived(message);
		MessageProxy.sendMessage(40070001, message.getUserId());
	}

	public static void sendPeerMessage(CallInfo callInfo) {
		// Records a finished call with the other party, chosen by whether the master was the
		// caller. The message is outgoing when the master called, and its leave time comes from
		// the call info's flag.
		Message2 message = new Message2();
		int userId;
		if (callInfo.getCallerId() == MasterManager.getMasterId()) {
			userId = callInfo.getReceiverId();
		} else {
			userId = callInfo.getCallerId();
		}
		message.setSmsId(MessageUtils.nextLocalSeqId());
		int seqId = MessageUtils.generateSeqId();
		message.setSeqId(seqId);
		message.setUserId(userId);
		message.setUserName(UserCardManager.getUserName(userId));
		message.setState(2);
		message.setMediaType(24);
		message.setLeaveTime(callInfo.getFlag());
		if (callInfo.getCallerId() == MasterManager.getMasterId()) {
			message.setIoType(0);
		} else {
			message.setIoType(1);
		}
		message.addData(new CallRecordData(callInfo));
		ChatMessageList session = ChatMessageListManager.getIfExists(userId);
		// 如果存在就直接更新到会话中
		if (session != null) {
			session.addMessage(message);
		}
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(message);
		// 更新消息session
		SessionManager.onMessageReceived(message);
		MessageProxy.sendMessage(40070001, message.getUserId());
	}

	/**
	 * Delegates to the friend apply request with a true flag and type 5; no chat message is
	 * created here.
	 */
	public static void sendSystemNotice(int toUserId, String content) {
		Friends.dealFriendApply(toUserId, content, true, 5);
	}

	public static void insertFriendApplyTip(FriendApply apply) {
		// Adds an incoming type-17 friend apply tip with state 4, stamped with the current time
		// for both leave and reach.
		Message2 tipsMsg = new Message2();
		tipsMsg.setSmsId(MessageUtils.nextLocalSeqId());
		tipsMsg.setSeqId(MessageUtils.generateSeqId());
		tipsMsg.setMediaType(8);
		tipsMsg.setUserId(apply.getUserId());
		tipsMsg.setIoType(1);
		tipsMsg.setState(4);
		tipsMsg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
		tipsMsg.setReachTime((int) (System.currentTimeMillis() / 1000L));

		TipsBoardData board = new TipsBoardData();
		board.setTipsType(17);
		board.setTipsTitle(AppUtils.getContext().getString(R.string.message_friend_apply));
		board.setTipsContent(AppUtils.getContext().getString(R.string.friend_apply_pass));
		board.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
		tipsMsg.addData(board);
		ChatMessageListManager.addMessage(apply.getUserId(), tipsMsg);
		DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).saveMessage(tipsMsg);
		MessageProxy.sendEmptyMessage(40070022);
	}

	/**
	 * Formats seconds as mm:ss, with an hours field only when it is non-zero. Minutes and seconds
	 * are zero-padded but hours are not, so 65 gives "01:05" and 3725 gives "1:02:05".
	 */
	public static String formatDuration(int duration) {
		int hh = duration / 3600;
		int mm = duration % 3600 / 60;
		int ss = duration % 3600 % 60;
		StringBuilder sb = new StringBuilder();
		if (hh != 0) {
			sb.append(hh).append(":");
		}
		if (mm < 10) {
			sb.append("0").append(mm).append(":");
		} else {
			sb.append(mm).append(":");
		}
		if (ss < 10) {
			sb.append("0").append(ss);
		} else {
			sb.append(ss);
		}

		return sb.toString();
	}

	private static void endSendTransaction(int result, int seqId) {
		// Only result 0 counts as success, and this boolean becomes the data seen in
		// onTransactionCompleted.
		boolean sendSuccessful = result == 0;
		TransactionManager.endTransaction(MessageUtils.sendMessageKey(seqId), sendSuccessful);
	}

	/**
	 * Removes the message from the chat list at once, then deletes the row by sms id and refreshes
	 * the session item on the common thread.
	 */
	public static void deleteMessage(final Message2 msg) {
		ChatMessageListManager.removeMessage(msg.getUserId(), msg);
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).deleteBySmsId(msg.getSmsId());
				SessionManager.refreshItem(msg.getUserId());
			}
		});
	}

	public static void deleteMessages(int userId) {
		// Deletes all of the user's rows and then clears the chat list, both on the common thread.
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).deleteByUserId(userId);
				ChatMessageListManager.clearMessages(userId);
			}
		});
	}

	/**
	 * The clearing is moved off the UI thread; from any other thread it runs inline.
	 */
	public static void clearChatHistory(int userId) {
		Runnable insertTask = () -> clearChatHistoryInternal(userId);
		if (Dispatcher.isOnUiThread()) {
			Dispatcher.runOnCommonThread(insertTask);
		} else {
			insertTask.run();
		}
	}

	private static void clearChatHistoryInternal(int userId) {
		// Updates the user's row states in the table and clears the session item; messages in the
		// chat list are left as they are.
		MessageTable dataTable = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class);
		if (dataTable != null) {
			dataTable.updateStatesByUser(userId);
		}
		SessionManager.clearMessageItem(userId);
	}

	public static void markMessageRead(final long smsId) {
		// When the message is found, it is set to state 4 only if it is incoming and not already
		// 4. When no loaded list holds the sms id, the table row is still updated.
		Message2 msg = ChatMessageListManager.findMessageById(smsId);
		if (msg == null || msg.getIoType() == 1 && msg.getState() != 4) {
			if (msg != null) {
				msg.setState(4);
			}
			Dispatcher.runOnCommonThread(new Runnable() {
				@Override
				public void run() {
					DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).updateStateForSmsId(smsId);
				}
			});
		}
	}

	public static List<Message2> getMessagesByPeer(int userId) {
		// Reads from the table rather than from the chat list.
		return DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadMediaType2Or27Messages(userId);
	}

	public static void syncMessageSeqIds() {
		// One-time migration gated by a setting. Every stored message gets a newly generated seq
		// id, written back by sms id, and then the setting is cleared so the migration does not
		// run again.
		boolean isNotUpdate = UserSettings.isNotUpdateMessageSeqIdV800();
		if (isNotUpdate) {
			List<Message2> list = DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).loadAllMessages();
			AppLogger.e("updateMessageSeqIdIfNeed true message count = " + list.size());
			for (Message2 message : list) {
				message.setSeqId(MessageUtils.generateSeqId());
				ContentValues values = new ContentValues();
				values.put("seq_id", message.getSeqId());
				DatabaseManager
						.getDataTable(FunctionDb.class, MessageTable.class)
						.updateBySmsId(message.getSmsId(), values);
			}
			UserSettings.setNotUpdateMessageSeqIdV800(false);
		}
	}

	public static void markVoiceListened(Message2 message) {
		// Only a read count of exactly 1 is reset to 0, saved and reported with flag 1, so each
		// message is reported once.
		Dispatcher.runOnCommonThread(() -> markVoiceListenedInternal(message));
	}

	private static void markVoiceListenedInternal(Message2 message) {
		ApprenticeReadData readData = message.getDataOf(ApprenticeReadData.class);
		if (readData != null && readData.getReadCount() == 1) {
			readData.setReadCount(0);
			DatabaseManager.getDataTable(FunctionDb.class, MessageTable.class).updateMessageData(message);
			TaskApi.reportApprenticeMessageRead(message.getSmsId(), message.getUserId(), 1);
		}
	}

	public static void cacheSmsId(int seqId, int smsId) {
		// Consumed by handleSendResult on a successful send for this seq id; a later put for the
		// same seq id overwrites the earlier value.
		smsIds.put(seqId, smsId);
	}

	public static void sendLocalMessage(int userId, String content) {
		// Builds a local tip and stores it like a received message, so it is saved, counted as
		// unread and shown in the session list before listeners are notified.
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				Message2 message = buildLocalMessage(userId, content);
				storeMessage(message);
				MessageProxy.sendMessage(40070001, message.getUserId());
			}
		});
	}

	public static void sendLocalTip(int userId, String content) {
		// Like sendLocalMessage, but the tip is only added to the chat list, with no table save,
		// unread count or session update.
		Dispatcher.runOnCommonThread(new Runnable() {
			@Override
			public void run() {
				Message2 message = buildLocalMessage(userId, content);
				if (!handleSpecialMessage(message)) {
					ChatMessageListManager.addMessage(message.getUserId(), message);
				}
				MessageProxy.sendMessage(40070001, message.getUserId());
			}
		});
	}

	private static Message2 buildLocalMessage(int userId, String content) {
		// Builds a type-11 tips-board tip with msg type 102 and the current time. The state is set
		// only when the user's chat list exists, and then to 4 for this media type; otherwise it
		// keeps Message2's default.
		Message2 message = new Message2();
		int seqId = MessageUtils.generateSeqId();
		int leaveTime = DateUtil.getNowTime();
		message.setMsgType(102);
		message.setSmsId(MessageUtils.nextLocalSeqId());
		message.setSeqId(seqId);
		message.setUserId(userId);
		message.setUserName(UserCardManager.getUserName(userId));
		message.setLeaveTime(leaveTime);
		message.setMediaType(8);

		TipsBoardData data = new TipsBoardData();
		data.setTipsTitle(content);
		data.setTipsType(11);
		message.addData(data);
		if (ChatMessageListManager.exists(message.getUserId())) {
			if (message.getMediaType() == 1
					|| message.getMediaType() == 31) {
				message.setState(6);
			} else {
				message.setState(4);
			}
		}
		return message;
	}

	public static void sendOrnamentMessage(Ornament ornament, int userId) {
		// Sends an ornament as media type 26 through sendMessage, with the original price cast to
		// int.
		Message2 message = new Message2();
		message.setIoType(0);
		OrnamentData ornamentData = new OrnamentData(ornament.getOrnamentType(), ornament.getOrnamentId(), (int) ornament.getOriginalPrice());
		message.addData(ornamentData);
		message.setMsgType(0);
		message.setMediaType(26);
		sendMessage(userId, message);
	}

	/**
	 * 发送场景动画消息
	 */
	public static void sendSceneAnimationMessage(int userId, int ioType, int tipsAction, int tipsId) {
		// Records a scene animation locally as media type 1203 and stores it like a received
		// message, sending nothing to the server. Outgoing ones get state 4. Incoming ones get
		// state 0, raised to 4 when the user's chat list exists, and their title uses the peer's
		// name.
		Message2 message = new Message2();
		int seqId = MessageUtils.generateSeqId();
		int leaveTime = (int) (System.currentTimeMillis() / 1000L);
		message.setSmsId(MessageUtils.nextLocalSeqId());
		message.setSeqId(seqId);
		message.setUserId(userId);
		message.setUserName(UserCardManager.getUserName(userId));
		message.setLeaveTime(leaveTime);
		message.setMsgType(0);
		message.setMediaType(1203);
		message.setIoType(ioType);

		TipsBoardData tipsBoardData = new TipsBoardData();
		if (ioType == 0) {
			message.setState(4);
			tipsBoardData.setTipsTitle("我双击使用了场景动画");
		} else {
			tipsBoardData.setTipsTitle(message.getUserName() + "双击使用了场景动画");
			message.setState(0);
			if (ChatMessageListManager.exists(userId)) {
				message.setState(4);
			}
		}
		message.addData(tipsBoardData);
		TipsData tipsData = new TipsData();
		tipsData.setTipsId(tipsId);
		tipsData.setTipsAction(tipsAction);
		message.addData(tipsData);
		storeMessage(message);
		MessageProxy.sendMessage(40070001, message.getUserId());
	}
}
