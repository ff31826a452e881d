/*
 * Holds the static UI state of the current chat room and drives its single rotating tip line.
 * Producers call the enqueue methods or setters, which push items onto per-kind queues and then
 * call dispatchNextNotice. That method asks each show method in a fixed priority order; the first
 * one whose tip is still on screen, or that can poll a new item, writes into the shared tipText
 * and schedules its own expiry message on a main-thread Handler. When that message fires,
 * UiHandler calls dispatchNextNotice again, so tips advance one at a time until every source is
 * empty and the tip is cleared. initialize must run before the queues, handler and timers are
 * used, and release tears them down. Separate Timer threads count down the like wait, the
 * accompany wait, the idle hint and the next-accompany rank, and report through MessageProxy
 * events.
 */
package chatroom.core.manager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.cache.StateCache;
import chatroom.cache.model.MicController;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.model.DynamicMessageInfo;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.NewsFeed;
import chatroom.core.model.PraiseGiftCntModel;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOrnamentInfo;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.TimedText;
import chatroom.core.widget.WaitingDialog2;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.model2.MediaResource;
import common.config.WealthLevelConfig;
import common.prefs.UserSettings;
import common.ui.UserViewHelper;
import common.util.NotificationHelper;
import common.util.UserCardManager;
import gift.redenvelop.util.RedEnvelopUtils;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聊天房间UI管理
 */
public class RoomUIManager {
    /**
     * Message codes for uiHandler. Each notice kind has its own code, so hasPendingMessage can
     * tell whether that kind's tip is still showing; the delayed message is also that tip's
     * expiry.
     */
    private static final int MSG_SHOW_NEXT_NOTICE = 1;
    private static final int MSG_SHOW_SHUTDOWN_TIMER = 2;       // 关闭倒计时
    private static final int MSG_SHOW_MEMBER_NEWS = 3;
    private static final int MSG_SHOW_MODERATION_NOTICE = 4;
    private static final int MSG_SHOW_SPEAK_LIMIT = 7;
    /**
     * Not a tip: this code fires 5 s after updateShutdownNotice(1) to mark StateCache as waiting.
     */
    private static final int MSG_NETWORK_RESEND_MESSAGES = 8;
    private static final int MSG_SHOW_SCREEN_EVENT_NOTICE = 11;
    private static final int MSG_SHOW_SOLO_EVENT_NOTICE = 12;
    private static final int MSG_SHOW_DYNAMIC_NOTICE = 13;
    private static final int MSG_SHOW_THUMB_UP_NOTICE = 14;
    private static final int MSG_SHOW_SCRAWL_NOTICE = 15;
    private static final int MSG_SHOW_MAGIC_FINGER_NOTIFY = 16;
    private static final int MSG_SHOW_ADMIN_TIP = 17;
    private static final int MSG_SHOW_RED_ENVELOP = 18;
    /**
     * Gift news uses code 10 outside the sequence; the codes only have to be distinct from each
     * other.
     */
    private static final int MSG_SHOW_GIFT_NEWS = 10;

    /**
     * The one tip object exposed through getTipText. Every show method overwrites its content, and
     * often its member info, before broadcasting 40120045, so only the latest notice is held.
     */
    private static DynamicMessageInfo tipText = new DynamicMessageInfo();
    private static RoomInfo2 currentRoom;
    /**
     * Set by initialize and nulled by release; uninitialize treats null as meaning the room UI is
     * not set up.
     */
    private static AudioManager audioManager;
    private static Handler uiHandler;
    /**
     * Supplied through setMicController. startAccompanyTimer does nothing while it is null, and
     * release drops it.
     */
    private static MicController micController;

    /**
     * 点赞倒计时（秒）
     */
    private static int likeCountdown;
    private static boolean likeEnabled = false;
    private static boolean silenced;
    /**
     * Per-second Timer behind likeCountdown. startLikeTimer replaces it on each call, and
     * stopLikeTimer cancels it.
     */
    private static Timer likeTimer;
    /**
     * 系统休眠唤醒锁
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * While false, enqueuePacket stores packets, and turning it back on drains giftQueue.
     * onShutdownEvent also uses it to choose between the toast path and the shutdown dialog.
     */
    private static boolean messagesEnabled;
    private static boolean roomClosing;
    /**
     * 是否已播报自己进入房间
     */
    private static boolean ownerIntroDone = false;
    private static boolean autoFlag = true;
    private static int apCount = 0;

    private static List<Integer> flowerTypes = new ArrayList<>();                        // 鲜花类型
    private static boolean flagAj = false;
    private static boolean flagAk = false;
    private static boolean flagAh = false;
    private static boolean flagAl = false;

    /**
     * Prepares a fresh room session. It must run before any enqueue call, because the queues and
     * uiHandler only exist after it. cancelAllNotices runs before the new handler is assigned, so
     * any delayed tips still on a previous handler are removed.
     */
    static void initialize() {
        ChatRoomManager.logRoom("========== RoomUIManager initialize =========");
        currentRoom = ChatRoomManager.getRoomInfo();
        audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        cancelAllNotices();
        uiHandler = new UiHandler();
        tipText.setMemberMsgInfo(null);
        tipText.setMessageContent("");
        moderationQueue = new LinkedBlockingQueue<>();
        memberNewsQueue = new LinkedBlockingQueue<>();
        textQueue = new LinkedBlockingQueue<>();
        giftQueue = new LinkedBlockingQueue<>();
        packetQueue = new LinkedBlockingQueue<>();
        giftNewsQueue = new LinkedBlockingQueue<>();
        screenEventQueue = new LinkedBlockingQueue<>();
        soloModeQueue = new LinkedBlockingQueue<>();
        dynamicQueue = new LinkedBlockingQueue<>();
        thumbUpQueue = new LinkedBlockingQueue<>();
        scrawlQueue = new LinkedBlockingQueue<>();
        magicFingerQueue = new LinkedBlockingQueue<>();
        adminTipQueue = new LinkedBlockingQueue<>();
        redEnvelopQueue = new LinkedBlockingQueue<>();

        keyValueMap = new LinkedHashMap<>();
        mapHistory = new ArrayList<>();

        // -1 means no speak-limit tip is waiting; showSpeakLimitTip acts only on other values.
        speakLimitSeconds = -1;

        pendingGift = null;
        roomStats.setOpen(false);

        messagesEnabled = true;
        ownerIntroDone = false;

        autoFlag = true;
        flagAj = false;
        flagAk = false;
        // The defaults 1019, 1025 and 1031 are passed to ConfigKey.getIntList as the fallback, and
        // whatever list it returns replaces flowerTypes.
        flowerTypes.clear();
        flowerTypes.add(1019);
        flowerTypes.add(1025);
        flowerTypes.add(1031);
        flowerTypes = ConfigKey.getIntList(ConfigKey.CHAT_ROOM_THUMB_UP_FLOWER, flowerTypes);

        // -1 means no shutdown is in progress; onShutdownEvent overwrites it with the real reason.
        shutdownReason = -1;
        idleFlag = false;
        shutdownNotice = false;
        widgetFlag = false;
        liveFlag = false;
        // A partial wake lock is held for the whole session and freed in release through
        // PowerHelper.releaseWakeLock.
        wakeLock = PowerHelper.acquirePartialWakeLock(AppUtils.getContext(), "RoomUI wake lock");
        AudioPlayerManager.getInstance().init(ChatRoomManager.isSoloMatch(), audioManager);
        // The like countdown only starts when a user is logged in, that is, when the master user
        // id is non-zero.
        startLikeTimer();
        hostFlag = false;
        enabledFlag = true;

        // Accompany mode 1 and count 2 are the same defaults that resetSpeakState and release
        // restore.
        accompanyMode = 1;
        accompanyCount = 2;
        timestamp = 0;
        accompanyCurrent = null;
        accompanyNext = null;

        cachedString = "";
        flagAh = false;

        apCount = 0;
    }

    /**
     * Leaves the room's audio without tearing down any state. It returns at once when audioManager
     * is null, which is the state before initialize or after release.
     */
    static void uninitialize() {
        if (audioManager == null) {
            AppLogger.d("sAudioManager == null");
            return;
        }
        // Room audio stays enabled only when the room is a solo match.
        ChatRoomManager.setAudioEnabled(ChatRoomManager.isSoloMatch());
        AudioPlayerManager.getInstance().pause();
        MessageProxy.sendEmptyMessage(40120046);
    }

    public static void pauseRoomAudio() {
        AudioPlayerManager.getInstance().pause();
    }

