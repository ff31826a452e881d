/*
 * Keeps a reference-counted cache of per-group message managers keyed by group id, and routes
 * group chat operations through it. Most helpers do nothing, or return a default, when a group is
 * not cached. An outgoing message is stamped, added to its group and session, and saved as a
 * failed copy. It is then tracked in sendingMessages by seqId until a server reply, an upload
 * result or a 10-second transaction timeout sets its final state and removes it. Incoming messages
 * are decoded, added, stored and may raise a notification, and pendingMessages keeps one matched
 * received message per group.
 */
package group.chat;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import api.request.MessageWebApi;
import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.model.RefCounted;
import common.util.NotificationHelper;
import common.util.StoragePaths;

import database.FunctionDb;
import database.group.GroupDeletedMessageTable;
import database.group.GroupListTable;
import database.group.GroupMessageTable;
import database.group.GroupSmsTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.data.AttachmentData;
import message.data.BubbleData;
import message.data.GiftSpreadData;
import message.data.Message2;
import message.data.TeamRankData;
import message.data.TipsBoardData;
import message.data.VoiceAttachmentData;
import message.list.SessionManager;
import message.manager.ChatMessageListManager;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;
import message.manager.upload.AttachmentUploadManager;

import privilege.list.PrivilegeManager;

public class GroupChatManager {
    /**
     * In-flight outgoing messages keyed by seqId. An entry is added when an online send starts and
     * is removed by the transaction callbacks, failSendingMessage or cancelSendMessage.
     */
    private static final SparseArray<TeamRankData> sendingMessages = new SparseArray<>();

    /**
     * Each entry wraps a GroupMessageManager in a RefCounted holder. getOrCreateGroup acquires one
     * reference per call, and removeGroup drops the entry only when release() returns true.
     */
    private static SparseArray<RefCounted<GroupMessageManager>> groupCache = new SparseArray<>();

    public static boolean isGroupLoaded(int groupId) {
        return getGroup(groupId) != null;
    }

