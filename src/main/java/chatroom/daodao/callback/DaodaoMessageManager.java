/*
 * Keeps all chat-room message state in static fields: three queues capped at 200 (main, history,
 * recent), per-room favorite and masked user sets, unread counters and the send interval.
 * enterRoom must run before anything that reads the favorite or masked sets, and leaveRoom drops
 * the queue contents. Outgoing messages pass through prepareAndSend, which applies the send limit,
 * stamps sender fields and hands dispatchSend to the common thread to queue, send or upload.
 * Incoming messages pass through onMessageReceived or onMessagesReceived, which filter masked
 * users, number, queue and track them. Every change is announced to the UI through MessageProxy
 * message ids.
 */
package chatroom.daodao.callback;

import android.text.TextUtils;
import android.util.SparseArray;

import api.cpp.request.ChatRoomRequest;
import api.request.MessageWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.RoomLikeModel;
import chatroom.daodao.image.DaodaoImages;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import common.util.StoragePaths;
import common.widget.AltDataHelper;

import gift.spreadgift.model.SpreadGiftStateModel;

import message.data.AltData;
import message.data.AttachmentData;
import message.data.BadgeData;
import message.data.BubbleData;
import message.data.GiftSpreadData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;
import message.manager.upload.UploadManager;

import privilege.list.PrivilegeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息管理器
 */
public class DaodaoMessageManager {
    /**
     * Main timeline; findMessageById, updateSpreadState, markAttachDone and updateAttachProgress
     * search only this queue.
     */
    private static final Queue<BadgeData> mainQueue = new LimitMessageQueue<>(200);
    /**
     * Collects messages that mention the current user, messages from favorites, own new sends,
     * warnings and system notices; mode 2 shows it.
     */
    private static final Queue<BadgeData> historyQueue = new LimitMessageQueue<>(200);
    /**
     * Receives only the message types allowed by enqueueRecent; clearQueues empties it only in
     * mode 0.
     */
    private static final Queue<BadgeData> recentQueue = new LimitMessageQueue<>(200);
    // 当前Queue
    private static Queue<BadgeData> currentQueue;
    /**
     * Keyed by room id and left untouched by leaveRoom, so a room's favorites and masks come back
     * when that room is entered again.
     */
    private static Map<Integer, Set<Integer>> favoriteSetsByRoom = new HashMap<>(); // 各房间收藏的人
    private static Map<Integer, Set<Integer>> maskedSetsByRoom = new HashMap<>(); // 各房间屏蔽的人
    private static Set<Integer> favoriteIds; // 当前房间收藏的人
    private static Set<Integer> maskedIds; // 当前房间的屏蔽的人

    private static int roomId; // 当前所在房间
    private static int currentMode = 0; // 当前模式
    private static int unreadCount = 0; // @我的未读条数
    private static int unreadMentionCount = 0; // 收藏的人的消息未读条数
    private static long targetUserId = 0; // 目标Id

    private static int timeLimit = 5; // 发送消息时间间隔
    private static int speakerOnly = 0; // 是否只允许发言人发送

    /**
     * Last send time in milliseconds per room id taken from ChatRoomManager; a missing entry reads
     * as 0, so the first send in a room passes the interval check.
     */
    private static SparseArray<Long> lastSendTimes = new SparseArray<>();
    private static RoomLikeModel likeModel; // 房间点赞数量

    private static BadgeData lastMessage;
    private static BadgeData pendingMessage;
    private static final SparseArray<UserHonor> honorCache = new SparseArray<>(0);
    private static List<MemberInfo> recentMembers = new ArrayList<>(); // 最新的成员列表缓存
    /**
     * Incremented before each use, so the first local sequence id handed out is 2.
     */
    private static AtomicInteger seqCounter = new AtomicInteger(1);

    private static DaodaoRoomListener callback; // 房间消息回调