    /**
     * Full teardown. It holds the class lock, the same lock the synchronized show methods take, so
     * those methods never run partway through it.
     */
    static synchronized void release() {
        ChatRoomManager.logRoom("========== RoomUIManager uninitialize =========");
        // Cancels the pending shutdown tick and rebroadcasts the cleared value while uiHandler
        // still exists.
        clearShutdownCountdown();
        stopAccompanyTimer();

        AudioPlayerManager.getInstance().release();

        if (AudioModeConfig.getAudioAdapter() != null) {
            AudioSessionManager.getInstance().handleCommand("reset");
        }
        NotificationHelper.cancelRoomNotification();
        NotificationHelper.cancelCachedNotification();
        // Frees the wake lock taken in initialize.
        PowerHelper.releaseWakeLock(wakeLock);
        AudioDeviceUtils.restoreAudioMode(audioManager);

        MessageProxy.sendEmptyMessage(40120058);
        micController = null;
        flagAj = false;
        autoFlag = false;
        ownerIntroDone = false;
        flagAk = false;
        stopLikeTimer();
        // Has to run before uiHandler is nulled below, because removeMessagesOf does nothing
        // without a handler.
        cancelAllNotices();
        currentRoom = null;
        audioManager = null;
        wakeLock = null;
        uiHandler = null;
        memberNewsQueue = null;
        screenEventQueue = null;
        soloModeQueue = null;
        dynamicQueue = null;
        thumbUpQueue = null;
        scrawlQueue = null;
        magicFingerQueue = null;
        adminTipQueue = null;
        redEnvelopQueue = null;
        keyValueMap = null;
        if (mapHistory != null) {
            mapHistory.clear();
            mapHistory = null;
        }
        roomStats.setOpen(false);

        textQueue = null;

        // giftQueue is emptied but kept, unlike the other queues, which are dropped.
        if (giftQueue != null) {
            giftQueue.clear();
        }

        packetQueue = null;

        giftNewsQueue = null;

        speakLimitSeconds = -1;
        tipText.setMemberMsgInfo(null);
        tipText.setMessageContent("");
        pendingGift = null;
        shutdownCountdown = 0;
        messagesEnabled = true;
        roomClosing = false;
        ownerFlag = false;
        thumbUpSeconds = 0;
        timestamp = 0;
        shutdownReason = -1;
        scrollLocked = false;
        idleFlag = false;
        shutdownNotice = false;
        // Clears the scrawl state the same way resetSpeakState does, but without its broadcast.
        setLiveFlag(false);
        setRoomInfo(null);
        widgetFlag = false;
        liveFlag = false;
        hostFlag = false;
        enabledFlag = false;

        accompanyMode = 1;
        accompanyCount = 2;
        // Stops the one-shot idle hint timer, if one is scheduled.
        cancelIdleTimer();
        accompanyCurrent = null;
        accompanyNext = null;
        // Cancels the next-accompany rank timer and still broadcasts 40120408, even though
        // accompanyNext is already null here.
        clearAccompanyNext();
        cachedString = "";
        flagAh = false;

        apCount = 0;
    }

    /**
     * Read by restoreGraffiti together with roomInfo, and broadcast as 1 or 0 by resetSpeakState.
     */
    private static boolean liveFlag = false;
    private static boolean enabledFlag = false;

    /**
     * Current ScrawlStartModel. updateFlowerCount and setSeatScrawlColor edit the per-seat color
     * and flower count in its color list.
     */
    private static ScrawlStartModel roomInfo;
    private static String cachedString = "";


    /**
     * Accompany mode and count. The defaults 1 and 2 are restored by initialize, resetSpeakState
     * and release.
     */
    private static int accompanyMode = 1;
    private static int accompanyCount = 2;
    private static AccompanyItemInfo accompanyCurrent = null;
    private static AccompanyItemInfo accompanyNext = null;
    /**
     * Drives the rank countdown of accompanyNext. It is separate from countdownTimer, which drives
     * accompanyCountdown.
     */
    private static Timer accompanyTimer = null;

    /**
     * When true, onShutdownEvent shows neither the shutdown dialog nor the audio-record error
     * dialog.
     */
    private static boolean audioMuted;

    public static boolean isLikeEnabled() {
        return RoomUIManager.likeEnabled;
    }

    public static void setLikeEnabled(boolean likeEnabled) {
        RoomUIManager.likeEnabled = likeEnabled;
    }

    public static boolean isSilenced() {
        return RoomUIManager.silenced;
    }

    public static void setSilenced(boolean silenced) {
        RoomUIManager.silenced = silenced;
    }

    /**
     * Reads liveFlag as 1 or 0 before clearing it, so broadcast 40120279 carries the state that
     * was just ended.
     */
    public static void resetSpeakState() {
        final int liveFlag = (isLiveFlag() ? 1 : 0);
        setLiveFlag(false);
        setRoomInfo(null);
        setAccompanyMode(1);
        setAccompanyCount(2);
        MessageProxy.sendMessage(40120279, liveFlag);
    }

    /**
     * One FIFO queue per notice kind, created in initialize. Most enqueue methods skip the item
     * when currentRoom is null, and each show method polls one item per turn.
     */
    private static Queue<NewsFeed> memberNewsQueue;
    private static Queue<TimedText> textQueue;
    /**
     * Not part of the tip rotation: consumers use peekGift and pollGift, and setMessagesEnabled
     * drains the queue.
     */
    private static Queue<GiftNotifyData> giftQueue;
    /**
     * Filled only while messagesEnabled is false; see enqueuePacket.
     */
    private static Queue<RoomOrnamentInfo> packetQueue;
    private static Queue<GiftSpreadData> giftNewsQueue;
    private static Queue<NewsFeed> moderationQueue;
    private static Queue<NewsFeed> screenEventQueue;
    private static Queue<NewsFeed> soloModeQueue;
    private static Queue<NewsFeed> dynamicQueue;
    private static Queue<NewsFeed> thumbUpQueue;
    private static Queue<NewsFeed> scrawlQueue;
    private static Queue<NewsFeed> magicFingerQueue;
    private static Queue<NewsFeed> adminTipQueue;
    private static Queue<NewsFeed> redEnvelopQueue;

    private static boolean speakLimited = false;

    public static boolean isMessagesEnabled() {
        return messagesEnabled;
    }

    /**
     * Turning messages back on discards every gift that queued up in the meantime and keeps one
     * side effect. For each gift whose magic type is above 0, ChatRoomManager.putValue records
     * that type for the receiver. For example, gifts (receiver 5, magic 2) and (receiver 8, magic
     * 0) leave only 5→2 recorded and an empty queue.
     */
    public static void setMessagesEnabled(boolean messagesEnabled) {
        RoomUIManager.messagesEnabled = messagesEnabled;
        if (RoomUIManager.messagesEnabled) {
            GiftNotifyData gift = pollGift();
            while (gift != null) {
                if (gift.getMagicType() > 0) {
                    ChatRoomManager.putValue(gift.getReceiverId(), gift.getMagicType());
                }
                gift = pollGift();
            }
        }
    }

    /**
     * Insertion-ordered map from sender id to key. putKeyValue removes a key before putting it
     * again, so the most recent sender ends up last, which is the entry getLastEntry returns.
     */
    private static Map<Integer, Integer> keyValueMap;
    private static List<Map<Integer, Integer>> mapHistory;
    /**
     * -1 means none. Any other value is a limit in seconds waiting to be shown, and 0 selects the
     * default wording.
     */
    private static int speakLimitSeconds;
    /**
     * Passed to getRoleTitle, which treats it as a user id: the owner's id gives the owner title,
     * any other id the manager title.
     */
    private static int speakLimitRank;
    private static GiftNotifyData pendingGift;
    /**
     * Remaining thumb-up flower seconds, formatted by formatThumbUpCountdown.
     */
    private static int thumbUpSeconds = 0;
    private static long timestamp = 0;
    /**
     * -1 until startAccompanyTimer sets it; after that the timer counts it down to 0.
     */
    private static int accompanyCountdown = -1;
    private static boolean guestMode = false;
    /**
     * A single model updated in place by updatePraiseGiftCnt, so a reference from getRoomStats
     * sees later updates.
     */
    private static PraiseGiftCntModel roomStats = new PraiseGiftCntModel();
    /** 热捧鲜花开启时间 */
    private static long flowerOpenTime = 0;
    /** 是否已提示热捧鲜花开启 */
    private static boolean flowerNoticeShown = false;
    /** 热捧鲜花是否对所有人 */
    private static boolean flowerForAll = false;
    /** 点赞区是否待显示开启鲜花的提示: set with the open notice, cleared once the tip has floated */
    private static boolean showPraiseTips = false;

    private static boolean scrollLocked = false;
    private static long lastJoinTime = 0;
    private static boolean joinPending; // 加入房间的请求未得到结果
    /**
     * Set to true by the idle timer task after 30 s, and cleared by initialize and release.
     */
    private static boolean idleFlag = false;
    /**
     * onShutdownEvent stores the error code here. The dialog button lambdas read it when they are
     * clicked, not when they are created.
     */
    private static int shutdownReason;
    /**
     * Created on first use by scheduleIdleFlag and dropped by cancelIdleTimer.
     */
    private static Timer idleTimer = null;

    /**
     * True only when a valid room is set, the user is logged in (id non-zero) and the like
     * countdown has reached 0.
     */
    public static boolean canClaimLike() {
        return (currentRoom != null && currentRoom.isValid() && MasterManager.getMaster().getUserId() != 0 && likeCountdown == 0);
    }

    public static int getLikeCountdown() {
        return likeCountdown;
    }

    public static int getAccompanyCountdown() {
        return accompanyCountdown;
    }

    private static boolean shutdownNotice = false;


