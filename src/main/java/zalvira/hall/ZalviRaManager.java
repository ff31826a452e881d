/*
 * Holds all public hall chat state in static fields and drives it: the current hall id, the
 * ordered message list, send rate and duplicate limits, a rotating banner of gift notices, and
 * countdown info. Outgoing messages pass shouldBlockSend and then queueAndSend, which stamps and
 * appends them before the public room client sends them. Acknowledgements later find a sent
 * message by its seq id. Incoming messages, history pages and status updates arrive from
 * ZalviRaEventHandler, and each change is announced by posting a MessageProxy code. enterRoom must
 * come before history loading because it clears the list, and most list access locks messageList
 * itself.
 */
package zalvira.hall;

import android.util.SparseArray;

import api.cpp.request.PublicRoom;
import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MessageWebApi;
import api.request.RoomWebApi;

import zalvira.data.Countdown;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import common.access.FeatureGate;
import common.util.StoragePaths;
import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import message.data.AttachmentData;
import message.data.BubbleData;
import message.data.ZalviRaPublishData;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.RoomUriData;
import message.data.VoiceAttachmentData;
import message.manager.MessageFinder;
import message.manager.MessageUtils;

import privilege.list.PrivilegeManager;

public class ZalviRaManager {

    /**
     * Oldest messages sit at the front: history pages are prepended and new messages appended, so
     * scans from the end find recent ones first.
     */
    private static final LinkedList<Message2> messageList = new LinkedList<>();
    /**
     * Last reported online count for each hall id, filled by putRoomCount.
     */
    private static SparseArray<Integer> roomCounts = new SparseArray<>();
    /**
     * Time of the last count query for each hall, used to limit requestOnlineCount to once a
     * minute.
     */
    private static SparseArray<Long> lastRequestTimes = new SparseArray<>();

    /**
     * Set from each history page; while it is true, canSend returns false.
     */
    private static boolean hasMoreHistory;
    /**
     * Stores the last send time under the key lastSendTime, so the five-second limit still holds
     * after the in-memory value is reset.
     */
    private static SettingsObject sendTimePrefs = new SettingsObject(AppUtils.getContext(), "lastSendTime");
    private static Message2 lastMessage;
    private static long lastSendTime;
    /**
     * Starts as 1, and leaveRoom sets it back to 1.
     */
    private static int hallId = 1;
    /**
     * Counts down ordinary received messages; at zero the online count is requested again and the
     * counter returns to 50.
     */
    private static int sendCountdown;
    /**
     * Repeats left for lastMessage's content: 3 after new content, one less for each repeat;
     * shouldBlockSend refuses the message at 1 or below.
     */
    private static int sameMessageCount;
    /**
     * Spread id of the latest gift spread message received.
     */
    private static long currentRoomId = 0L;
    /**
     * Gift notices with ticket count 2, kept until removePendingMessage is called.
     */
    private static List<Message2> pendingMessages = new ArrayList<>();

    private static Countdown zalviRaInfo;

    /**
     * The banner message shown now; every change is announced with code 40220005.
     */
    private static Message2 displayedMessage;
    /**
     * The gift notice with the highest product coin seen so far; the rotation falls back to it
     * once the queue is empty.
     */
    private static Message2 topMessage;
    /**
     * Banner messages waiting for their 3-second turn, in a queue created with limit 10.
     */
    private static Queue<Message2> pendingQueue = new LimitMessageQueue<>(10);
    /**
     * Non-null only while the banner rotation runs.
     */
    private static Timer rotationTimer;

    /**
     * 进入公聊大厅房间
     *
     * @param hall 公聊大厅房间id
     */
    public static synchronized void enterRoom(int hall) {
        hallId = hall;
        // The two counters restart here, but lastMessage is kept, so repeating the last text from
        // before entering starts again from 3.
        sendCountdown = 50;
        sameMessageCount = 3;
        // This clear is why enterRoom has to run before loadPublicRoomHistory, or the first page
        // would be lost.
        messageList.clear();
        hasMoreHistory = false;
    }