    /**
     * Resets per-room state for the room id passed as level: the main queue becomes current in
     * mode 0, unread counts go to zero, the room's favorite and masked sets are reused or created,
     * the interval returns to 5 s, and all three queues and the member cache are emptied. The
     * speaker-only flag is not reset here.
     */
    public static synchronized void enterRoom(int level) {
        likeModel = new RoomLikeModel();
        roomId = level;
        currentQueue = mainQueue;
        currentMode = 0;
        unreadMentionCount = 0;
        unreadCount = 0;
        if (!favoriteSetsByRoom.containsKey(roomId)) {
            favoriteIds = new HashSet<>();
            favoriteSetsByRoom.put(roomId, favoriteIds);
        } else {
            favoriteIds = favoriteSetsByRoom.get(roomId);
        }
        // Covers a room key mapped to null; the new set made here is not stored back into the map.
        if (favoriteIds == null) {
            favoriteIds = new HashSet<>();
        }
        if (!maskedSetsByRoom.containsKey(roomId)) {
            maskedIds = new HashSet<>();
            maskedSetsByRoom.put(roomId, maskedIds);
        } else {
            maskedIds = maskedSetsByRoom.get(roomId);
        }
        if (maskedIds == null) {
            maskedIds = new HashSet<>();
        }
        // 初始化发送限制为5s
        timeLimit = 5;

        // 初始化队列
        mainQueue.clear();
        recentQueue.clear();
        historyQueue.clear();
        recentMembers.clear();

        clearLastMessage();
    }


    /**
     * Unlike enterRoom, this sets the current queue to null, so isQueueEmpty reports true and
     * getCurrentQueue returns null until the next enterRoom; the favorite and masked sets are
     * kept.
     */
    public static synchronized void leaveRoom() {
        likeModel = new RoomLikeModel();
        roomId = 0;
        mainQueue.clear();
        recentQueue.clear();
        historyQueue.clear();
        currentQueue = null;

        lastMessage = null;
        pendingMessage = null;

        recentMembers.clear();

        DaodaoImages.clearCache();
    }

    public static void setCallback(DaodaoRoomListener callback) {
        DaodaoMessageManager.callback = callback;
    }

    public static boolean isQueueEmpty() {
        return currentQueue == null || currentQueue.isEmpty();
    }

    public static Queue<BadgeData> getCurrentQueue() {
        return currentQueue;
    }