    /**
     * Maps a reason to text. Reasons 0, 1 and 6 have their own strings; any other value uses the
     * generic disconnect string with the code appended, so reason 105 ends in "(105)".
     */
    public static String getShutdownMessage(int reason) {
        switch (reason) {
            case 0:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_normal);
            case 1:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_pcms_disconnect);
            case 6:
                return AppUtils.getContext().getString(R.string.chat_room_type_changed_a);
            default:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_pcc_disconnect) + "(" + reason + ")";
        }
    }

    public static int getShutdownReason() {
        return shutdownReason;
    }

    /**
     * Set from the room type in onShutdownEvent just before the waiting dialog is shown.
     */
    private static int roomCountdown = 0;

    /**
     * Shows a dialog on the current activity, but only if that activity is running. Reason 6 gets
     * Cancel, which leaves, and OK, which leaves and also sends the owner id. Other reasons get
     * Exit and, when eligible, Rejoin. Every choice leaves on the common thread through
     * ChatRoomManagers.onLeaveRoom, and any exception from building or showing the dialog is
     * caught and printed.
     */
    public static void showShutdownDialog() {
        FragmentActivity activity = AppUtils.getCurrentActivity();
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        try {
            AlertDialogEx.Builder b = new AlertDialogEx.Builder(activity);
            b.setTitle(R.string.common_prompt);
            // Reason 6 uses the room-type-changed text; every other reason goes through
            // getShutdownMessage.
            b.setMessage(shutdownReason == 6 ? AppUtils.getContext().getString(R.string.chat_room_type_changed_a) : getShutdownMessage(shutdownReason));
            if (shutdownReason == 6) {
                b.setNegativeButton(R.string.common_cancel, (di, which) -> {
                    if (shutdownReason == 0) {
                        if (currentRoom != null && currentRoom.getType() == 0) {
                            // 移除房间列表项
                            RoomListManager.removeRoom(currentRoom.getRoomId());
                        }
                    }
                    Dispatcher.runOnCommonThread(() -> {
                        ChatRoomManagers.onLeaveRoom();
                        MessageProxy.sendEmptyMessage(40120033);
                        MessageProxy.sendEmptyMessage(40120016);
                    });
                });
                b.setPositiveButton(R.string.common_ok, (dialog, which) -> Dispatcher.runOnCommonThread(() -> {
                    // The owner id is read before onLeaveRoom, so the value sent with 40120341
                    // comes from the room info as it stood before leaving.
                    final int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
                    ChatRoomManagers.onLeaveRoom();
                    MessageProxy.sendEmptyMessage(40120033);
                    MessageProxy.sendEmptyMessage(40120016);
                    MessageProxy.sendMessage(40120341, ownerId);
                }));
            } else {
                // On a normal close (reason 0) of a room whose type is 0, Exit also removes that
                // room from the room list before leaving.
                b.setPositiveButton(R.string.common_exit, (di, which) -> {
                    if (shutdownReason == 0) {
                        if (currentRoom != null && currentRoom.getType() == 0) {
                            // 移除房间列表项
                            RoomListManager.removeRoom(currentRoom.getRoomId());
                        }
                    }
                    Dispatcher.runOnCommonThread(() -> {
                        ChatRoomManagers.onLeaveRoom();
                        MessageProxy.sendEmptyMessage(40120033);
                        MessageProxy.sendEmptyMessage(40120016);
                    });
                });
            }
            // 非房主、非正常关闭且网络可用时提供重新加入
            if (currentRoom != null
                    && currentRoom.getOwnerId() != MasterManager.getMasterId()
                    && shutdownReason != 0
                    && shutdownReason != 6
                    && MasterManager.isUserOnline()
                    && NetworkHelper.isConnected(AppUtils.getContext())) {
                // Offered only to a non-owner, for reasons other than 0 and 6, while the user is
                // online and the network is connected. Rejoin records a pending invite and then
                // leaves, and unlike Exit it does not send 40120016.
                b.setNegativeButton(R.string.chat_room_rejoin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Dispatcher.runOnCommonThread(new Runnable() {

                            @Override
                            public void run() {
                                ChatRoomManager.createPendingInvite();
                                ChatRoomManagers.onLeaveRoom();
                                MessageProxy.sendEmptyMessage(40120033);
                            }
                        });
                    }
                });
            }
            // The cancel path mirrors Exit but sends only 40120033.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (shutdownReason == 0 && currentRoom != null && currentRoom.getType() == 0) {
                        // 移除房间列表项
                        RoomListManager.removeRoom(currentRoom.getRoomId());
                    }
                    Dispatcher.runOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatRoomManagers.onLeaveRoom();
                            MessageProxy.sendEmptyMessage(40120033);
                        }
                    });
                }
            });
            // Back key and outside touch cannot dismiss the dialog, so the user has to pick a
            // button.
            Dialog dlg = b.create();
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setShutdownReason(int reason) {
        shutdownReason = reason;
    }

    /**
     * A resultCode of 0 reports a shutdown with errorCode as its reason, and the handling is
     * posted to the main-thread handler. Any other resultCode, or 0 when no handler exists, is
     * passed to setShutdownCountdown as a countdown in seconds.
     */
    static void onShutdownEvent(int resultCode, int errorCode) {
        if (resultCode == 0) {
            Handler handler = uiHandler;
            if (handler != null) {
                handler.post(() -> {
                    // The reason is recorded first, because the dialog buttons and
                    // showShutdownDialog read shutdownReason.
                    shutdownReason = errorCode;
                    // Codes 107 and 113 skip the shutdown flow; they only show the audio-record
                    // error dialog, and only when an activity is present and audio is not muted.
                    if (errorCode != 107 && errorCode != 113) {
                        // 可以重新加入的时候自动重新加入而不关闭
                        if (shutdownReason != 0 && shutdownReason != 6
                                && shutdownReason < 100 && RoomReconnector.isIdle()) {
                            // Reconnect case: the reason is non-zero, not 6, below 100, and
                            // RoomReconnector is idle. Outside RoomFrameworkUI a WaitingDialog2 is
                            // shown after setting the room countdown from the room type, and the
                            // reconnect starts on the common thread. For example, reason 5 with an
                            // idle reconnector reconnects, while reason 105 falls through to the
                            // paths below.
                            if (AppUtils.getCurrentActivity() != null
                                    && !(AppUtils.getCurrentActivity() instanceof RoomFrameworkUI)) {
                                setRoomCountdown(ChatRoomManager.getRoomInfo().getRoomType());
                                new WaitingDialog2(AppUtils.getCurrentActivity(), ChatRoomManager.getRoomInfo()).show();
                            }
                            Dispatcher.runOnCommonThread(new Runnable() {
                                @Override
                                public void run() {
                                    RoomReconnector.startReconnect(ChatRoomManager.getRoomInfo());
                                }
                            });
                        } else if (messagesEnabled) {
                            // No reconnect and messages enabled: the close events are broadcast
                            // first. Reason 6 then gets the same Cancel/OK dialog as
                            // showShutdownDialog, built on the current activity or the app
                            // context; any other reason gets a toast and a direct leave.
                            MessageProxy.sendEmptyMessage(40120016);
                            MessageProxy.sendEmptyMessage(40120033);
                            if (shutdownReason == 6) {
                                Context context = AppUtils.getCurrentActivity();
                                if (context == null) {
                                    context = AppUtils.getContext();
                                }
                                AlertDialogEx.Builder b = new AlertDialogEx.Builder(context);
                                b.setTitle(R.string.common_prompt);
                                b.setMessage(AppUtils.getContext().getString
                                        (R.string.chat_room_type_changed_a));
                                b.setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                                    if (shutdownReason == 0) {
                                        if (currentRoom != null && currentRoom.getType() == 0) {
                                            // 移除房间列表项
                                            RoomListManager.removeRoom(currentRoom.getRoomId());
                                        }
                                    }
                                    Dispatcher.runOnCommonThread(() -> {
                                        ChatRoomManagers.onLeaveRoom();
                                        MessageProxy.sendEmptyMessage(40120033);
                                        MessageProxy.sendEmptyMessage(40120016);
                                    });
                                });
                                b.setPositiveButton(R.string.common_ok, (dialog, which) -> Dispatcher.runOnCommonThread(() -> {
                                    final int ownerId = ChatRoomManager.getRoomInfo().getOwnerId();
                                    ChatRoomManagers.onLeaveRoom();
                                    MessageProxy.sendEmptyMessage(40120033);
                                    MessageProxy.sendEmptyMessage(40120016);
                                    MessageProxy.sendMessage(40120341, ownerId);
                                }));
                                Dialog dlg = b.create();
                                dlg.setCancelable(false);
                                dlg.setCanceledOnTouchOutside(false);
                                dlg.show();
                            } else {
                                AppUtils.showToast(getShutdownMessage(errorCode));
                                Dispatcher.runOnCommonThread(() -> ChatRoomManagers.onLeaveRoom());
                            }
                        } else if (!isAudioMuted()) {
                            // Messages disabled: falls back to showShutdownDialog unless audio is
                            // muted.
                            showShutdownDialog();
                        }
                    } else if (AppUtils.getCurrentActivity() != null && !isAudioMuted()) {
                        ChatRoomHelper.showAudioRecordError(AppUtils.getCurrentActivity());
                    }
                });
                return;
            }
        }
        // The result code itself becomes the countdown value.
        setShutdownCountdown(resultCode);
    }

    private static int shutdownCountdown;

    /**
     * State 1 raises the notice; 5 s later, unless cancelled, UiHandler marks StateCache as
     * waiting and broadcasts 40120028 again. Any other state lowers the notice and cancels that
     * pending step. Each call with state 1 queues its own delayed message.
     */
    static void updateShutdownNotice(int state) {
        if (state == 1) {
            shutdownNotice = true;
            sendDelayed(MSG_NETWORK_RESEND_MESSAGES, 5000);
        } else {
            shutdownNotice = false;
            removeMessagesOf(MSG_NETWORK_RESEND_MESSAGES);
        }
        MessageProxy.sendEmptyMessage(40120028);
    }

    static void resetCountdowns() {
        clearShutdownCountdown();
    }

    public static DynamicMessageInfo getTipText() {
        return tipText;
    }

    /**
     * Text items carry a duration in seconds and have top priority in dispatchNextNotice.
     * textQueue must already exist, so initialize has to run first.
     */
    static void enqueueText(final String text, final int duration) {
        TimedText e = new TimedText(text, duration);
        textQueue.add(e);
        dispatchNextNotice();
    }

    /**
     * Stores the remaining seconds and starts the one-second tick. A value of 3 shows 0'03",
     * 0'02", 0'01" and then 0'00", after which the tick stops reposting itself.
     */
    static void setShutdownCountdown(int countdown) {
        shutdownCountdown = countdown;
        MessageProxy.sendEmptyMessage(40120067);
        sendDelayed(MSG_SHOW_SHUTDOWN_TIMER, 1000);
        dispatchNextNotice();
    }

    /**
     * Removing the pending tick is what makes showShutdownTimer return false, so the dispatch that
     * follows moves on to the next tip.
     */
    static void clearShutdownCountdown() {
        removeMessagesOf(MSG_SHOW_SHUTDOWN_TIMER);
        shutdownCountdown = 0;
        MessageProxy.sendEmptyMessage(40120067);
        dispatchNextNotice();
    }

    /**
     * Ignores news about the room owner and keeps only the newest item. Any backlog is cleared
     * before adding, so a burst of joins shows only the last one.
     */
    static void enqueueMemberNews(NewsFeed n) {
        if (currentRoom != null && currentRoom.getOwnerId() != n.getUserId()
        ) {
            if (memberNewsQueue.size() > 0) {
                memberNewsQueue.clear();
            }
            memberNewsQueue.add(n);
            AppLogger.i("sMemberNewsFeeds : ---------------> " + memberNewsQueue.size());
            dispatchNextNotice();
        }
    }

    /**
     * Skips both the owner check and the backlog clearing done by enqueueMemberNews.
     */
    static void enqueueMemberNewsDirect(NewsFeed n) {
        memberNewsQueue.add(n);
        dispatchNextNotice();
    }

    /**
     * This and the following enqueue methods drop the item when no room is set; otherwise they add
     * it and advance the rotation.
     */
    public static void enqueueScreenEvent(NewsFeed screenEventNews) {
        if (currentRoom != null) {
            screenEventQueue.add(screenEventNews);
            dispatchNextNotice();
        }
    }

    public static void enqueueDynamic(NewsFeed news) {
        if (currentRoom != null) {
            dynamicQueue.add(news);
            dispatchNextNotice();
        }
    }

    public static void enqueueThumbUp(NewsFeed news) {
        if (currentRoom != null) {
            thumbUpQueue.add(news);
            dispatchNextNotice();
        }
    }

    public static void enqueueScrawl(NewsFeed news) {
        if (currentRoom != null) {
            scrawlQueue.add(news);
            dispatchNextNotice();
        }
    }

    public static void enqueueAdminTip(NewsFeed news) {
        if (currentRoom != null) {
            adminTipQueue.add(news);
            dispatchNextNotice();
        }
    }

    public static void enqueueSoloMode(NewsFeed newsFeed) {
        if (currentRoom != null) {
            soloModeQueue.add(newsFeed);
            dispatchNextNotice();
        }
    }

    /**
     * Skips news about the room owner, like enqueueMemberNews, but keeps the whole backlog.
     */
    static void enqueueModeration(NewsFeed news) {
        if (currentRoom != null && currentRoom.getOwnerId() != news.getUserId()
        ) {
            moderationQueue.add(news);
            dispatchNextNotice();
        }
    }

    static void enqueueRedEnvelop(NewsFeed news) {
        if (currentRoom != null) {
            redEnvelopQueue.add(news);
            dispatchNextNotice();
        }
    }

    /**
     * 礼物广播数据入队
     */
    static void enqueueGiftNews(GiftSpreadData giftSpreadData) {
        if (currentRoom != null) {
            giftNewsQueue.add(giftSpreadData);
            dispatchNextNotice();
        }
    }

    /**
     * 限时发言动态：时限（秒）存放在动态的用户ID字段，提示中以房主身份显示
     */
    static void addTimeLimitNewsFeed(NewsFeed news) {
        // With no room the level becomes 0, but setSpeakLimit returns early in that case anyway.
        setSpeakLimit(news.getUserId(), currentRoom != null ? currentRoom.getOwnerId() : 0);
    }

    /**
     * Only one pending limit is kept, so a second call before it is shown overwrites the first.
     */
    static void setSpeakLimit(int seconds, int level) {
        if (currentRoom == null) {
            return;
        }
        speakLimitSeconds = seconds;
        speakLimitRank = level;
        dispatchNextNotice();
    }

    /**
     * 获取点赞间隔时间（单位：s）
     */
    public static int getLikeInterval() {
        // Defaults to 300. Unlike startLikeTimer, it returns a non-positive configured value
        // unchanged.
        return ConfigKey.getInt(ConfigKey.CHAT_ROOM_LIKE_INTERVAL, 300);
    }

    /**
     * Restarts the like countdown for a logged-in user only. It stops any previous timer first,
     * and a non-positive configured interval becomes 300.
     */
    public static void startLikeTimer() {
        if (MasterManager.getMaster().getUserId() != 0) {
            stopLikeTimer();
            likeCountdown = ConfigKey.getInt(ConfigKey.CHAT_ROOM_LIKE_INTERVAL, 300);
            if (likeCountdown <= 0) {
                likeCountdown = 300;
            }
            // The first tick runs immediately (delay 0), so one extra second is added. With
            // interval 300, the first tick turns 301 into 300 and broadcasts 300, and the 301st
            // tick reaches 0.
            likeCountdown++;
            likeTimer = new Timer();
            likeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    likeCountdown--;
                    if (likeCountdown > 0) {
                        MessageProxy.sendMessage(40120061, likeCountdown);
                    } else {
                        // At 0 the timer cancels itself from inside its own task, then broadcasts
                        // 0 followed by 40120057.
                        stopLikeTimer();
                        MessageProxy.sendMessage(40120061, 0);
                        MessageProxy.sendEmptyMessage(40120057);
                    }
                }
            }, 0, 1000);
        }
    }

    private static void stopLikeTimer() {
        if (likeTimer != null) {
            likeTimer.cancel();
            likeTimer = null;
        }
    }

    private static Timer countdownTimer;

    /**
     * Needs a mic controller. The countdown value is stored even with no logged-in user, but the
     * mic is disabled and the timer started only for a logged-in user. Ticks start immediately, so
     * times = 3 broadcasts 2 and 1, then at 0 re-enables the mic, stops the timer and broadcasts 0
     * and 40120299.
     */
    public static void startAccompanyTimer(final int times) {
        if (getMicController() == null) {
            return;
        }
        accompanyCountdown = times;
        if (MasterManager.getMaster().getUserId() != 0) {
            micController.setEnabled(false);
            stopAccompanyTimer();
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    accompanyCountdown--;
                    if (accompanyCountdown > 0) {
                        MessageProxy.sendMessage(40120298, accompanyCountdown);
                    } else {
                        micController.setEnabled(true);
                        stopAccompanyTimer();
                        MessageProxy.sendMessage(40120298, 0);
                        MessageProxy.sendMessage(40120299);
                    }
                }
            }, 0, 1000);
        }
    }

    private static void stopAccompanyTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Highest-priority source. It returns true while a text is on screen (its MSG_SHOW_NEXT_NOTICE
     * is pending) and also when uiHandler is null, and either way dispatchNextNotice tries no
     * lower source. Showing a text removes any member-news expiry, and the text's duration in
     * seconds becomes the delay, so 4 gives 4000 ms.
     */
    private static synchronized boolean showNextText() {
        if (uiHandler != null && !hasPendingMessage(MSG_SHOW_NEXT_NOTICE)) {
            if (!textQueue.isEmpty()) {
                removeMessagesOf(MSG_SHOW_MEMBER_NEWS);
                TimedText msg = textQueue.poll();
                tipText.setMessageContent(msg.getText());
                sendDelayed(MSG_SHOW_NEXT_NOTICE, msg.getDuration() * 1000);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Active only while a countdown tick is pending. Minutes and zero-padded seconds are tinted
     * and placed between the prefix and suffix strings, so 125 gives 2'05". It schedules no expiry
     * of its own, because the tick re-dispatches every second.
     */
    @SuppressLint("DefaultLocale")
    private static synchronized boolean showShutdownTimer() {
        if (hasPendingMessage(MSG_SHOW_SHUTDOWN_TIMER)) {
            String prefix = AppUtils.getContext().getString(R.string.chat_room_shutdown_timer_prefix);
            String suffix = AppUtils.getContext().getString(R.string.chat_room_shutdown_timer_suffix);
            String value = shutdownCountdown / 60 + "'" + String.format("%02d", shutdownCountdown % 60) + "\"";
            if (tipText.getMemberMsgInfo() == null) {
                MemberWealthInfo message = new MemberWealthInfo();
                message.setUserId(ChatRoomManager.getRoomInfo().getOwnerId());
                message.setShowDynamicMessage(true);
            }
            tipText.setMemberMsgInfo(new MemberWealthInfo());
            tipText.setMessageContent(TextUtils.concat(prefix,
                    ChatRoomHelper.tintWithThemeColor(value), suffix));
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * The queue is checked before the pending expiry, so while one moderation tip is up further
     * items wait. The name falls back to the feed's own name when the card has none. Types 3 to 6
     * pick the kick-out, blacklist, owner-forbid and system-admin-forbid suffixes; any other type
     * gets no suffix. The tip is held for 3 s.
     */
    private static synchronized boolean showModerationNotice() {
        if (moderationQueue != null && !moderationQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_MODERATION_NOTICE)) {
                return true;
            }
            NewsFeed news = moderationQueue.poll();
            CharSequence name = UserCardManager.getUserName(news.getUserId());
            if (TextUtils.isEmpty(name)) {
                name = news.getUserName();
            }
            SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString
                    (AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
            String suffix = "";
            if (news.getType() == 3) {
                suffix = formatWithString("", R.string.chat_room_kick_out_suffix);
            } else if (news.getType() == 4) {
                suffix = formatManagerNotice(news.getManagerId(), R.string.chat_room_be_added_blacklist);
            } else if (news.getType() == 5) {
                suffix = formatManagerNotice(news.getManagerId(), R.string.chat_room_forbid_by_owner_suffix);
            } else if (news.getType() == 6) {
                suffix = AppUtils.getContext().getString(R.string.chat_room_forbid_by_sys_admin_suffix);
            }
            tipText.setMemberMsgInfo(new MemberWealthInfo());
            tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text), " ",
                    suffix));
            sendDelayed(MSG_SHOW_MODERATION_NOTICE, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Resets the pending limit to -1 before formatting, so each limit is shown once. Text is set
     * only when the speak state is 1: a positive value gives the role title and the seconds, for
     * example 60 with the owner's id as rank gives the owner title and "60", while 0 or less gives
     * the default text. Either way the slot is held for 3 s.
     */
    private static synchronized boolean showSpeakLimitTip() {
        int second = speakLimitSeconds;
        if (second != -1) {
            if (hasPendingMessage(MSG_SHOW_SPEAK_LIMIT)) {
                return true;
            }
            speakLimitSeconds = -1;
            if (ChatRoomManager.getSpeakState() == 1) {
                if (second > 0) {
                    // This local tipText is only the format string; the shared tip is reached as
                    // RoomUIManager.tipText.
                    String tipText = AppUtils.getContext().getString(R.string.chat_room_limit_speak_mode_tips_format);
                    RoomUIManager.tipText.setMessageContent(String.format(Locale.getDefault(), tipText, getRoleTitle(speakLimitRank), String.valueOf(second)));
                } else {
                    RoomUIManager.tipText.setMessageContent(AppUtils.getContext().getString(R.string.chat_room_limit_speak_mode_tips_default));
                }
            }
            sendDelayed(MSG_SHOW_SPEAK_LIMIT, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * 礼物广播通知
     */
    private static synchronized boolean showGiftNews() {
        if (giftNewsQueue != null && !giftNewsQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_GIFT_NEWS)) {
                return true;
            }
            final GiftSpreadData m = giftNewsQueue.poll();
            if (m.getProductId() != 2) {
                String userName = UserViewHelper.resolveDisplayName(m.getGiftGrabId(),
                        UserCardManager.getUserCard(m.getGiftGrabId(),
                                null), m.getReceiverName());
                if (RedEnvelopUtils.isRedEnvelopSent(m.getGiverId())) {
                    tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(userName),
                            " ", AppUtils.getContext().getText(R.string.red_envelop_at_daodao)));
                } else {
                    tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(userName),
                            " ", AppUtils.getContext().getText(R.string.chat_room_distribute_gift_news_notify)));
                }
            }
            sendDelayed(MSG_SHOW_GIFT_NEWS, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Polls one event and returns true at once. The text and the 3 s expiry are set only in the
     * asynchronous user-info callback.
     */
    private static synchronized boolean showScreenEvent() {
        if (screenEventQueue != null && !screenEventQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_SCREEN_EVENT_NOTICE)) {
                return true;
            }

            final NewsFeed screenEventNews = screenEventQueue.poll();
            if (screenEventNews == null || currentRoom == null) {
                return false;
            }
            // The owner id captured here is compared in the callback, so a reply that arrives
            // after the room closed or changed owner (or whose owner is 0) is dropped.
            final int ownerId = currentRoom.getOwnerId();
            UserViewHelper.queryUserInfo(screenEventNews.getUserId(), new UserInfoCallback() {

                @Override
                public void onQueryUserInfo(UserCard user, UserHonor userHonor) {
                    if (currentRoom == null) {
                        return;
                    }
                    final int currentOwnerId = currentRoom.getOwnerId();
                    if (ownerId != currentOwnerId || currentOwnerId == 0) {
                        return;
                    }
                    String userName = user != null ? user.getUserName() : "";
                    SpannableStringBuilder nameText = ParseIOSEmoji.getContainFaceString
                            (AppUtils.getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
                    if (screenEventNews.getType() == 7) {           // 开启视频直播
                        tipText.setMessageContent(TextUtils.concat
                                (ChatRoomHelper.tintWithThemeColor(nameText),
                                        AppUtils.getContext().getString(R.string.chat_room_live_video_start_message)));
                    } else if (screenEventNews.getType() == 8) {    // 结束视频直播

                        // For a stop event, when the related user is the owner and differs from
                        // the event's user, the owner-stopped wording wraps the name. Otherwise
                        // the tip shows "房主" if the owner stopped their own stream, or the user's
                        // name.
                        if (screenEventNews.getUserId() != screenEventNews.getRelatedUserId()
                                && screenEventNews.getRelatedUserId() == currentOwnerId) {
                            // 房主结束他人的直播
                            tipText.setMessageContent(TextUtils.concat
                                    (AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message_1),
                                            ChatRoomHelper.tintWithThemeColor(nameText),
                                            AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message_2)));
                        } else {

                            if (screenEventNews.getUserId() == currentOwnerId) {
                                tipText.setMessageContent(TextUtils.concat
                                        (ChatRoomHelper.tintWithThemeColor("房主"),
                                                AppUtils.getContext().getString
                                                        (R.string.chat_room_live_video_stop_message)));
                            } else {
                                tipText.setMessageContent(TextUtils.concat
                                        (ChatRoomHelper.tintWithThemeColor(nameText),
                                                AppUtils.getContext().getString
                                                        (R.string.chat_room_live_video_stop_message)));
                            }
                        }
                    } else if (screenEventNews.getType() == 12) {   // 开启屏幕共享
                        tipText.setMessageContent(TextUtils.concat
                                (ChatRoomHelper.tintWithThemeColor(nameText),
                                        AppUtils.getContext().getString
                                                (R.string.chat_room_share_screen_start_message)));
                    } else if (screenEventNews.getType() == 14) {
                        // 关闭屏幕共享
                        if (screenEventNews.getUserId() != screenEventNews.getRelatedUserId()
                                && screenEventNews.getRelatedUserId() == currentOwnerId) {
                            // 关闭者非演示者，且关闭者是房主
                            tipText.setMessageContent(TextUtils.concat
                                    (AppUtils.getContext().getString
                                            (R.string.chat_room_live_video_stop_message_1),
                                            ChatRoomHelper.tintWithThemeColor(nameText),
                                            AppUtils.getContext().getString
                                                    (R.string.chat_room_share_screen_stop_message_2)));
                        } else {
                            if (screenEventNews.getUserId() == currentOwnerId) {
                                tipText.setMessageContent(TextUtils.concat
                                        (ChatRoomHelper.tintWithThemeColor("房主"),
                                                AppUtils.getContext().getString
                                                        (R.string.chat_room_share_screen_stop_message)));
                            } else {
                                tipText.setMessageContent(TextUtils.concat
                                        (ChatRoomHelper.tintWithThemeColor(nameText),
                                                AppUtils.getContext().getString
                                                        (R.string.chat_room_share_screen_stop_message)));
                            }
                        }
                    }
                    sendDelayed(MSG_SHOW_SCREEN_EVENT_NOTICE, 3000);
                    MessageProxy.sendEmptyMessage(40120045);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Uses only the card name for the user, with no fallback to a name in the feed, and holds the
     * slot for 3 s.
     */
    private static synchronized boolean showDynamicNotice() {
        if (dynamicQueue != null && !dynamicQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_DYNAMIC_NOTICE)) {
                return true;
            }

            final NewsFeed news = dynamicQueue.poll();
            if (news == null) {
                return false;
            }
            CharSequence name = UserCardManager.getUserName(news.getUserId());
            SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
            tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text),
                    AppUtils.getContext().getString(R.string.music_room_dynamic_message)));
            sendDelayed(MSG_SHOW_DYNAMIC_NOTICE, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Types 10 and 11 show the open and close flower texts with the name looked up from the room
     * info's order id. Other types leave the previous text in place but still hold the slot for 3
     * s.
     */
    private static synchronized boolean showThumbUpNotice() {
        if (thumbUpQueue != null && !thumbUpQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_THUMB_UP_NOTICE)) {
                return true;
            }
            NewsFeed news = thumbUpQueue.poll();
            if (news == null) {
                return false;
            }
            int type = news.getType();
            if (type == 10) {
                tipText.setMessageContent(TextUtils.concat
                        (ChatRoomHelper.tintWithThemeColor(UserCardManager.getUserName
                                (ChatRoomManager.getRoomInfo().getOrderId())), AppUtils.getContext().
                                getString(R.string.chat_room_room_open_thumb_up_flowers)));

            } else if (type == 11) {
                tipText.setMessageContent(TextUtils.concat
                        (ChatRoomHelper.tintWithThemeColor(UserCardManager.getUserName
                                (ChatRoomManager.getRoomInfo().getOrderId())), AppUtils.getContext().
                                getString(R.string.chat_room_room_close_thumb_up_flowers)));
            }
            sendDelayed(MSG_SHOW_THUMB_UP_NOTICE, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Shows the same owner-opened-scrawl text whatever the item holds; the item is only consumed.
     */
    private static synchronized boolean showScrawlNotice() {
        if (scrawlQueue != null && !scrawlQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_SCRAWL_NOTICE)) {
                return true;
            }
            NewsFeed news = scrawlQueue.poll();
            if (news == null) {
                return false;
            }
            tipText.setMessageContent(
                    TextUtils.concat(
                            ChatRoomHelper.tintWithThemeColor("房主"),
                            AppUtils.getContext().getString(R.string.chat_room_owner_open_scrawl)
                    ));
            sendDelayed(MSG_SHOW_SCRAWL_NOTICE, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * The magic finger name comes from the feed type and fills all three placeholders of the tip
     * format.
     */
    private static synchronized boolean showMagicFingerNotice() {
        if (magicFingerQueue != null && !magicFingerQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_MAGIC_FINGER_NOTIFY)) {
                return true;
            }
            final NewsFeed news = magicFingerQueue.poll();
            if (news == null) {
                return false;
            }
            final String userName = UserViewHelper.resolveDisplayName(news.getUserId(), null, UserCardManager.getUserName(news.getUserId()));
            SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString
                    (AppUtils.getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
            final String fingerName = ChatRoomHelper.getMagicFingerName(news.getType());
            // This local String shadows the field, which is why the field is written as
            // RoomUIManager.tipText below.
            final String tipText = String.format(AppUtils.getContext().
                    getString(R.string.magic_finger_use_tips), fingerName, fingerName, fingerName);
            RoomUIManager.tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text),
                    tipText));
            sendDelayed(MSG_SHOW_MAGIC_FINGER_NOTIFY, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * When no display name resolves, the tip is built later in the query callback; nothing is
     * shown if that callback gets no user. It returns true in both cases because the item has been
     * consumed.
     */
    private static synchronized boolean showAdminTip() {
        if (adminTipQueue != null && !adminTipQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_ADMIN_TIP)) {
                return true;
            }
            final NewsFeed news = adminTipQueue.poll();
            if (news == null) {
                return false;
            }
            final String userName = UserViewHelper.resolveDisplayName
                    (news.getUserId(), null, UserCardManager.getUserName(news.getUserId()));
            if (TextUtils.isEmpty(userName)) {
                UserViewHelper.queryUserInfo(news.getUserId(), new UserInfoCallback() {
                    @Override
                    public void onQueryUserInfo(UserCard user, UserHonor userHonor) {
                        if (user == null) {
                            return;
                        }
                        showAdminTipText(user.getUserName());
                    }
                });
            } else {
                showAdminTipText(userName);
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the tinted master title in front of the formatted admin text, blanks the member info,
     * and holds the slot for 3 s.
     */
    private static void showAdminTipText(CharSequence nameText) {
        SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString
                (AppUtils.getContext(), nameText, ParseIOSEmoji.EmojiType.SMALL);
        String tipText = String.format(AppUtils.getContext().getString(R.string.chat_room_daodao_admin_dynamic_tips), text);
        RoomUIManager.tipText.setMemberMsgInfo(new MemberWealthInfo());
        RoomUIManager.tipText.setMessageContent(
                TextUtils.concat(
                        ChatRoomHelper.tintWithThemeColor(AppUtils.getContext().getString
                                (R.string.werewolf_room_master)),
                        tipText));
        sendDelayed(MSG_SHOW_ADMIN_TIP, 3000);
        MessageProxy.sendEmptyMessage(40120045);
    }

    /**
     * An extra value of 2002 selects the spread wording; any other value selects the flowers
     * wording. The slot is held for 3 s.
     */
    private static boolean showRedEnvelopNotice() {
        if (redEnvelopQueue != null && !redEnvelopQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_RED_ENVELOP)) {
                return true;
            }
            final NewsFeed news = redEnvelopQueue.poll();
            if (news == null) {
                return false;
            }
            final String userName = UserViewHelper.resolveDisplayName
                    (news.getUserId(), null, UserCardManager.getUserName(news.getUserId()));
            SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString
                    (AppUtils.getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
            tipText.setMemberMsgInfo(new MemberWealthInfo());
            tipText.setMessageContent(
                    TextUtils.concat(
                            ChatRoomHelper.tintWithThemeColor(text),
                            AppUtils.getContext().getString
                                    (news.getExtra() == 2002 ?
                                            R.string.red_envelop_who_spread :
                                            R.string.red_envelop_who_spread_flowers)));
            sendDelayed(MSG_SHOW_RED_ENVELOP, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Names the owner as "房主" and any other user by their card name. The slot is held for 3 s.
     */
    private static synchronized boolean showSoloModeNotice() {
        if (soloModeQueue != null && !soloModeQueue.isEmpty()) {
            if (hasPendingMessage(MSG_SHOW_SOLO_EVENT_NOTICE)) {
                return true;
            }
            final NewsFeed news = soloModeQueue.poll();
            if (news == null) {
                return false;
            }
            if (news.getUserId() == currentRoom.getOwnerId()) {
                tipText.setMessageContent(
                        TextUtils.concat(
                                ChatRoomHelper.tintWithThemeColor("房主"),
                                AppUtils.getContext().getString(R.string.chat_room_solo_open_mode)
                        ));
            } else {
                CharSequence name = UserCardManager.getUserName(news.getUserId());
                SpannableStringBuilder text = ParseIOSEmoji.getContainFaceString
                        (AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                tipText.setMessageContent(
                        TextUtils.concat(
                                ChatRoomHelper.tintWithThemeColor(text),
                                AppUtils.getContext().getString(R.string.chat_room_solo_open_mode)
                        ));
            }
            sendDelayed(MSG_SHOW_SOLO_EVENT_NOTICE, 3000);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no handler, so after release every show method treats its slot
     * as free.
     */
    private static boolean hasPendingMessage(int type) {
        return uiHandler != null && uiHandler.hasMessages(type);
    }

    /**
     * Removes every delayed code, including the network-resend one. It does nothing when there is
     * no handler.
     */
    private static void cancelAllNotices() {
        if (uiHandler != null) {
            removeMessagesOf(MSG_SHOW_NEXT_NOTICE);
            removeMessagesOf(MSG_SHOW_SHUTDOWN_TIMER);
            removeMessagesOf(MSG_SHOW_MEMBER_NEWS);
            removeMessagesOf(MSG_SHOW_MODERATION_NOTICE);
            removeMessagesOf(MSG_SHOW_GIFT_NEWS);
            removeMessagesOf(MSG_SHOW_SPEAK_LIMIT);
            removeMessagesOf(MSG_NETWORK_RESEND_MESSAGES);
            removeMessagesOf(MSG_SHOW_SCREEN_EVENT_NOTICE);
            removeMessagesOf(MSG_SHOW_SOLO_EVENT_NOTICE);
            removeMessagesOf(MSG_SHOW_DYNAMIC_NOTICE);
            removeMessagesOf(MSG_SHOW_THUMB_UP_NOTICE);
            removeMessagesOf(MSG_SHOW_SCRAWL_NOTICE);
            removeMessagesOf(MSG_SHOW_MAGIC_FINGER_NOTIFY);
            removeMessagesOf(MSG_SHOW_ADMIN_TIP);
            removeMessagesOf(MSG_SHOW_RED_ENVELOP);
        }
    }

    /**
     * Unlike most sources, it checks its own expiry before the queue. The name is the card's show
     * name, or the feed's name when that is empty.
     */
    private static synchronized boolean showMemberNews() {
        if (hasPendingMessage(MSG_SHOW_MEMBER_NEWS)) {
            return true;
        }
        if (memberNewsQueue != null && !memberNewsQueue.isEmpty()) {
            final NewsFeed news = memberNewsQueue.poll();
            if (news == null) {
                return false;
            }
            final CharSequence uName = UserViewHelper.getShowName(news.getUserId(), UserCardManager.getUserCard(news.getUserId(), null));
            CharSequence name = TextUtils.isEmpty(uName) ? news.getUserName() : uName;
            CharSequence text = ParseIOSEmoji.getContainFaceString
                    (AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
            // Starts with the plain name (toString drops the spans); the type branches below
            // replace it.
            tipText.setMessageContent(ChatRoomHelper.tintWithThemeColor(text).toString());
            if (news.getType() == 1) {
                MemberWealthInfo message = news.getMemberWealthInfo();

                if (message != null) {
                    MediaResource wealthInfo = null;
                    // The wealth level id sets how long the tip stays: 11–19 gives 3 s, 20–28
                    // gives 4 s, 29–46 gives 5 s, and anything else 3 s. Level 25, for example,
                    // keeps the tip for 4 s. When the feed has no wealth info, the previous
                    // duration is reused.
                    WealthLevelConfig table = ConfigTableManager.getTable(WealthLevelConfig.class);
                    wealthInfo = table.getLevel(message.getWealth());
                    // 按财富等级决定提示停留时长
                    if (wealthInfo.getId() >= 11 && wealthInfo.getId() <= 19) {
                        tipText.setDynamicMsgDuration(3000);
                    } else if (wealthInfo.getId() >= 20 && wealthInfo.getId() <= 28) {
                        tipText.setDynamicMsgDuration(4000);
                    } else if (wealthInfo.getId() >= 29 && wealthInfo.getId() <= 37) {
                        tipText.setDynamicMsgDuration(5000);
                    } else if (wealthInfo.getId() >= 38 && wealthInfo.getId() <= 46) {
                        tipText.setDynamicMsgDuration(5000);
                    } else {
                        tipText.setDynamicMsgDuration(3000);
                    }
                }

                CharSequence relatedName = UserViewHelper.getShowName(news.getRelatedUserId(),
                        UserCardManager.getUserCard(news.getRelatedUserId(), null));
                if (TextUtils.isEmpty(relatedName)) {
                    relatedName = news.getRelatedUserName();
                }
                SpannableStringBuilder relatedUnameText =
                        ParseIOSEmoji.getContainFaceString
                                (AppUtils.getContext(), relatedName, ParseIOSEmoji.EmojiType.SMALL);
                // Join type 1 shows "followed into" with the related user's name, 2 shows "invited
                // by", and any other value a plain entry. Each case attaches the feed's wealth
                // info to the tip.
                switch (news.getJoinType()) {
                    case 1:
                        tipText.setMessageContent(
                                TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text),
                                        "跟着", ChatRoomHelper.tintWithThemeColor(relatedUnameText),
                                        " 进入房间"));
                        tipText.setMemberMsgInfo(news.getMemberWealthInfo());
                        break;
                    case 2:
                        tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text),
                                "被", ChatRoomHelper.tintWithThemeColor(relatedUnameText),
                                "邀请 进入房间"));
                        tipText.setMemberMsgInfo(news.getMemberWealthInfo());
                        break;
                    default:
                        tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text),
                                " 进入房间"));
                        tipText.setMemberMsgInfo(news.getMemberWealthInfo());
                        break;
                }
            } else if (news.getType() == 2) {
                // Type 2 is a leave: the member info is blanked and the tip stays 3 s.
                tipText.setMemberMsgInfo(new MemberWealthInfo());
                tipText.setMessageContent(TextUtils.concat(ChatRoomHelper.tintWithThemeColor(text), " 退出房间"));
                tipText.setDynamicMsgDuration(3000);
            } else if (news.getType() == 12) {
                // Type 12 shows the owner's message-restore tip for 3 s.
                tipText.setMessageContent(
                        TextUtils.concat(
                                ChatRoomHelper.tintWithThemeColor("房主"),
                                AppUtils.getContext().getString(R.string.chat_room_daodao_msg_restore_tips)));
                tipText.setDynamicMsgDuration(3000);
            }
            // The delay is read from tipText, so any type not handled above reuses whatever
            // duration was set last.
            sendDelayed(MSG_SHOW_MEMBER_NEWS, tipText.getDynamicMsgDuration());
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * Caps the backlog: when more than 11 gifts are waiting (12 or more), the queue is emptied
     * before the new gift is added, so only the new one remains.
     */
    public static void enqueueGift(GiftNotifyData notify) {
        // 积压过多时清空
        if (giftQueue.size() > 11) {
            giftQueue.clear();
        }
        giftQueue.add(notify);
    }

    /**
     * Returns null when the queue does not exist, as well as when it is empty.
     */
    public static GiftNotifyData peekGift() {
        if (giftQueue != null) {
            return giftQueue.peek();
        }
        return null;
    }

    public static GiftNotifyData pollGift() {
        if (giftQueue != null) {
            return giftQueue.poll();
        }
        return null;
    }

    public static void setPendingGift(GiftNotifyData notify) {
        pendingGift = notify;
    }

    public static GiftNotifyData getPendingGift() {
        return pendingGift;
    }

    public static void clearPendingGift() {
        pendingGift = null;
    }

    /**
     * Packets are kept only while messages are disabled. While they are enabled, or when there is
     * no queue, packets are dropped.
     */
    public static void enqueuePacket(RoomOrnamentInfo packet) {
        if (!messagesEnabled && packetQueue != null) {
            packetQueue.add(packet);
        }
    }

    public static RoomOrnamentInfo peekPacket() {
        if (packetQueue != null) {
            return packetQueue.peek();
        }
        return null;
    }

    public static RoomOrnamentInfo pollPacket() {
        if (packetQueue != null) {
            return packetQueue.poll();
        }
        return null;
    }

    public static boolean isSpeakLimited() {
        return speakLimited;
    }

    public static void setSpeakLimited(boolean speakLimited) {
        RoomUIManager.speakLimited = speakLimited;
    }

    public static boolean isGuestMode() {
        return guestMode;
    }

    public static void setGuestMode(boolean guestMode) {
        RoomUIManager.guestMode = guestMode;
    }

    public static boolean isOwnerFlag() {
        return ownerFlag;
    }

    public static void setOwnerFlag(boolean ownerFlag) {
        RoomUIManager.ownerFlag = ownerFlag;
    }

    public static int getThumbUpSeconds() {
        return thumbUpSeconds;
    }

    public static void setThumbUpSeconds(int thumbUpSeconds) {
        RoomUIManager.thumbUpSeconds = thumbUpSeconds;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<Integer> getFlowerTypes() {
        return flowerTypes;
    }

    public static boolean isShutdownNotice() {
        return shutdownNotice;
    }

    public static long getFlowerOpenTime() {
        return flowerOpenTime;
    }

    public static void setFlowerOpenTime(long openTime) {
        flowerOpenTime = openTime;
    }

    public static boolean isFlowerNoticeShown() {
        return flowerNoticeShown;
    }

    /**
     * Also sets or clears showPraiseTips, which setShowPraiseTips can later clear on its own.
     */
    public static void setFlowerNoticeShown(boolean shown) {
        flowerNoticeShown = shown;
        showPraiseTips = shown;
    }

    public static boolean isShowPraiseTips() {
        return showPraiseTips;
    }

    public static void setShowPraiseTips(boolean show) {
        showPraiseTips = show;
    }

    public static void setFlowerForAll(boolean forAll) {
        flowerForAll = forAll;
    }

    /**
     * Queues the owner's "opened thumb-up flowers" notice (type 10).
     */
    public static void showFlowerTip() {
        // Goes through enqueueThumbUp, so the notice is dropped when no room is set.
        enqueueThumbUp(new NewsFeed(ChatRoomManager.getRoomInfo().getOwnerId(), "", 10));
    }

    public static PraiseGiftCntModel getRoomStats() {
        return roomStats;
    }

    public static void updatePraiseGiftCnt(PraiseGiftCntModel model) {
        // Count and id fields are copied only when positive, so zero values keep the previous
        // state.
        if (model.getGiftCount() > 0) {
            roomStats.setGiftCount(model.getGiftCount());
        }
        if (model.getOnceGiftCount() > 0) {
            roomStats.setOnceGiftCount(model.getOnceGiftCount());
        }
        if (model.getGiftId() > 0) {
            roomStats.setGiftId(model.getGiftId());
        }
        if (model.getPraiseGiveGiftUserId() > 0) {
            roomStats.setPraiseGiveGiftUserId(model.getPraiseGiveGiftUserId());
        }
        if (model.getPraiseUserId() > 0) {
            roomStats.setPraiseUserId(model.getPraiseUserId());
        }
        // open is copied on every call, so a model whose isOpen is false closes it even when all
        // its counts are zero.
        roomStats.setOpen(model.isOpen());
    }

    public static boolean isScrollLocked() {
        return scrollLocked;
    }

    public static void setScrollLocked(boolean scrollLocked) {
        RoomUIManager.scrollLocked = scrollLocked;
    }

    public static long getLastJoinTime() {
        return lastJoinTime;
    }

    public static void clearJoinPending() {
        joinPending = false;
    }

    public static void setLastJoinTime(long lastJoinTime) {
        RoomUIManager.lastJoinTime = lastJoinTime;
    }

    /**
     * One-shot timer that fires after 30 s and is skipped for good once UserSettings records that
     * the tip was shown. Each call made before it fires adds another task to the same timer.
     */
    public static void scheduleIdleFlag() {
        if (UserSettings.isIdleTipShown()) {
            return;
        }
        if (idleTimer == null) {
            idleTimer = new Timer();
        }
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The flag is stored in settings first, so later calls to scheduleIdleFlag return
                // early.
                UserSettings.setIdleTipShown(true);
                RoomUIManager.idleFlag = true;
                MessageProxy.sendEmptyMessage(40120273);
            }
        }, 30000);
    }

    /**
     * Cancels every pending idle task; the next schedule call creates a new timer.
     */
    public static void cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    public static boolean isIdleFlag() {
        return idleFlag;
    }

    public static void setIdleFlag(boolean idleFlag) {
        RoomUIManager.idleFlag = idleFlag;
    }

    public static void setLiveFlag(boolean liveFlag) {
        RoomUIManager.liveFlag = liveFlag;
    }

    public static boolean isLiveFlag() {
        return RoomUIManager.liveFlag;
    }

    public static ScrawlStartModel getRoomInfo() {
        return roomInfo;
    }

    public static void setRoomInfo(ScrawlStartModel model) {
        roomInfo = model;
    }

    public static boolean isWidgetFlag() {
        return widgetFlag;
    }

    public static void setWidgetFlag(boolean widgetFlag) {
        RoomUIManager.widgetFlag = widgetFlag;
    }

    public static boolean isHostFlag() {
        return hostFlag;
    }

    public static void setHostFlag(boolean hostFlag) {
        RoomUIManager.hostFlag = hostFlag;
    }

    public static boolean isEnabledFlag() {
        return enabledFlag;
    }

    public static void setEnabledFlag(boolean enabledFlag) {
        RoomUIManager.enabledFlag = enabledFlag;
    }

    private static boolean widgetFlag = false;
    private static boolean ownerFlag = false;
    private static boolean hostFlag = false;
    /**
     * 公告
     */
    private static String announcement = "";


    public static String getAnnouncement() {
        return announcement;
    }

    public static void setAnnouncement(String announcement) {
        RoomUIManager.announcement = announcement;
    }

    /**
     * Splits the seconds into minutes and seconds, so 125 s gives min 2 and second 5 for the
     * format string.
     */
    public static String formatThumbUpCountdown() {
        int countdown = thumbUpSeconds;
        int min = countdown / 60;
        int second = countdown - min * 60;

        return String.format(AppUtils.getContext().getString
                (R.string.chat_room_room_owner_close_thumb_up_flowers_tips), min, second);
    }

    public static int getAccompanyMode() {
        return accompanyMode;
    }

    public static void setAccompanyMode(int mode) {
        accompanyMode = mode;
    }

    /**
     * 设置对应顺位的花数量
     *
     * @param wheat 顺位
     * @param count 花数量
     */
    public static void updateFlowerCount(int wheat, int count) {
        // Only the first seat whose id matches is changed. The refresh event is sent even when no
        // seat matches. Unlike setSeatScrawlColor, this method does not check roomInfo for null.
        for (ScrawlColorModel model : roomInfo.getInitColorList()) {
            if (model.getSeatId() == wheat) {
                model.setFlowerCount(count);
                break;
            }
        }
        MessageProxy.sendEmptyMessage(40120287);
    }

    /**
     * 当前涂鸦画笔的颜色（座位号）与粗细，关闭涂鸦时复位为1和2
     */
    private static int scrawlColor = 1;
    private static int scrawlWidth = 2;

    public static void setScrawlColor(int color) {
        scrawlColor = color;
    }

    public static void setScrawlWidth(int width) {
        scrawlWidth = width;
    }

    /**
     * 重连后补发涂鸦开始消息，仅在涂鸦仍在进行时
     */
    public static void restoreGraffiti() {
        if (liveFlag && roomInfo != null) {
            MessageProxy.sendMessage(40120278, ChatRoomManager.getRoomType(), roomInfo);
        }
    }

    /**
     * 设置对应顺位的涂鸦颜色，与updateFlowerCount一样只改第一个匹配的顺位，并广播刷新
     */
    public static void setSeatScrawlColor(int wheat, int color) {
        if (roomInfo == null) {
            return;
        }
        for (ScrawlColorModel model : roomInfo.getInitColorList()) {
            if (model.getSeatId() == wheat) {
                model.setColor(color);
                break;
            }
        }
        MessageProxy.sendEmptyMessage(40120287);
    }

    public static int getAccompanyCount() {
        return accompanyCount;
    }

    public static void setAccompanyCount(int count) {
        accompanyCount = count;
    }

    public static AccompanyItemInfo getAccompanyCurrent() {
        return accompanyCurrent;
    }

    public static void setAccompanyCurrent(AccompanyItemInfo item) {
        accompanyCurrent = item;
    }

    public static AccompanyItemInfo getAccompanyNext() {
        return accompanyNext;
    }

    /**
     * A non-null item starts its per-second rank countdown. A null item starts nothing and leaves
     * any running timer as it is.
     */
    public static void setAccompanyNext(AccompanyItemInfo item) {
        accompanyNext = item;
        startAccompanyCountdown();
    }

    /**
     * Ticks start after 1 s and broadcast the current rank before decrementing it, so rank 2 sends
     * 2, 1 and then 0, after which the item and the timer are cleared. A second call while a timer
     * exists adds another task to that same timer.
     */
    public static void startAccompanyCountdown() {
        if (accompanyNext != null) {
            if (accompanyTimer == null) {
                accompanyTimer = new Timer();
            }
            accompanyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (accompanyNext != null) {
                        int times = accompanyNext.getRank();
                        MessageProxy.sendMessage(40120409, times);
                        if (times == 0) {
                            accompanyNext = null;
                            clearAccompanyNext();
                        } else {
                            accompanyNext.setRank(times - 1);
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * True only while an item is waiting with a rank above 0.
     */
    public static boolean hasAccompanyCountdown() {
        return accompanyNext != null && accompanyNext.getRank() > 0;
    }

    /**
     * Cancels the timer and broadcasts 40120408 but leaves accompanyNext as it is; callers set it
     * to null themselves.
     */
    public static void clearAccompanyNext() {
        if (accompanyTimer != null) {
            accompanyTimer.cancel();
            accompanyTimer = null;
        }
        MessageProxy.sendEmptyMessage(40120408);
    }

    public static int getRoomCountdown() {
        return roomCountdown;
    }

    public static boolean isAudioMuted() {
        return audioMuted;
    }

    public static void setAudioMuted(boolean audioMuted) {
        RoomUIManager.audioMuted = audioMuted;
    }

    public static String getCachedString() {
        return cachedString;
    }

    public static void setCachedString(String cachedString) {
        RoomUIManager.cachedString = cachedString;
    }

    public static boolean isFlagAh() {
        return flagAh;
    }

    public static void setFlagAh(boolean flagAh) {
        RoomUIManager.flagAh = flagAh;
    }

    public static void setRoomCountdown(int roomCountdown) {
        RoomUIManager.roomCountdown = roomCountdown;
    }

    public static void setTimestamp(long timestamp) {
        RoomUIManager.timestamp = timestamp;
    }

    public static MicController getMicController() {
        return micController;
    }

    public static void setMicController(MicController micController) {
        RoomUIManager.micController = micController;
    }

    /**
     * The role text is the master title when uid is the owner and the manager title otherwise,
     * inserted into the resource's format.
     */
    public static String formatManagerNotice(final int uid, final int resId) {
        String role = ChatRoomManager.isOwner(uid) ?
                AppUtils.getContext().getString(R.string.draw_guess_room_master) :
                AppUtils.getContext().getString(R.string.chat_room_daodao_room_manager);
        return String.format(AppUtils.getContext().getString(resId), role);
    }

    public static String formatWithString(final String replace, final int resId) {
        return String.format(AppUtils.getContext().getString(resId), replace);
    }

    public static String getRoleTitle(int uid) {
        String role = ChatRoomManager.isOwner(uid) ?
                AppUtils.getContext().getString(R.string.draw_guess_room_master) :
                AppUtils.getContext().getString(R.string.chat_room_daodao_room_manager);
        return role;
    }

    /**
     * Runs once per session; initialize and release reset ownerIntroDone. It announces the current
     * user's own entry when their wealth level id is at least 11 or they are VIP, and a VIP also
     * gets membership state 1. The news goes through enqueueMemberNews, which drops it if the user
     * is the room owner. The flag is set even when nothing was queued.
     */
    public static void sendOwnerIntro() {
        if (!ownerIntroDone) {
            MemberWealthInfo message = ChatRoomManagers.getMusicRoomManager()
                    .getSeatByUid(MasterManager.getMasterId()).getMemberWealthInfo();
            if (message != null) {
                message.setShowDynamicMessage(true);
                MediaResource wealthInfo = ConfigTableManager.getTable(WealthLevelConfig.class)
                        .getLevel(message.getWealth());
                if (wealthInfo.getId() >= 11 || MasterManager.getMaster().isVip()) {
                    NewsFeed news = new NewsFeed
                            (MasterManager.getMasterId(), MasterManager.getMasterName(), 1);
                    news.setJoinType(0);
                    news.setRelatedUserId(0);
                    news.setRelatedUserName("");
                    if (MasterManager.getMaster().isVip()) {
                        message.setMemberShipState(1);
                    }
                    message.setUserId(MasterManager.getMasterId());
                    news.setMemberWealthInfo(message);
                    RoomUIManager.enqueueMemberNews(news);
                }
            }
            ownerIntroDone = true;
        }
    }

    public static boolean isFlagAj() {
        return flagAj;
    }

    public static void setFlagAj(boolean flagAj) {
        RoomUIManager.flagAj = flagAj;
    }

    public static boolean isAutoFlag() {
        return autoFlag;
    }

    public static void setAutoFlag(boolean autoFlag) {
        RoomUIManager.autoFlag = autoFlag;
    }

    public static boolean isFlagAk() {
        return flagAk;
    }

    public static void setFlagAk(boolean flagAk) {
        RoomUIManager.flagAk = flagAk;
    }

    public static int getApCount() {
        return apCount;
    }

    public static void setApCount(int apCount) {
        RoomUIManager.apCount = apCount;
    }

    public static boolean isFlagAl() {
        return flagAl;
    }

    public static void setFlagAl(boolean flagAl) {
        RoomUIManager.flagAl = flagAl;
    }

    static void clearKeyValues() {
        if (keyValueMap != null) {
            keyValueMap.clear();
        }
    }

    /**
     * Removing the key first moves a re-put sender to the end of the order. For example, put(5,1),
     * put(7,2), put(5,3) leave the order 7, 5, and getLastEntry returns 5→3.
     */
    public static void putKeyValue(int senderId, int key) {
        removeKeyValue(senderId);
        if (keyValueMap != null) {
            keyValueMap.put(senderId, key);
        }
    }

    /**
     * Returns 0 when the sender is absent or the map does not exist.
     */
    public static int getKeyValue(int senderId) {
        int type = 0;
        if (keyValueMap != null) {
            if (keyValueMap.containsKey(senderId)) {
                type = keyValueMap.get(senderId);
            }
        }
        return type;
    }

    public static void removeKeyValue(int senderId) {
        if (keyValueMap != null) {
            if (keyValueMap.containsKey(senderId)) {
                keyValueMap.remove(senderId);
            }
        }
    }

    /**
     * Walks the whole map to reach the last-inserted entry. Returns null when the map is absent or
     * empty.
     */
    public static Map.Entry<Integer, Integer> getLastEntry() {
        if (keyValueMap == null) {
            return null;
        }
        Map.Entry<Integer, Integer> entry = null;
        Iterator<Map.Entry<Integer, Integer>> iterator = keyValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
        }
        return entry;
    }

    /**
     * Does nothing without a handler, so timed tips cannot be scheduled before initialize or after
     * release.
     */
    public static void sendDelayed(int messageType, long delay) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(messageType, delay);
        }
    }

    /**
     * Removes the given code, whichever one it is, despite the parameter's name.
     */
    public static void removeMessagesOf(int mSGSHOWGIFTNEWS) {
        if (uiHandler != null){
            uiHandler.removeMessages(mSGSHOWGIFTNEWS);
        }
    }

    /**
     * Bound to the main looper, so the tip expiries and the shutdown tick, and every
     * dispatchNextNotice they trigger, run on the main thread.
     */
    private static class UiHandler extends Handler{
        public UiHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NEXT_NOTICE:
                    dispatchNextNotice();
                    break;
                case MSG_SHOW_SHUTDOWN_TIMER:
                    // Each tick decrements, reposts and redraws. At 0 it stops reposting, which
                    // frees showShutdownTimer's slot, but the value is still broadcast.
                    if (shutdownCountdown > 0) {
                        shutdownCountdown--;
                        sendEmptyMessageDelayed(MSG_SHOW_SHUTDOWN_TIMER, 1000L);
                        RoomUIManager.dispatchNextNotice();
                    }
                    MessageProxy.sendEmptyMessage(40120067);
                    break;
                // The expiry of any timed tip frees its slot and moves the rotation on to the next
                // tip.
                case MSG_SHOW_MEMBER_NEWS:
                case MSG_SHOW_MODERATION_NOTICE:
                case MSG_SHOW_SPEAK_LIMIT:
                case MSG_SHOW_GIFT_NEWS:
                case MSG_SHOW_SCREEN_EVENT_NOTICE:
                case MSG_SHOW_SOLO_EVENT_NOTICE:
                case MSG_SHOW_DYNAMIC_NOTICE:
                case MSG_SHOW_THUMB_UP_NOTICE:
                case MSG_SHOW_SCRAWL_NOTICE:
                case MSG_SHOW_MAGIC_FINGER_NOTIFY:
                case MSG_SHOW_ADMIN_TIP:
                case MSG_SHOW_RED_ENVELOP:
                    RoomUIManager.dispatchNextNotice();
                    break;
                case MSG_NETWORK_RESEND_MESSAGES:
                    StateCache.markWaiting();
                    MessageProxy.sendEmptyMessage(40120028);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 依次尝试显示各类提示，全部没有时清空提示
     */
    private static void dispatchNextNotice() {
        // Priority order: text, member news, shutdown timer, moderation, speak limit, screen
        // event, solo mode, gift news, dynamic, thumb-up, scrawl, magic finger, admin tip, red
        // envelope. The || stops at the first true, so a tip that is showing blocks every lower
        // one. For example, with a member-news tip up and a moderation item queued, the moderation
        // item waits for that expiry. Only when every source returns false is the tip cleared and
        // 40120045 broadcast.
        if (!(showNextText() || showMemberNews()
                || showShutdownTimer() || showModerationNotice()
                || showSpeakLimitTip() || showScreenEvent()
                || showSoloModeNotice() || showGiftNews()
                || showDynamicNotice() || showThumbUpNotice()
                || showScrawlNotice() || showMagicFingerNotice()
                || showAdminTip() || showRedEnvelopNotice()
        )) {
            tipText.setMemberMsgInfo(null);
            tipText.setMessageContent("");
            MessageProxy.sendEmptyMessage(40120045);
        }
    }

}