    /**
     * 离开公聊大厅房间
     */
    public static synchronized void leaveRoom() {
        hallId = 1;
        messageList.clear();
        lastMessage = null;
        // Only the in-memory time is reset; the value stored in sendTimePrefs still drives the
        // five-second limit.
        lastSendTime = 0;
        displayedMessage = null;
        // Stops the timer before the queue it polls is cleared.
        stopRotation();
        pendingQueue.clear();
    }

    /**
     * 获取公聊大厅房间id
     *
     * @return 公聊大厅房间id
     */
    public static int getHallId() {
        return hallId;
    }

    /**
     * 请求当前公聊大厅房间在线人数
     *
     * @param hall 公聊大厅房间号
     */
    public static void requestOnlineCount(int hall) {
        // The time defaults to 0, so the first query for a hall always goes out. After that only
        // one query per 60000 ms is allowed; for example, a call 30 seconds after the last one is
        // skipped.
        if (System.currentTimeMillis() - lastRequestTimes.get(hall, 0L) > 1000 * 60 * 1) { //1分钟内不允许连续获取
            lastRequestTimes.put(hall, System.currentTimeMillis());
            PublicRoom.queryMemberCount(hall);
        }
    }

    public static void putRoomCount(int hallId, int count) {
        roomCounts.put(hallId, count);
    }

    public static void setCurrentRoomId(long roomId) {
        currentRoomId = roomId;
    }

    public static boolean isCurrentRoom(long roomId) {
        return roomId == currentRoomId;
    }

    /**
     * @return 判断是否可以发送
     */
    public static boolean canSend() {
        // Sending is refused while older history is still unloaded or the list holds 1000 or more
        // messages.
        return !hasMoreHistory && !isListFull();
    }

    /**
     * @return 消息列表是否已满（不少于1000条）
     */
    public static boolean isListFull() {
        return messageList.size() >= 1000;
    }