    /**
     * Returns true when a send must be blocked, showing the reason as a toast. The checks run in
     * order: the room owner (room id equal to own user id) is never blocked; in speaker-only rooms
     * a user without a valid seat is blocked; an interval of 65535 blocks everyone; last, the time
     * since this room's previous send is compared with the interval.
     */
    public static boolean checkSendLimit() {
        if (roomId == MasterManager.getMasterId()) {
            return false;
        }
        if (speakerOnly == 1 && !ChatRoomManagers.getMusicRoomManager().isSeatIndexValid(MasterManager.getMasterId())) {
            AppUtils.showToastInCenter(R.string.chat_room_daodao_limit_only_speaker_usable);
            return true;
        }
        if (timeLimit == 65535) {
            AppUtils.showToast(R.string.chat_room_daodao_daodao_is_disable);
            return true;
        }
        long curTime = System.currentTimeMillis();
        if ((curTime - lastSendTimes.get((int) ChatRoomManager.getRoomInfo().getRoomId(), 0L)) <= timeLimit * 1000) {
            // Example: with a 90 s interval and the last send 20 s ago, 20000 <= 90000, so 90 - 20
            // = 70 s remain and the toast shows minute "1" and 10 seconds; with 50 s remaining the
            // minute value and unit become empty and only 50 seconds show.
            int time = timeLimit - (int) ((System.currentTimeMillis() - lastSendTimes.get((int) ChatRoomManager.getRoomInfo().getRoomId(), 0L)) / 1000);
            if (time >= 65535) {
                AppUtils.showToast(R.string.chat_room_daodao_daodao_is_disable);
                return true;
            }
            String min = String.valueOf(time / 60);
            String m = AppUtils.getContext().getString(R.string.chat_room_daodao_minute);
            int s = time % 60;
            if (time < 60) {
                min = "";
                m = "";
            }
            AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_daodao_send_text_time_limit), min, m, s));
            return true;
        }
        return false;
    }

    public static void sendMessage(final BadgeData message) {
        // New sends get a fresh sequence id here; if prepareAndSend then rejects the message at
        // the limit check, nothing is queued and the id goes unused.
        int seqId = nextSeqId();
        message.setSeqId(seqId);
        prepareAndSend(message, false);
    }

    public static void sendMessageAndNotify(BadgeData message) {
        // Resends keep their existing sequence id, so findMessageById still finds the queued
        // original; the refresh message is posted even when the limit check stops the resend.
        prepareAndSend(message, true);
        MessageProxy.sendEmptyMessage(40120064);
    }

    private static void prepareAndSend(final BadgeData message, final boolean isResend) {
        if (checkSendLimit()) {
            return;
        }
        // Sender, room, time in seconds and state 1 are stamped on the calling thread before the
        // work moves to the common thread; nothing is stamped when checkSendLimit blocks.
        message.setLevel(roomId);
        message.setIoType(0);
        message.setUserId(MasterManager.getMasterId());
        message.setUserName(MasterManager.getMasterName());
        message.setLeaveTime((int) (System.currentTimeMillis() / 1000));
        message.setState(1);

        // 非默认特权类型时附加气泡数据
        if (PrivilegeManager.getCurrentType() != 1 && !message.hasData(BubbleData.class)) {
            // The hasData check keeps a resent message from receiving a second bubble.
            message.addData(new BubbleData(PrivilegeManager.getCurrentType()));
        }

        Dispatcher.runOnCommonThread(() -> dispatchSend(isResend, message));
    }

    private static void dispatchSend(boolean isResend, BadgeData message) {
        if (!isResend) {
            // Frees one slot before a new message is added when the main queue already holds its
            // 200-message cap.
            if (mainQueue.size() == 200) {
                evictOldest();
            }
        }

        // Send danmaku and enqueue if not resending
        if (!isResend) {
            DanmakuPlugin.onSendDanmaku(message);
            enqueueMessage(message);
            historyQueue.add(message);
        }

        AttachmentData attach = message.getDataOf(AttachmentData.class);
        // A message without an attachment, or whose attachment already has a web path, is sent at
        // once and its time recorded for the interval check. Otherwise the attachment needs
        // uploading, which starts on a resend or for any attachment type other than 1; a first
        // send with an unuploaded type-1 attachment takes neither branch.
        if (attach == null || !TextUtils.isEmpty(attach.getWebPath())) {
            ChatRoomRequest.sendDaoDaoSms(message);
            lastSendTimes.put((int) ChatRoomManager.getRoomInfo().getRoomId(), System.currentTimeMillis());
        } else if (isResend || attach.getAttachmentType() != 1) {
            // Schedule upload
            message.setState(5);
            // State 5 marks the message as uploading; updateContent later sends it with the
            // uploaded path.
            UploadManager.uploadMessage(message.getSeqId(), message, 2);
        }
        // Posted on every path, including the upload path.
        MessageProxy.sendEmptyMessage(40120074);
    }

    // Resend message with new content
    public static void updateContent(int seqId, String content) {
        // Only the main queue is searched, so a message already evicted from it is ignored.
        final BadgeData m = findMessageById(seqId);
        if (m != null) {
            // Empty content or the literal text "null" counts as a failed upload and marks the
            // message failed.
            if (!TextUtils.isEmpty(content) && !content.equals("null")) {
                AttachmentData data = m.getDataOf(AttachmentData.class);
                if (data != null) {
                    data.setWebPath(content);
                    // Picture attachments also take the uploaded path as their file name.
                    if (data instanceof PictureAttachmentData) {
                        data.setFileName(content);
                    }
                }

                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset state and send again
                        m.setState(1);
                        ChatRoomRequest.sendDaoDaoSms(m);
                        // The interval timer starts when this delayed send goes out, not when the
                        // user first tapped send.
                        lastSendTimes.put((int) ChatRoomManager.getRoomInfo().getRoomId(), System.currentTimeMillis());
                    }
                });
            } else {
                // Mark as failed
                m.setState(3);
                MessageProxy.sendEmptyMessage(40120064);
            }
        }
    }

    // Clear the current queue, and the recent queue in mode 0
    public static void clearQueues() {
        if (currentQueue != null) {
            currentQueue.clear();
        }
        // In mode 0 the current queue is the main queue, so recent messages are cleared with it;
        // in mode 2 only the history queue is emptied.
        if (currentMode == 0) {
            if (recentQueue != null) {
                recentQueue.clear();
                MessageProxy.sendEmptyMessage(40120417);
            }
        }
        MessageProxy.sendEmptyMessage(40120064);
    }

    static void updateMessageState(int seqId, boolean success) {
        final Message2 m = findMessageById(seqId);
        if (m != null) {
            // Called with the server's send result: 2 marks success and 3 failure, and only
            // failures post a list refresh.
            m.setState(success ? 2 : 3);
            if (!success) {
                MessageProxy.sendEmptyMessage(40120064);
            }
        }
    }

    public static void onMessageReceived(BadgeData message) {
        // Accepts messages only for the room set by enterRoom; callers building local messages set
        // their level to the current room id so they pass here.
        if (message.getLevel() != roomId) {
            return;
        }
        // 过滤屏蔽人
        if (isMasked(message.getUserId()) && message.getDataOf(GiftSpreadData.class) == null) {
            return;
        }

        // Incoming and outgoing messages draw from the same counter, so sequence ids stay distinct
        // in the queues.
        int seqId = nextSeqId();
        message.setSeqId(seqId);

        downloadAttachIfNeeded(message);

        enqueueMessage(message);

        trackMentions(message);
        trackFavorite(message);

        DanmakuPlugin.onDanmaku(message);

        MessageProxy.sendMessage(40120118, message);
    }

    public static void onMessagesReceived(List<BadgeData> messages) {
        // Batch form for synced messages: it skips the room check, binds alt data while the room
        // is silenced, and posts its two refresh messages once after the loop rather than per
        // message.
        for (final BadgeData message : messages) {
            // 过滤屏蔽人
            if (isMasked(message.getUserId()) && message.getDataOf(GiftSpreadData.class) == null) {
                continue;
            }

            int seqId = nextSeqId();
            message.setSeqId(seqId);
            message.setLevel((int) MessageUtils.nextLocalSeqId());
            downloadAttachIfNeeded(message);

            enqueueMessage(message);

            trackMentions(message);
            trackFavorite(message);

            AltData altData = message.getDataOf(AltData.class);
            if (altData != null) {
                if (RoomUIManager.isSilenced()) {
                    AltDataHelper.bind(altData);
                }
            }
        }

        MessageProxy.sendEmptyMessage(40120345);
        MessageProxy.sendEmptyMessage(40120074);
    }

    /**
     * Adds the message to the history queue once for each alt item naming the current user,
     * counting each as unread unless history mode (2) is showing; an alt item with attachId 0
     * never matches.
     */
    static void trackMentions(final BadgeData message) {
        AltData altData = message.getDataOf(AltData.class);
        if (altData != null) {
            List<AltData.AltItem> items = altData.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (AltData.AltItem item : items) {
                if (item.attachId != 0 && item.attachId == MasterManager.getMasterId()) {
                    historyQueue.add(message);
                    if (currentMode != 2) {
                        ++unreadCount;
                    }
                    MessageProxy.sendEmptyMessage(40120200);
                }
            }
        }
    }

    /**
     * A favorite's message goes to the history queue and raises unreadMentionCount unless history
     * mode (2) is showing.
     */
    static void trackFavorite(final BadgeData message) {
        if (isFavorite(message.getUserId())) {
            if (currentMode != 2) {
                ++unreadMentionCount;
            }
            historyQueue.add(message);
            MessageProxy.sendMessage(40120201, message);
        }
    }

    // Add warning message to the queue
    public static void addWarningMessage() {
        // The warning is placed in the history queue and, through enqueueMessage, the main and
        // possibly recent queues, then announced as a new message.
        final BadgeData data = new BadgeData();
        data.setSeqId(nextSeqId());
        data.setMediaType(8);
        TipsBoardData d = new TipsBoardData();
        d.setTipsType(6);
        d.setTipsTitle(AppUtils.getContext().getString(R.string.app_warning));
        data.addData(d);
        historyQueue.add(data);
        enqueueMessage(data);
        MessageProxy.sendMessage(40120118, data);
    }

    /**
     * Handles attachment types 2 and 3 only; a local path is set only when the file name resolves
     * inside the matching storage directory, and type 3 also starts a download of the attachment.
     */
    private static void downloadAttachIfNeeded(final Message2 message) {
        AppLogger.d("onMemberDaoDaoSMS", "downloadAttachIfNeed");
        List<AttachmentData> attachments = message.getDataListOf(AttachmentData.class);
        for (AttachmentData attach : attachments) {
            String localPath;
            switch (attach.getAttachmentType()) {
                case 2:
                    localPath = resolveInDir(StoragePaths.getDaodaoPicsPath(), attach.getFileName());
                    if (localPath != null) {
                        attach.setLocalPath(localPath);
                    }
                    break;
                case 3:
                    localPath = resolveInDir(StoragePaths.getDaodaoTextPath(), attach.getFileName());
                    if (localPath != null) {
                        attach.setLocalPath(localPath);
                        MessageWebApi.downloadAttach(message.getSmsId(), attach);
                    }
                    break;
            }
        }
    }

    private static String resolveInDir(String baseDir, String fileName) {
        // Returns the joined path only when its canonical form lies under the canonical base
        // directory; a file name such as "../x" resolves outside and gives null, as does an I/O
        // error.
        String path = baseDir + "/" + fileName;
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Requiring the separator after the base keeps a sibling directory whose name starts
            // with the base name from passing.
            if (target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            AppLogger.d("onMemberDaoDaoSMS", "resolveInDir failed");
        }
        return null;
    }

    private static BadgeData findMessageById(int seqId) {
        for (BadgeData message : mainQueue) {
            if (message.getSeqId() == seqId) {
                return message;
            }
        }
        return null;
    }

    public static void updateSpreadState(SpreadGiftStateModel state) {
        if (state == null) {
            return;
        }
        // Updates only the first gift-spread message with the session id.
        for (BadgeData m : mainQueue) {
            if (m == null) {
                continue;
            }
            GiftSpreadData data = m.getDataOf(GiftSpreadData.class);
            if (data != null && data.getSpreadId() == state.getGiftSessionId()) {
                data.setSpreadMode(state.getState());
                break;
            }
        }
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static void clearUnreadCount() {
        unreadCount = 0;
    }

    public static int getUnreadMentionCount() {
        return unreadMentionCount;
    }

    public static void clearUnreadMentionCount() {
        unreadMentionCount = 0;
    }


    // Set the current message display mode
    public static void setCurrentMode(int mode) {
        // Only modes 0 and 2 pick a queue; any other mode still changes currentMode but keeps the
        // previous current queue.
        if (currentMode == mode) {
            return;
        }
        currentMode = mode;
        switch (currentMode) {
            case 0:
                currentQueue = mainQueue;
                break;
            case 2:
                currentQueue = historyQueue;
                break;
        }
    }

    // Check if a user is in the favorite list
    public static boolean isFavorite(int userId) {
        // favoriteIds is set by enterRoom; calling this before the first enterRoom dereferences
        // null.
        return favoriteIds.contains(userId);
    }

    // Add a user to the favorite list
    public static void addFavorite(int userId) {
        // A user is never left both favorite and masked: adding to one set removes from the other,
        // and addMasked does the same in reverse.
        if (isMasked(userId)) {
            removeMasked(userId);
        }
        favoriteIds.add(userId);
        AppUtils.showToast(R.string.chat_room_favorite_success);
    }

    // Remove a user from the favorite list
    public static boolean removeFavorite(int userId) {
        return favoriteIds.remove(userId);
    }

    // Check if a user is in the masked list
    public static boolean isMasked(int userId) {
        return maskedIds.contains(userId);
    }

    // Add a user to the masked list
    public static void addMasked(int userId) {
        if (isFavorite(userId)) {
            removeFavorite(userId);
        }
        maskedIds.add(userId);
        AppUtils.showToast(R.string.chat_room_mask_success);
    }

    // Remove a user from the masked list
    public static boolean removeMasked(int userId) {
        return maskedIds.remove(userId);
    }

    // Log DAODAO related information
    public static void logDaodao(String msg) {
        AppLogger.d("DaoDao", msg, false);
    }

    // Mark an attached gift spread as done
    public static void markAttachDone(long giftSessionId) {
        // Marks every matching spread done, unlike updateAttachProgress, which stops at the first
        // match.
        for (BadgeData m : mainQueue) {
            GiftSpreadData data = m.getDataOf(GiftSpreadData.class);
            if (data != null && data.getSpreadId() == giftSessionId) {
                data.markDone();
            }
        }
    }

    // Update the product ID for an attached gift spread
    public static void updateAttachProgress(long giftSessionId, final int productId) {
        for (BadgeData m : mainQueue) {
            GiftSpreadData data = m.getDataOf(GiftSpreadData.class);
            if (data != null && data.getSpreadId() == giftSessionId) {
                // Only the first update for a session records the product id and posts a refresh;
                // later updates for the same session change nothing.
                if (!data.isDone()) {
                    data.markDone();
                    data.setProductId(productId);
                    MessageProxy.sendEmptyMessage(40120344);
                }
                break;
            }
        }
    }

    /**
     * Sending is locked while the interval is 65535.
     */
    public static boolean isLocked() {
        return timeLimit == 65535;
    }

    // Get the current time limit for sending messages
    public static int getTimeLimit() {
        return timeLimit;
    }

    // Get the flag indicating if only speakers can send messages
    public static int getSpeakerOnlyFlag() {
        return speakerOnly;
    }

    // Set the time limit and speaker-only flag
    public static void setTimeLimit(int result, int limit, int speakerOnly) {
        // Result 0 means the server accepted the change; on any other result the old interval and
        // flag stay and a failure toast is shown.
        if (result == 0) {
            timeLimit = limit;
            DaodaoMessageManager.speakerOnly = speakerOnly;
            AppUtils.showToast(R.string.chat_room_daodao_set_time_limit_success);
        } else {
            AppUtils.showToast(R.string.chat_room_daodao_set_time_limit_fail);
        }
    }

    /**
     * Same update as setTimeLimit but silent, used by DaodaoResponseHandler for setting-change
     * notifications.
     */
    public static void applyTimeLimit(int result, int limit, int speakerOnly) {
        if (result == 0) {
            timeLimit = limit;
            DaodaoMessageManager.speakerOnly = speakerOnly;
        }
    }

    // Set the target user ID
    public static void setTargetUserId(long targetId) {
        targetUserId = targetId;
    }

    // Check if a user is the target user
    public static boolean isTargetUser(long id) {
        return id == targetUserId;
    }

    // Set a pending message
    public static void setPendingMessage(BadgeData pendingMessage) {
        DaodaoMessageManager.pendingMessage = pendingMessage;
    }

    // Get the pending message
    public static Message2 getPendingMessage() {
        return pendingMessage;
    }

    // Evict the oldest message
    public static void evictOldest() {
        // poll gives null on an empty queue; with no lastMessage the notification is still posted.
        final BadgeData m = mainQueue.poll();
        // Notify if the evicted message is lastMessage or there is no lastMessage
        if (isLastMessageOrNull(m)) {
            MessageProxy.sendEmptyMessage(40120205);
        }
    }

    // Add a message to the main queue
    public static void enqueueMessage(final BadgeData m) {
        // Remember the message as lastMessage when the lookup finds it
        int index = MessageImageUtils.findMasterInList(m);
        // findMasterInList returns -1 when the lookup does not find the message.
        if (index != -1) {
            lastMessage = m;
        }
        // When offer refuses a full queue, the oldest message is evicted through evictOldest so
        // lastMessage tracking is notified, then the add is retried.
        if (!mainQueue.offer(m)) {
            evictOldest();
            mainQueue.offer(m);
        }

        enqueueRecent(m);
    }

    /**
     * 允许进入最近消息列表的消息类型
     */
    public static void enqueueRecent(final BadgeData m) {
        // Only message types 0, 2, 3, 4, 8 and 29 enter the recent queue; when it is full its
        // oldest entry is dropped without notification.
        if (m.getMsgType() == 0 || m.getMsgType() == 3 || m.getMsgType() == 2
                || m.getMsgType() == 4 || m.getMsgType() == 29 || m.getMsgType() == 8) {
            if (!recentQueue.offer(m)) {
                recentQueue.poll();
                recentQueue.offer(m);
            }
            MessageProxy.sendMessage(40120411, m);
        }
    }

    // Get the recent message queue
    public static Queue<BadgeData> getRecentQueue() {
        return recentQueue;
    }

    // Check if a message is the lastMessage or if lastMessage is null
    public static boolean isLastMessageOrNull(BadgeData m) {
        // Uses equals, so an evicted message equal to lastMessage also triggers the notification.
        return lastMessage == null || lastMessage.equals(m);
    }

    // Clear the last message
    public static void clearLastMessage() {
        lastMessage = null;
    }

    // Get the last message
    public static BadgeData getLastMessage() {
        return lastMessage;
    }

    // Get the room like model
    public static RoomLikeModel getLikeModel() {
        return likeModel;
    }

    // Update the room like model
    public static void updateLikeModel(RoomLikeModel model) {
        // Copies into the existing model, which exists only after enterRoom or leaveRoom has run.
        likeModel.copyFrom(model);
    }

    // Reorder the member list, moving the first admin to the second position
    public static List<MemberInfo> reorderMembers(List<MemberInfo> list) {
        // Moves the first admin found to index 1, or to the end when fewer than two other members
        // remain, and caches the result. Example: [A, B, admin] becomes [A, admin, B]; [admin, A]
        // becomes [A, admin]. The passed list itself is changed and returned.
        MemberInfo targetUser = null;
        if (!list.isEmpty()) {
            for (MemberInfo i : list) {
                if (ChatRoomManager.isAdmin(i.getUserId())) {
                    targetUser = i;
                    break;
                }
            }
            if (targetUser != null) {
                list.remove(targetUser);
            }
        }
        if (targetUser != null) {
            if (list.size() > 1) {
                list.add(1, targetUser);
            } else {
                list.add(targetUser);
            }
        }
        recentMembers.clear();
        recentMembers.addAll(list);
        return list;
    }


    // Find a message in the main queue by its sequence ID
    public static Message2 findBySeqId(long seqId) {
        // Iterate over a copy of the queue
        List<Message2> snapshot = new ArrayList<>(mainQueue);
        // Unlike findMessageById, this takes a long id and scans a copy of the main queue.
        for (Message2 m : snapshot) {
            if (m.getSeqId() == seqId) {
                return m;
            }
        }
        return null;
    }

    // Get the next sequence ID for the local message
    public static int nextSeqId() {
        return seqCounter.incrementAndGet();
    }

    // Show a system notice message in the queue
    public static void showSystemNotice(String text, int type, int time) {
        // Builds one local system notice that is both posted for display and queued.
        BadgeData message = new BadgeData();
        message.setSeqId(nextSeqId());
        message.setMsgType(0);
        // Set as a normal message type
        message.setMediaType(0);
        message.setLeaveTime(time);
        message.setIoType(1);
        // System ID = 10000
        message.setUserId(10000);
        // Create a tips board data
        TipsBoardData notice = new TipsBoardData();
        notice.setTipsType(6);
        notice.setTipsTitle(text);
        message.addData(notice);
        // Add a text data
        message.addData(new TextData(text));

        // Send a copy of the message
        MessageProxy.sendMessage(40120233, 0, new Message2(message, true));

        // Switch the media type and add to the queues
        message.setMediaType(8);
        historyQueue.add(message);
        enqueueMessage(message);
        MessageProxy.sendMessage(40120118, message);
    }
}