    /**
     * Returns the cached manager, or null when the id has no entry or the entry's value is null.
     * Most helpers below call this and skip their work on null.
     */
    public static GroupMessageManager getGroup(int groupId) {
        if (groupCache.get(groupId) != null) {
            if (groupCache.get(groupId) != null) {
                return groupCache.get(groupId).getValue();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Creates a manager when the id has no entry or its value is null, wrapping it in a new
     * RefCounted that is acquired once before caching. An existing manager is acquired again and
     * reloaded, so every call adds one reference that a removeGroup call releases.
     */
    public static GroupMessageManager getOrCreateGroup(int groupId) {
        RefCounted<GroupMessageManager> ref = groupCache.get(groupId);
        if (ref == null || ref.getValue() == null) {
            GroupMessageManager mgr = new GroupMessageManager(groupId);
            RefCounted<GroupMessageManager> newRef = new RefCounted<>(mgr, true);
            newRef.acquire();
            groupCache.put(groupId, newRef);
            return mgr;
        }
        GroupMessageManager mgr = ref.acquire();
        mgr.reload();
        return mgr;
    }

    /**
     * GroupManager.dismissGroup is called whether or not an entry existed or was removed from the
     * cache.
     */
    public static void removeGroup(int groupId) {
        RefCounted<GroupMessageManager> ref = groupCache.get(groupId);
        if (ref != null && ref.release()) {
            groupCache.remove(groupId);
        }
        GroupManager.dismissGroup(groupId);
    }

    /**
     * Answers with the cached manager's getHasMore value; an uncached group counts as true.
     */
    public static boolean isGroupClosed(int groupId) {
        if (getGroup(groupId) != null) {
            return getGroup(groupId).getHasMore();
        }
        return true;
    }

    public static void cacheSendingMessage(TeamRankData message) {
        sendingMessages.put(message.getSeqId(), message);
    }

    /**
     * Returns the manager's list, or a new empty list when the group is not cached.
     */
    public static List<TeamRankData> getGroupMessages(int groupId) {
        if (getGroup(groupId) != null) {
            return getGroup(groupId).getMessages();
        }
        return new ArrayList<>();
    }

    /**
     * Starts the cached manager's loadMessagesAsync, and does nothing for an uncached group.
     */
    public static void releaseGroup(int groupId) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).loadMessagesAsync();
        }
    }
    /**
     * Delegates to loadOlderAsync on the cached manager, if there is one.
     */
    public static void resetGroup(int groupId) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).loadOlderAsync();
        }
    }
    /**
     * Passes attribute to loadLocalMore; this is a no-op for an uncached group.
     */
    public static void setGroupAttribute(int groupId, int attribute) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).loadLocalMore(attribute);
        }
    }

    public static void addGroupMessage(int groupId, TeamRankData message) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).addMessage(message);
        }
    }

    public static void removeGroupMessage(int groupId, TeamRankData message) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).removeMessage(message);
        }
    }

    /**
     * Reports the cached manager's getLoadedCount, or 0 when the group is not cached.
     */
    public static int getGroupUnreadCount(int groupId) {
        if (getGroup(groupId) != null) {
            return getGroup(groupId).getLoadedCount();
        }
        return 0;
    }

    /**
     * Calls requestHistory on the cached manager; nothing happens for an uncached group.
     */
    public static void markGroupRead(int groupId) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).requestHistory();
        }
    }

    /**
     * The manager's insertMessages decides which messages are inserted, and only that returned
     * subset is written to GroupMessageTable. Its size is the result: for example, 5 messages of
     * which the manager accepts 3 give 3. When the group is not cached, nothing is stored and 0 is
     * returned.
     */
    public static int loadGroupHistory(int groupId, boolean exceeded, List<TeamRankData> messages) {
        if (getGroup(groupId) != null) {
            List<TeamRankData> inserted = getGroup(groupId).insertMessages(groupId, exceeded, messages);
            DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessages(inserted);
            return inserted.size();
        }
        return 0;
    }

    /**
     * Before the batch is stored, each message has its attachment paths set. For tips of type 1,
     * the tips content is replaced by the sender name and the count is set to the highlight
     * colour. The list is written to the database either way, but is prepended to the manager only
     * when the group is cached.
     */
    public static void saveGroupMessages(int groupId, List<TeamRankData> messages) {
        for (TeamRankData message : messages) {
            decodeMessageContent(groupId, message);
            TipsBoardData tipsMessage = message.getDataOf(TipsBoardData.class);
            if (tipsMessage != null && tipsMessage.getTipsType() == 1) {
                tipsMessage.setTipsContent(message.getUserName());
                tipsMessage.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }
        }
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessages(messages);
        if (getGroup(groupId) != null) {
            getGroup(groupId).prependMessages(messages);
        }
    }

    /**
     * The manager update, row delete, record in GroupDeletedMessageTable and session reload all
     * run together on the common thread in that order, so sessions reload after the row is gone.
     */
    public static void deleteGroupMessage(int groupId, long smsId) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                if (getGroup(groupId) != null) {
                    getGroup(groupId).deleteMessage(smsId);
                }
                DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).deleteMessage(groupId, smsId);
                DatabaseManager.getDataTable(FunctionDb.class, GroupDeletedMessageTable.class).saveDeletedMessage(groupId, smsId);
                SessionManager.reloadSessions();
            }
        });
    }

    public static void clearGroupData(int groupId) {
        Dispatcher.runOnCommonThread(() -> clearGroupDataLocally(groupId));
    }

    /**
     * clearMessages returns the id stored as the group's last cleared sms id. For an uncached
     * group that id is left unchanged, while the stored messages and deleted-message records are
     * still removed.
     */
    private static void clearGroupDataLocally(int groupId) {
        if (getGroup(groupId) != null) {
            long lastClearSmsId = getGroup(groupId).clearMessages();
            DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).setLastClearSmsId(groupId, lastClearSmsId);
        }
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).deleteGroupMessages(groupId);
        DatabaseManager.getDataTable(FunctionDb.class, GroupDeletedMessageTable.class).deleteByGroupId(groupId);
    }

    public static void setGroupLastReadId(int groupId, long lastReadId) {
        if (getGroup(groupId) != null) {
            getGroup(groupId).markReceiptRead(lastReadId);
        }
    }

    private static int currentGroupId;

    public static void setCurrentGroupId(int groupId) {
        currentGroupId = groupId;
    }

    /**
     * Off the UI thread the send runs on the caller's thread. From the UI thread it moves to the
     * common thread, because the send queries the database for the next smsId.
     */
    public static void sendGroupMessage(int groupId, TeamRankData message) {
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnCommonThread(() -> sendGroupMessageOnThread(groupId, message));
        } else {
            sendGroupMessageNow(groupId, message);
        }
    }

    private static void sendGroupMessageOnThread(int groupId, TeamRankData message) {
        sendGroupMessageNow(groupId, message);
    }

    /**
     * Gives the message a new seqId and sets its groupId before handing it to doSendMessage as a
     * first send.
     */
    private static void sendGroupMessageNow(int groupId, TeamRankData message) {
        message.setSeqId(MessageUtils.generateSeqId());
        // Sets a provisional local smsId one above the group's highest stored one; for example, a
        // max of 41 gives 42. updateSentMessage replaces it with the server's smsId on success.
        message.setSmsId(1L + DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryMaxSmsId(groupId));
        message.setGroupId(groupId);
        doSendMessage(message, false);
    }

    /**
     * Keeps the message's existing seqId and smsId and sends it as a resend, so its old entry is
     * removed from the group list before it is added again.
     */
    public static void sendMessageAsync(TeamRankData message) {
        Dispatcher.runOnCommonThread(() -> sendMessageInternal(message));
    }

    private static void sendMessageInternal(TeamRankData message) {
        doSendMessage(message, true);
    }

    /**
     * 发送群聊消息（核心方法）
     * @param message 待发送的群聊消息
     * @param isSpamMessage 是否为重发的消息（重发时先从群消息列表中移除再重新加入）
     */
    private static void doSendMessage(TeamRankData message, boolean isSpamMessage) {
        // A send reaches the server only when both the network and the user session report online.
        // Otherwise the message is shown and saved as failed (state 3) and no request is made.
        boolean isOnline = NetworkHelper.isConnected(AppUtils.getContext()) && MasterManager.isUserOnline();
        message.setIoType(0);
        message.setUserId(MasterManager.getMasterId());
        message.setUserName(MasterManager.getMasterName());
        // The leave time is stored in whole seconds since the epoch.
        message.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        // 状态：1 发送中，2 发送成功，3 发送失败
        message.setState(isOnline ? 1 : 3);
        // A bubble of the current privilege type is attached only when that type is not 1 and the
        // message has no bubble yet, so a resend keeps its earlier bubble.
        if (PrivilegeManager.getCurrentType() != 1 && !message.hasData(BubbleData.class)) {
            message.addData(new BubbleData(PrivilegeManager.getCurrentType()));
        }
        if (isSpamMessage) {
            removeGroupMessage(message.getGroupId(), message);
        }
        addGroupMessage(message.getGroupId(), message);
        SessionManager.updateSession(message);
        MessageProxy.sendMessage(40130019, message.getGroupId());
        // The stored copy is saved with state 3, so a send that never gets a successful reply
        // stays failed in the database. updateSentMessage writes state 2 on success.
        TeamRankData p = new TeamRankData(message, false);
        p.setState(3);
        AppLogger.e("save Group Message seqId=" + p.getSeqId() + ", smsId=" + p.getSmsId());
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).saveMessage(p);
        if (isOnline) {
            // Registered before the request or upload starts, so the reply, the upload result and
            // the transaction callbacks can all find the message by seqId.
            sendingMessages.put(message.getSeqId(), message);
            AttachmentData d = message.getDataOf(AttachmentData.class);
            // A message with no attachment, or whose attachment already has a web path, is sent at
            // once with a transaction. Otherwise the attachment must be uploaded first.
            if (d == null || !(TextUtils.isEmpty(d.getWebPath()))) {
                GroupRequest.sendGroupSms(message);
                startSendTransaction(message.getSeqId(), message);
            } else {
                // On a first send, type 1 attachments with no path are neither sent nor uploaded.
                // Others enter state 5 and go through AttachmentUploadManager, which ends in
                // setMessageContent.
                if (isSpamMessage || d.getAttachmentType() != 1) {
                    message.setState(5);
                    AttachmentUploadManager.startUpload(message.getSeqId(), message, 3);
                }
            }
        }
    }

    /**
     * groupId 0 is ignored. On the common thread the message gets a fresh seqId and provisional
     * smsId and is sent as a first send.
     */
    public static void resendGroupMessage(int groupId, TeamRankData message) {
        if (groupId == 0) {
            return;
        }
        Dispatcher.runOnCommonThread(() -> resendGroupMessageNow(message, groupId));
    }

    private static void resendGroupMessageNow(TeamRankData message, int groupId) {
        message.setSeqId(MessageUtils.generateSeqId());
        message.setSmsId(1L + DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryMaxSmsId(groupId));
        message.setGroupId(groupId);
        doSendMessage(message, false);
    }

    /**
     * Under the lock on sendingMessages, finds the in-flight message whose voice attachment file
     * name equals downloadToken. It then completes that message through setMessageContent outside
     * the lock. A token with no match does nothing.
     */
    public static void setMessageContentByToken(String downloadToken, String fileCode) {
        Message2 message = null;
        synchronized (sendingMessages) {
            for (int i = 0; i < sendingMessages.size(); i++) {
                Message2 tempMessage = sendingMessages.valueAt(i);
                VoiceAttachmentData voiceData = tempMessage.getDataOf(VoiceAttachmentData.class);
                if (voiceData != null && voiceData.getFileName().equals(downloadToken)) {
                    message = tempMessage;
                    break;
                }
            }
        }
        if (message != null) {
            setMessageContent(message.getSeqId(), fileCode);
        }
    }

    /**
     * Receives the result of an attachment upload for seqId. A seqId that is no longer in
     * sendingMessages is ignored.
     */
    public static void setMessageContent(int seqId, String content) {
        TeamRankData message = sendingMessages.get(seqId);
        if (message != null) {
            // An empty result, or the literal text null, counts as a failed upload. The message is
            // marked failed, dropped from tracking via cancelSendMessage, and its transaction is
            // ended as unsuccessful.
            if (TextUtils.isEmpty(content) || content.equals("null")) {
                message.setState(3);
                cancelSendMessage(message);
                SessionManager.updateSession(message);
                TransactionManager.endTransaction(MessageUtils.sendGroupMessageKey(seqId), false);
            } else {
                AttachmentData attachmentData = message.getDataOf(AttachmentData.class);
                if (attachmentData != null) {
                    attachmentData.setWebPath(content);
                }
                // On success the web path is stored on the attachment, and the database update and
                // send move to the common thread.
                Dispatcher.runOnCommonThread(() -> markMessageSent(message));
            }
        }
    }

    /**
     * Writes the message, now carrying its web path, to its row by seqId. It then sets the state
     * back to 1 (sending) and starts the transaction before sending the request.
     */
    private static void markMessageSent(TeamRankData message) {
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).updateMessage(message, message.getSeqId());
        message.setState(1);
        startSendTransaction(message.getSeqId(), message);
        GroupRequest.sendGroupSms(message);
    }

    /**
     * Opens a 10-second transaction keyed by sendGroupMessageKey(seqId). Both outcomes prefer the
     * instance still in sendingMessages, fall back to the captured message, and remove the seqId
     * from tracking at the end.
     */
    private static void startSendTransaction(int seqId, TeamRankData message) {
        TransactionManager.newTransaction(MessageUtils.sendGroupMessageKey(seqId), null, 10000, new ClientTransaction.SimpleTransactionListener() {

            @Override
            public void onTransactionTimeout(Object response) {
                TeamRankData msg = sendingMessages.get(seqId);
                if (msg == null) {
                    msg = message;
                }
                if (msg != null) {
                    // A timeout marks the message failed and posts 40130012 with its group id.
                    msg.setState(3);
                    MessageProxy.sendMessage(40130012, msg.getGroupId());
                }
                SessionManager.updateSession(msg);
                removeSendingMessage(seqId);
            }

            @Override
            public void onTransactionCompleted(Object responseArgs, Object successful) {
                // successful is the flag given to TransactionManager.endTransaction. For example,
                // updateSentMessage passes true when the response code is 0, which maps to state
                // 2, and false maps to state 3.
                boolean success = (boolean) successful;

                int sendingStatus = success ? 2 : 3;
                TeamRankData msg = sendingMessages.get(seqId);
                if (msg == null) {
                    msg = message;
                }
                if (msg != null) {
                    msg.setState(sendingStatus);

                    msg.setState(success ? 2 : 3);

                    // The group's own entry with the same seqId is updated too, in case the list
                    // holds a different instance from the tracked one.
                    GroupMessageManager group = getGroup(msg.getGroupId());
                    if (group != null) {
                        TeamRankData temp = group.findMessageByLocalId(msg.getSeqId());
                        if (temp != null) {
                            temp.setState(!success ? 3 : 2);
                        }
                    }
                    SessionManager.updateSession(msg);
                    MessageProxy.sendMessage(40130012, msg.getGroupId());
                }
                removeSendingMessage(seqId);
            }
        });
    }

    /**
     * Writes a tips message (type 8, tips type 2) with smsId 0 and state 2 straight to the
     * database. It is not added to the cached manager or the session.
     */
    public static void addInviteTip(int groupId) {
        TeamRankData tips = new TeamRankData();
        tips.setGroupId(groupId);
        tips.setMsgType(8);
        tips.setSmsId(0L);
        tips.setIoType(0);
        tips.setState(2);
        tips.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        TipsBoardData tipsBoardData = new TipsBoardData();
        tipsBoardData.setTipsType(2);
        tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.group_created_invite));
        tipsBoardData.setTipsContent(AppUtils.getContext().getString(R.string.group_created_invite_highlight));
        tipsBoardData.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
        tips.addData(tipsBoardData);
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessage(tips);
    }

    /**
     * cancelFlag 0 selects the cancel-manager title, and any other value selects the set-manager
     * title. The tip takes the next smsId after the group's highest stored one, and the session is
     * updated before the row is inserted.
     */
    public static void addManagerTip(int groupId, int cancelFlag) {
        TeamRankData manageTips = new TeamRankData();
        manageTips.setGroupId(groupId);
        manageTips.setMsgType(8);
        long maxSmsId = DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryMaxSmsId(groupId);
        manageTips.setSmsId(1 + maxSmsId);
        manageTips.setIoType(1);
        manageTips.setState(0);
        manageTips.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        TipsBoardData tipsBoardData = new TipsBoardData();
        tipsBoardData.setTipsType(22);
        if (cancelFlag == 0) {
            tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.group_content_cancel_manager));
        } else {
            tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.group_content_set_manager));
        }
        manageTips.addData(tipsBoardData);
        SessionManager.updateSession(manageTips);
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessage(manageTips);
    }

    /**
     * Applies the server's reply for seqId. Code 0 writes the server smsId, the server time as
     * leave_dt and state 2 to the row, and puts the server smsId on the tracked message. Any other
     * code writes state 3 only.
     */
    static void updateSentMessage(int responseCode, int groupId, int seqId, long smsId, int smsTime) {
        if (responseCode == 0) {
            ContentValues cv = new ContentValues();
            cv.put("sms_id", smsId);
            cv.put("leave_dt", smsTime);
            cv.put("state", 2);
            AppLogger.d("save Group Message updateSentMessage seqId =" + seqId + ", smsId =" + smsId);
            DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).updateMessageBySeqId(seqId, cv);
            TeamRankData message = sendingMessages.get(seqId);
            if (message != null) {
                message.setSmsId(smsId);
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("state", 3);
            DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).updateMessageBySeqId(seqId, cv);
        }
        // The flag given here is what the listener in startSendTransaction reads as successful.
        TransactionManager.endTransaction(MessageUtils.sendGroupMessageKey(seqId), responseCode == 0);
    }

    public static boolean isSending(int seqId) {
        return sendingMessages.get(seqId) != null;
    }

    /**
     * Scans all in-flight messages in order and returns true as soon as one belongs to groupId.
     */
    public static boolean hasSendingMessage(int groupId) {
        for (int i = 0; i < sendingMessages.size(); i++) {
            if (sendingMessages.valueAt(i) != null && sendingMessages.valueAt(i).getGroupId() == groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the in-flight message by voice attachment file name, as setMessageContentByToken does,
     * and marks it failed. receiveGroupMessages calls this with a gift token.
     */
    public static void failSendingMessage(String key) {
        TeamRankData message = null;
        synchronized (sendingMessages) {
            for (int i = 0; i < sendingMessages.size(); i++) {
                TeamRankData teamRankData = sendingMessages.valueAt(i);
                VoiceAttachmentData d = teamRankData.getDataOf(VoiceAttachmentData.class);
                if (d != null && d.getFileName().equals(key)) {
                    message = teamRankData;
                    break;
                }
            }
        }

        if (message != null) {
            removeSendingMessage(message.getSeqId());
            GroupMessageManager group = getGroup(message.getGroupId());
            if (group != null) {
                // The group entry is matched by server smsId first, then by seqId if that finds
                // nothing.
                TeamRankData temp = group.findMessageById(message.getSmsId());
                if (temp == null) {
                    temp = group.findMessageByLocalId(message.getSeqId());
                }
                if (temp != null) {
                    temp.setState(3);
                }
            }
            // Unlike the transaction callbacks, this notice is posted without a group id.
            MessageProxy.sendMessage(40130012);
            SessionManager.updateSession(message);
        }
    }

    /**
     * For each message, it is announced, decoded and added to the cached manager, and then the
     * whole batch is stored. Type 14 messages are then dropped from the caller's list before the
     * count and notification steps.
     */
    public static void receiveGroupMessages(int groupId, List<TeamRankData> messages) {
        boolean shownotification = true;
        List<TeamRankData> removes = new ArrayList<>();
        for (TeamRankData message : messages) {
            // The flag is recomputed for each message. A match from findMasterInList makes the
            // message the group's pending received message and records its smsId in GroupSmsTable,
            // so the last match in the batch wins.
            shownotification = MessageImageUtils.findMasterInList(message) != -1;
            if (shownotification) {
                pendingMessages.put(groupId, message);
                MessageProxy.sendMessage(40130058, groupId, message);
                DatabaseManager.getDataTable(FunctionDb.class, GroupSmsTable.class).saveSmsId(groupId, message.getSmsId());
            }
            switch (message.getMsgType()) {
                case 8:
                    TipsBoardData tipsMessage = message.getDataOf(TipsBoardData.class);
                    if (tipsMessage != null && tipsMessage.getTipsType() == 1) {
                        tipsMessage.setTipsContent(message.getUserName());
                        tipsMessage.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
                    }
                    SessionManager.updateSession(message);
                    break;

                // Type 14 skips the session update and is removed from messages after the database
                // insert.
                case 14:
                    removes.add(message);
                    break;

                default:
                    SessionManager.updateSession(message);
                    break;
            }
            decodeMessageContent(groupId, message);
            addGroupMessage(groupId, message);
            // Type 13 carries gift data. Its token fails any in-flight message with the same voice
            // file name before 40130056 is posted.
            if (message.getMsgType() == 13) {
                GiftSpreadData data = message.getDataOf(GiftSpreadData.class);
                failSendingMessage(data.getToken());
                MessageProxy.sendMessage(40130056, groupId, data.getGiverId(), data);
            }
        }
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessages(messages);
        MessageProxy.sendMessage(40130021, groupId);
        // removeAll changes the caller's list. If only type 14 messages came in, nothing further
        // happens.
        messages.removeAll(removes);
        if (messages.size() == 0) {
            return;
        }
        // For a group with no cached manager, the count rises by the remaining messages; for
        // example, 4 received with 1 of type 14 adds 3.
        if (!isGroupLoaded(groupId)) {
            GroupManager.addMemberCount(groupId, messages.size());
            // The session row takes the new count, which the updates above came too early for.
            SessionManager.updateSession(messages.get(messages.size() - 1));
        }
        // A notification needs a disturb setting of 0 and no cached manager. The per-message flag
        // from the loop no longer applies here.
        shownotification = GroupInfoManager.getGroupInfoOrDefault(groupId).getDisturbSet() == 0;
        if (!isGroupLoaded(groupId) && shownotification) {
            String notificationMessage;
            String name = GroupInfoManager.getGroupInfoOrDefault(groupId).getName();
            if (TextUtils.isEmpty(name)) {
                notificationMessage = AppUtils.getContext().getString(R.string.group_notification_default);
            } else {
                int count = DatabaseManager.getDataTable(FunctionDb.class, GroupListTable.class).getNewSmsCount(groupId);
                // The count shown is capped at 99+; for example, 120 shows 99+ and 7 shows 7.
                String countStr = count > 99 ? "99+" : String.valueOf(count);
                String pattern = AppUtils.getContext().getString(R.string.group_new_sms_notification_format);
                notificationMessage = String.format(Locale.getDefault(), pattern, name, countStr);
            }
            NotificationHelper.showGroupMessageNotification(groupId, notificationMessage);
        }
    }

    /**
     * Uses the same preparation as saveGroupMessages, but stores to both GroupMessageTable and
     * GroupSmsTable and never touches the cached manager.
     */
    static void saveGroupMessageList(int groupId, List<TeamRankData> messages) {
        for (TeamRankData message : messages) {
            decodeMessageContent(groupId, message);
            TipsBoardData tipsBoardData = message.getDataOf(TipsBoardData.class);
            if (tipsBoardData != null && tipsBoardData.getTipsType() == 1) {
                tipsBoardData.setTipsContent(message.getUserName());
                tipsBoardData.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
            }
        }
        DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).insertMessages(messages);
        DatabaseManager.getDataTable(FunctionDb.class, GroupSmsTable.class).saveGroupMessages(messages);
    }

    /**
     * Starts at 0, so isCurrentSendId(0) is true until setCurrentSendId is called.
     */
    private static long currentSendId = 0;

    /**
     * Sets each attachment's local path by type. Types 1 (voice path from the file name) and 3
     * (group text path) also start a download by smsId. Type 2 (group picture path) only sets the
     * path, and other types are left as they are.
     */
    static void decodeMessageContent(int groupId, TeamRankData message) {
        for (AttachmentData data : message.getDataListOf(AttachmentData.class)) {
            switch (data.getAttachmentType()) {
                case 1:
                    data.setLocalPath(StoragePaths.getGroupVoiceFile(data.getFileName()));
                    MessageWebApi.downloadAttach(message.getSmsId(), data);
                    break;

                case 2:
                    data.setLocalPath(StoragePaths.getGroupPicFile(groupId, data.getFileName()));
                    break;

                case 3:
                    data.setLocalPath(StoragePaths.getGroupTextFile(groupId, data.getFileName()));
                    MessageWebApi.downloadAttach(message.getSmsId(), data);
                    break;
            }
        }
    }

    public static void setCurrentSendId(long id) {
        currentSendId = id;
    }

    public static boolean isCurrentSendId(long id) {
        return id == currentSendId;
    }

    public static void logGroupChat(String message) {
        AppLogger.d("GroupChat", message, false);
    }

    /**
     * Marks the message failed in its group's list by seqId and posts 40130030. The message is
     * dropped from sendingMessages in every case.
     */
    public static void cancelSendMessage(TeamRankData message) {
        GroupMessageManager group = getGroup(message.getGroupId());
        removeSendingMessage(message.getSeqId());
        if (group != null) {
            TeamRankData temp = group.findMessageByLocalId(message.getSeqId());
            if (temp != null) {
                removeSendingMessage(message.getSeqId());
                temp.setState(3);
                MessageProxy.sendMessage(40130030, temp.getGroupId());
            }
        } else {
            // When the group is not cached, a manager is obtained through getOrCreateGroup so the
            // entry can be found. ChatMessageListManager.release is then called for the group.
            group = getOrCreateGroup(message.getGroupId());
            if (group != null) {
                TeamRankData temp = group.findMessageByLocalId(message.getSeqId());
                if (temp != null) {
                    removeSendingMessage(message.getSeqId());
                    temp.setState(3);
                    MessageProxy.sendMessage(40130030, temp.getGroupId());
                }
            }
            ChatMessageListManager.release(message.getGroupId(), false);
        }
    }

    private static void removeSendingMessage(int seqId) {
        AppLogger.e("group.manager.GroupChatManager::removeSendingMsg seqId = " + seqId);
        sendingMessages.remove(seqId);
    }

    public static List<Message2> queryGroupMessages(int groupId) {
        return DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryMediaMessages(groupId);
    }

    /**
     * Holds one received message per group id, set only for messages that findMasterInList
     * matches. A later match replaces the earlier one.
     */
    private static final SparseArray<TeamRankData> pendingMessages = new SparseArray<>();

    public static void removeReceivingMessage(int groupId) {
        pendingMessages.remove(groupId);
    }

    public static TeamRankData getReceivingMessage(int groupId) {
        return pendingMessages.get(groupId);
    }

    public static void addReceivingMessage(TeamRankData message) {
        if (MessageImageUtils.findMasterInList(message) != -1) {
            pendingMessages.put(message.getGroupId(), message);
        }
    }

    /**
     * Restores the pending message from the smsId stored in GroupSmsTable, where -1 means none is
     * stored. addReceivingMessage checks the match again, so a stored message that no longer
     * matches is not restored.
     */
    public static void loadReceivingMessage(int groupId) {
        int smsId = DatabaseManager.getDataTable(FunctionDb.class, GroupSmsTable.class).getSmsId(groupId);
        if (smsId != -1) {
            addReceivingMessage(DatabaseManager.getDataTable(FunctionDb.class, GroupMessageTable.class).queryMessageBySmsId(smsId));
        }
    }
}