    public static boolean shouldBlockSend(Message2 msg) {
        // Reads the stored time and falls back to the in-memory one when no value is stored.
        final long lastSendTime = sendTimePrefs.getLong("lastSendTime", ZalviRaManager.lastSendTime);
        // Within 5000 ms of the last send the message is refused. The toast shows whole seconds
        // left: 3400 ms left is cast to int and then divided by 1000, giving 3.
        if (System.currentTimeMillis() - lastSendTime <= 5000) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int remainingSeconds = (int) (lastSendTime + 5000 - System.currentTimeMillis()) / 1000;
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.common_send_msg_too_often_please_wait1)
                            + remainingSeconds + AppUtils.getContext().getString(R.string.common_send_msg_too_often_please_wait2));
                }
            });
            return true;
        }

        // Because the counter resets to 3 on new content and drops by one per repeat, three
        // identical sends in a row pass and the fourth is refused.
        if (lastMessage != null && lastMessage.isSameContent(msg) && (sameMessageCount <= 1)) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(R.string.common_send_same_msg_often);
                }
            });
            return true;
        }
        // Refuses the message when the feature gate reports not restricted, and toasts the
        // remaining public room minutes, shown in hours from 60 up (150 minutes shows as 2).
        if (!FeatureGate.getInstance().isRestricted()) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int publicRoomMinutes = UserCardManager.getPublicRoomRemainingMinutes(MasterManager.getMasterId());
                    if (publicRoomMinutes >= 60) {
                        publicRoomMinutes = publicRoomMinutes / 60;
                        AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_hall_check_grade_failed_hour, publicRoomMinutes));
                    } else {
                        AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_hall_check_grade_failed_minutes, publicRoomMinutes));
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static boolean isCurrentHall(int hallId) {
        return hallId == getHallId();
    }

    public static Message2 getDisplayedMsg() {
        return displayedMessage;
    }

    public static List<Message2> getPendingMessages() {
        return pendingMessages;
    }

    public static void removePendingMessage(Message2 message) {
        pendingMessages.remove(message);
    }

    public static List<Message2> getMessageList() {
        // Returns a copy made under the lock, so callers can iterate it while messages keep
        // arriving.
        synchronized (messageList) {
            return new ArrayList<>(messageList);
        }
    }

    public static boolean loadPublicRoomHistory() {
        // Returns false when a load under this key is already running (timeout 15000 ms);
        // onHistoryLoaded ends the transaction.
        if (TransactionManager.newTransaction("transaction_key_load_public_room_history_msg", null, 15000L,
                new ClientTransaction.SimpleTransactionListener()).isRepeated()) {
            return false;
        }
        // The cursor is the first positive smsId from the front, the earliest confirmed message;
        // messages without a positive smsId are skipped. If none is found, Long.MAX_VALUE is sent.
        long minSmsId = Long.MAX_VALUE;
        synchronized (messageList) {
            for (Message2 message : messageList) {
                if (message.getSmsId() > 0) {
                    minSmsId = message.getSmsId();
                    break;
                }
            }
        }
        PublicRoom.getHistoryMessages(hallId, minSmsId);
        return true;
    }

    /**
     * Unlike addMessage and the notice senders, this runs the rate, duplicate and gate checks
     * before queuing.
     */
    public static boolean sendMessage(final Message2 msg) {
        if (shouldBlockSend(msg)) {
            return false;
        }
        queueAndSend(msg);
        return true;
    }

    /**
     * 添加消息到消息列表，并发送消息
     *
     * @param msg 消息对象
     */
    public static void addMessage(Message2 msg) {
        queueAndSend(msg);
    }

    private static void queueAndSend(final Message2 msg) {
        synchronized (messageList) {
            // onMessageStatusUpdated later matches the server acknowledgement against this seq id.
            msg.setSeqId(MessageUtils.generateSeqId());
            msg.setIoType(0);
            // Starts in state 2; a failed acknowledgement changes it to 3.
            msg.setState(2);
            msg.setUserId(MasterManager.getMasterId());
            msg.setUserName(MasterManager.getMasterName());
            msg.setLeaveTime((int) (System.currentTimeMillis() / 1000));
            // Adds a bubble of the current privilege type unless that type is 1 or the message
            // already has one.
            if (PrivilegeManager.getCurrentType() != 1 && !msg.hasData(BubbleData.class)) {
                msg.addData(new BubbleData(PrivilegeManager.getCurrentType()));
            }
            messageList.add(msg);
            // New content resets the duplicate counter to 3; a repeat lowers it.
            if (lastMessage == null || !lastMessage.isSameContent(msg)) {
                lastMessage = msg;
                sameMessageCount = 3;
            } else {
                sameMessageCount--;
            }
            // Only messages without attachment data are sent here. Others go out later: long text
            // after the upload below, and a voice attachment from editMessageText once its web
            // path is set.
            if (msg.getDataOf(AttachmentData.class) == null) {
                PublicRoom.sendMessage(hallId, msg);
                lastSendTime = System.currentTimeMillis();
                sendTimePrefs.setLong("lastSendTime", lastSendTime);
            }
            // The list change is posted even when sending waits, so the new message shows at once.
            MessageProxy.sendEmptyMessage(40220002);
        }
        // The upload runs on the HTTP thread outside the lock; if it fails, the message is not
        // sent and stays in the list in state 2.
        if (msg.getDataOf(LongTextAttachmentData.class) != null) { //长文本，先上传文本文件
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    if (MessageWebApi.uploadMessageFile(msg.getDataOf(LongTextAttachmentData.class))) {
                        PublicRoom.sendMessage(hallId, msg);
                        lastSendTime = System.currentTimeMillis();
                        sendTimePrefs.setLong("lastSendTime", lastSendTime);
                    }
                }
            });
        }
    }

    /**
     * 为本地文件对应的消息设置网络路径，并发送该消息
     *
     * @param localPath 本地文件路径
     * @param webPath   网络路径
     */
    public static void editMessageText(String localPath, String webPath) {
        // Matches the newest message whose voice attachment has this local path; if nothing
        // matches, nothing is sent.
        Message2 message = findMessageByText(localPath);
        if (message != null) {
            VoiceAttachmentData data = message.getDataOf(VoiceAttachmentData.class);
            if (data != null) {
                data.setWebPath(webPath);
                PublicRoom.sendMessage(hallId, message);
                lastSendTime = System.currentTimeMillis();
                sendTimePrefs.setLong("lastSendTime", lastSendTime);
            }
        }
    }

    public static void onMessageReceived(int hallId, Message2 msg) {
        // Messages for another hall, and null messages, are ignored.
        if (!isCurrentHall(hallId) || msg == null) return;
        convertMessageText(msg);
        // Code 40220010 is posted whenever MessageFinder returns an index for the message,
        // whatever its type.
        if (MessageFinder.findMasterInList(msg) != -1) {
            MessageProxy.sendMessage(40220010, msg);
        }
        synchronized (messageList) {
            // Type 5 gift notices with a positive ticket bonus are listed only when the ticket
            // count is at least 1, and are then handed to handleActionMessage. Type 2 only feeds
            // the banner and type 10 only updates countdown info; neither is listed.
            if (msg.getMsgType() == 5) {
                if (msg.getDataOf(GiftNotifyData.class).getTicketBonus() > 0) {
                    if (msg.getDataOf(GiftNotifyData.class).getTicketCount() >= 1) {
                        messageList.add(msg);
                    }
                    handleActionMessage(msg);
                }
            } else if (msg.getMsgType() == 2) {
                showMessage(msg);
            } else if (msg.getMsgType() == 10) {
                setZalviRaInfo(msg.getDataOf(ZalviRaPublishData.class));
            } else if (msg.getMsgType() == 6) {
                // A type 6 gift spread is listed, and its spread id becomes the current room id
                // before the spread is posted with its giver id.
                messageList.add(msg);
                GiftSpreadData giftSpreadData = msg.getDataOf(GiftSpreadData.class);
                setCurrentRoomId(giftSpreadData.getSpreadId());
                MessageProxy.sendMessage(40220011, hallId, giftSpreadData.getGiverId(), giftSpreadData);
                MessageProxy.sendEmptyMessage(40220002);
            } else {
                messageList.add(msg);
                // Every 50th ordinary message asks for the online count again, which
                // requestOnlineCount still limits to once a minute.
                if (--sendCountdown == 0) {
                    sendCountdown = 50;
                    requestOnlineCount(ZalviRaManager.hallId);
                }
                MessageProxy.sendEmptyMessage(40220002);
            }
        }
    }

    public static void setZalviRaInfo(Countdown Info) {
        // Replaces the info even with null, then posts 40220013.
        zalviRaInfo = Info;
        MessageProxy.sendEmptyMessage(40220013);
    }

    public static int getMaxMessageCount() {
        // For example, active info with start time 5 gives 15. With no info, or once the remaining
        // seconds reach 0, the limit is 10.
        if (zalviRaInfo != null && zalviRaInfo.getRemainingSeconds() > 0) {
            return zalviRaInfo.getStartTime() + 10;
        }
        return 10;
    }

    static void showMessage(Message2 msg) {
        GiftNotifyData giftNotifyData = msg.getDataOf(GiftNotifyData.class);
        // Only gift notices feed the banner.
        if (giftNotifyData == null) return;
        if (topMessage != null) {
            GiftNotifyData tmpNotifyData = topMessage.getDataOf(GiftNotifyData.class);
            // Keeps the highest product coin as topMessage; an equal value replaces the older
            // message.
            if (giftNotifyData.getProductCoin() >= tmpNotifyData.getProductCoin()) {
                topMessage = msg;
            }
        } else {
            topMessage = msg;
        }
        // The first banner shows at once. A later one shows at once only if its leave time is more
        // than 3 seconds after the shown one's; otherwise it waits in the queue. For example, with
        // the banner at 100, a message at 102 is queued and one at 105 replaces it.
        if (displayedMessage == null) {
            displayedMessage = msg;
            MessageProxy.sendEmptyMessage(40220005);
        } else {
            // Starts the rotation if it isn't running, even when the new message then replaces the
            // banner directly.
            if (rotationTimer == null) {
                startRotation();
            }
            if ((msg.getLeaveTime() - displayedMessage.getLeaveTime()) <= 3) {
                pendingQueue.offer(msg);
            } else {
                displayedMessage = msg;
                MessageProxy.sendEmptyMessage(40220005);
            }
        }
    }

    static void onHistoryLoaded(int hallId, List<Message2> list, boolean hasMoreHistory) {
        if (!isCurrentHall(hallId)) return;
        // Ends the load transaction so the next loadPublicRoomHistory call can go out.
        TransactionManager.endTransaction("transaction_key_load_public_room_history_msg", null);
        synchronized (messageList) {
            // The page goes to the front in the order given, which is why the event handler
            // reverses it first.
            messageList.addAll(0, list);
        }
        for (Message2 msg : list) {
            convertMessageText(msg);
        }
        // This flag also decides what canSend returns.
        ZalviRaManager.hasMoreHistory = hasMoreHistory;
        // Posts how many messages were added.
        MessageProxy.sendMessage(40220003, list.size());

    }

    public static void onMessageStatusUpdated(int state, int hallId, long seqId, long smdIid) {
        if (isCurrentHall(hallId)) {
            // The tag from the send callback is the seq id stamped in queueAndSend.
            Message2 msg = findMessageById(seqId);
            if (msg != null) {
                // State 0 stores the server smsId, which loadPublicRoomHistory uses as its cursor;
                // any other state marks the message failed. The state is posted even when no
                // message matched.
                if (state == 0) {
                    msg.setSmsId(smdIid);
                } else {
                    msg.setState(3);
                }
            }
            MessageProxy.sendMessage(40220006, state);
        }
    }

    private static void convertMessageText(Message2 msg) {
        List<AttachmentData> attachs = msg.getDataListOf(AttachmentData.class);
        for (AttachmentData attachment : attachs) {
            // Voice (type 1) and text (type 3) attachments get a local path, and text ones are
            // also downloaded by the message's smsId. Other types are left unchanged.
            switch (attachment.getAttachmentType()) {
                case 1:
                    attachment.setLocalPath(StoragePaths.getZalviRaVoiceFile(attachment.getFileName()));
                    break;
                case 3:
                    attachment.setLocalPath(StoragePaths.getZalviRaTextFile(attachment.getFileName()));
                    MessageWebApi.downloadAttach(msg.getSmsId(), attachment);
                    break;
            }
        }
    }

    private static Message2 findMessageById(long seqId) {
        synchronized (messageList) {
            // Scans from the newest end, where just-sent messages sit.
            Iterator<Message2> it = messageList.descendingIterator();
            while (it.hasNext()) {
                Message2 msg = it.next();
                if (msg.getSeqId() == seqId) {
                    return msg;
                }
            }
        }
        return null;
    }

    public static Message2 findMessageByText(String text) {
        synchronized (messageList) {
            Iterator<Message2> it = messageList.descendingIterator();
            while (it.hasNext()) {
                Message2 msg = it.next();
                VoiceAttachmentData data = msg.getDataOf(VoiceAttachmentData.class);
                if (data != null && data.getLocalPath().equals(text)) {
                    return msg;
                }
            }
        }
        return null;
    }

    static void handleActionMessage(Message2 message) {
        if (null == message) return;
        GiftNotifyData data = message.getDataOf(GiftNotifyData.class);
        if (data == null) return;
        // Ticket count 1 only posts 40220009. Count 2 also keeps the message in pendingMessages
        // and posts 40220008. Other counts do nothing.
        if (data.getTicketCount() == 1) {
            MessageProxy.sendEmptyMessage(40220009);
        } else if (data.getTicketCount() == 2) {
            pendingMessages.add(message);
            MessageProxy.sendEmptyMessage(40220008);
        }
    }

    private static void startRotation() {
        // Cancels any earlier timer so only one runs at a time.
        stopRotation();
        rotationTimer = new Timer();
        // On the Timer's own thread, every 3 seconds starting after 3, the next queued message is
        // shown. When the queue is empty, topMessage is shown once, and the tick after that stops
        // the timer. The fresh leave time makes messages that arrive within 3 seconds queue behind
        // the new banner.
        rotationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!pendingQueue.isEmpty()) {
                    displayedMessage = pendingQueue.poll();
                    displayedMessage.setLeaveTime((int) (System.currentTimeMillis() / 1000));
                } else {
                    if (displayedMessage != topMessage) {
                        displayedMessage = topMessage;
                        displayedMessage.setLeaveTime((int) (System.currentTimeMillis() / 1000));
                    } else {
                        stopRotation();
                    }
                }
                MessageProxy.sendEmptyMessage(40220005);
            }
        }, 3000, 3000);
    }

    private static void stopRotation() {
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
    }

    /**
     * 发送提示消息
     *
     * @param roomId 公聊大厅房间号
     * @param name   用户名字
     */
    public static void sendTipMessage(int roomId, String name) {
        // Tip messages of type 1 go through queueAndSend without shouldBlockSend's checks, though
        // they still count in duplicate tracking.
        RoomUriData data = new RoomUriData();
        data.setRoomId(roomId);
        data.setRoomOwnerName(name);

        Message2 message = new Message2();
        message.setMsgType(1);
        message.addData(data);

        queueAndSend(message);
    }

    /**
     * 发送加入公聊大厅房间通知
     *
     * @param roomId 公聊大厅房间号
     */
    public static void sendEnterNotice(int roomId) {
        // Enter and leave notices differ only in room type (2 or 3) and media type (19 or 23).
        RoomUriData data = new RoomUriData();
        data.setRoomId(roomId);
        data.setRoomType(2);

        Message2 message = new Message2();
        message.setMsgType(8);
        message.setMediaType(19);
        message.addData(data);

        queueAndSend(message);
    }

    /**
     * 发送退出公聊大厅房间通知
     *
     * @param roomId 公聊大厅房间号
     */
    public static void sendLeaveNotice(int roomId) {
        RoomUriData data = new RoomUriData();
        data.setRoomId(roomId);
        data.setRoomType(3);

        Message2 message = new Message2();
        message.setMsgType(8);
        message.setMediaType(23);
        message.addData(data);

        queueAndSend(message);
    }

    public static void reportMessage(int reportedUid, int reasonId, String reason, String remark) {
        // The hall id is passed as both room id arguments and the hall title as both names; the
        // result only decides which toast is shown.
        RoomWebApi.reportRoom(reportedUid, hallId, AppUtils.getContext().getString(R.string.chat_hall_title),
                0, hallId, AppUtils.getContext().getString(R.string.chat_hall_title), reasonId, reason, remark,
                new CompletionCallback<Boolean>() {
                    @Override
                    public void onCompleted(ApiResult2<Boolean> result) {
                        AppUtils.showToast(result.isSuccess() ? R.string.accuse_success : R.string.accuse_failed);
                    }
                });
    }

    public static void recallMessage(int hallId, long giftSpreadId) {
        // Requests for another hall are ignored; every listed gift spread with this spread id is
        // marked done.
        if (!isCurrentHall(hallId)) return;
        synchronized (messageList) {
            for (Message2 msg : messageList) {
                GiftSpreadData giftSpreadData = msg.getDataOf(GiftSpreadData.class);
                if (giftSpreadData != null && giftSpreadData.getSpreadId() == giftSpreadId) {
                    giftSpreadData.markDone();
                }
            }
        }
    }

    public static Countdown getZalviRaInfo() {
        return zalviRaInfo;
    }
}
