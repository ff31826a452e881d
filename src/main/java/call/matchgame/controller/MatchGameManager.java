/*
 * Runs a multi-user random match session held entirely in static state: joining, the voice phase
 * with its 30-second countdown, seat and like bookkeeping, chat, audio settings and scene resource
 * downloads. startCall sets a re-entry guard, resets all state and asks the server to join;
 * setVoiceState later clears the guard and, when voice is granted, starts a seconds ticker and a
 * per-seat countdown timer. Seated members live in selectedUsers, matched members in matchList,
 * and a 6×6 grid records each member's UI cell, with column seat minus one and rows stacked from
 * zero. Results reach the UI only as MessageProxy messages, and because both timers run on Timer
 * threads, the shared lists are either locked or copied before being read.
 */
package call.matchgame.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import api.cpp.request.AudioControl;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.MaskedBallRequest;
import api.cpp.request.RandomMatchRequest;

import api.request.ApiResult2;
import api.request.CommonWebApi;
import api.request.CompletionCallback;

import call.model.MessageItem;
import call.callcontrol.CallTonePlayer;

import call.matchgame.MatchGameUI;
import call.matchgame.model.MaskedBallChoice;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameSceneBase;
import call.matchgame.model.MatchGameSeatState;
import call.matchgame.model.MatchGameSession;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.config.SceneConfig;
import common.config2.ConfigKey;
import common.image3.ImageDisplay;
import common.operation.OperationActivityManager;
import common.prefs.UserSettings;
import common.ui.UserViewHelper;
import common.util.StoragePaths;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import message.data.GiftNotifyData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchGameManager {

    private static int joinState = 0;

    private static Interval interval = new Interval(30000L);

    public static int getJoinState() {
        return joinState;
    }

    public static void setJoinState(int state) {
        joinState = state;
    }

    public static void log(String msg) {
        AppLogger.i("MatchGameManager", msg, false);
    }

    public static boolean isSupported() {
        return RandomMatchRequest.isMaskedBallBusy();
    }

    private static int mode;

    /**
     * Has the same effect as setMode; both write the one mode field.
     */
    public static void setModeValue(int mode) {
        MatchGameManager.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        MatchGameManager.mode = mode;
    }

    /**
     * Seconds left in the voice phase: set to 30 by setVoiceState and lowered once a second by
     * tickTimer until it reaches 0.
     */
    private static int countdown;
    /**
     * Wall-clock milliseconds at which voice was granted; resetCallTimer and onMatchExit set it
     * back to 0.
     */
    private static long callStartTime;
    /**
     * Only one ticker runs at a time, because setVoiceState cancels the previous one before
     * creating a new one.
     */
    private static Timer tickTimer;

    private static boolean callActive = false;

    public static int getCountdown() {
        return countdown;
    }

    public static long getCallStartTime() {
        return callStartTime;
    }

    public static boolean isCallActive() {
        return callActive;
    }

    public static void setCallActive(boolean isCallingStratus) {
        callActive = isCallingStratus;
    }


    /**
     * Set when voice is granted and cleared by resetMatchState; restoreAudio treats null as "no
     * voice phase yet" and does nothing.
     */
    private static AudioManager audioManager = null;

    /**
     * Count of live match screens, changed by adjustUiCount; updateMatchPosition posts to the UI
     * only while it is above zero and otherwise moves grid cells itself.
     */
    private static int uiCount = 0;
    // 防止重复进入 startCall
    private static boolean starting = false;
    /**
     * While true, resetMatchState keeps the captured defaultVoiceOn and exitMatch keeps speakerOn;
     * resetMatchState then sets it back to false.
     */
    private static boolean autoMatch = false;

    public static void startCall(long masterId) {
        if (starting) {
            return;
        }
        // The guard stays set until setVoiceState or setStarting clears it, so any second call
        // made before then returns without effect.
        starting = true;
        callActive = true;

        // State is reset and audio parameters sent before the join request goes out, so the seat
        // lists and grid that later server events fill start empty.
        resetMatchState();
        applyAudioConfig();
        AudioModeConfig.checkServerUpdate();

        AudioSessionManager.getInstance().notifyChange("processIncall");

        // The honor lookup is asynchronous and the join is sent from its callback; a missing honor
        // is replaced by a default UserHonor, so the join still goes out with default wealth,
        // minutes, charm and gender.
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (userCard, userHonor) -> {
            if (userHonor == null) {
                userHonor = new UserHonor();
            }
            MaskedBallRequest.joinMaskedBall(masterId, userHonor.getWealth(),
                    userHonor.getOnlineMinutes(), userHonor.getCharm(),
                    userHonor.getGender());
        }, false);

    }

    public static void setVoiceState(boolean drawVoice) {
        // The re-entry guard from startCall is released whether or not voice was granted.
        starting = false;
        if (drawVoice) {
            callStartTime = System.currentTimeMillis();
            voiceActive = true;
            // Capturing the AudioManager here is what later lets restoreAudio reapply settings.
            audioManager = (AudioManager) AppUtils.getContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            AudioSessionManager.getInstance().notifyChange("afterVoice");
            AudioPlayerManager.getInstance().pause();
            AudioPlayerManager.getInstance().resume();

            // Trace: with a 1 s delay and 1 s period, the value goes 30 → 29 after one second and
            // reaches 0 after thirty ticks, at which point the ticker cancels itself; each tick
            // posts message 40250026.
            countdown = 30;
            if (tickTimer != null) {
                tickTimer.cancel();
            }
            tickTimer = new Timer();
            tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The check keeps a run that was already queued when the timer was cancelled
                    // from driving the value below zero.
                    if (countdown > 0) {
                        countdown--;
                        if (countdown == 0) {
                            tickTimer.cancel();
                        }
                        MessageProxy.sendEmptyMessage(40250026);
                    }
                }
            }, 1000L, 1000L);
            // The per-seat countdown starts alongside the ticker, and 40250026 is posted once
            // immediately so the UI shows 30 before the first tick.
            startCountdown();
            MessageProxy.sendEmptyMessage(40250026);
            OperationActivityManager.refresh();
        } else {
            AudioSessionManager.getInstance().notifyChange("reset");
        }
    }

    /**
     * Acts only when speakerOn is true: it reapplies the stored speaker flag and the stored voice
     * mode, then posts 40250027.
     */
    public static void applyVoiceSettings(boolean speakerOn, int soundType) {
        if (speakerOn) {
            setSpeakerOn(MatchGameManager.speakerOn);
            applyVoiceMode(voiceMode);
            MessageProxy.sendEmptyMessage(40250027);
        }
    }

    /**
     * Stops the seconds ticker, zeroes the start time and stops the audio player; the per-seat
     * countdown keeps running.
     */
    public static void resetCallTimer(int durationType, int usedAmount) {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        callStartTime = 0;
        AudioPlayerManager.getInstance().stop();
    }

    /**
     * Calls are meant to come in increment/decrement pairs; isUiAlive treats zero or anything
     * below it as no screen alive.
     */
    public static void adjustUiCount(boolean increment) {
        if (increment)
            uiCount++;
        else
            uiCount--;
        log("randomMatch sUICount: " + uiCount);
    }

    public static boolean isUiAlive() {
        return uiCount > 0;
    }

    /**
     * 恢复到初始状态
     */
    public static void resetMatchState() {
        log("恢复随机速配状态");
        matchStep = 0;
        voiceActive = false;

        // selectedUsers is cleared under its own lock because the countdown timer thread reads it.
        synchronized (selectedUsers) {
            selectedUsers.clear();
        }
        logMatchList("clearState", matchList);
        matchList.clear();
        currentUser = null;
        setMatchState(1);
        cancelCountdown();
        // Marked pending until requestPartner sends a like.
        resetPending = true;
        pendingMessages.clear();
        pendingText = null;
        // A normal reset turns audio back on, while an auto-match keeps the state setAutoMatch
        // captured; autoMatch is then cleared below, so only the reset right after
        // setAutoMatch(true) keeps that state.
        if (!autoMatch) {
            defaultVoiceOn = true;
        }
        setAudioEnabled(defaultVoiceOn);
        blockedIds.clear();
        autoMatch = false;
        // A new grid is allocated rather than emptied cell by cell.
        matchGrid = new MatchGameMember[6][6];
        audioManager = null;
    }

    /**
     * 发消息
     */
    public static void sendMatchUserMessage(MessageItem text) {
        // Only messages from seated members are forwarded; the item's type is overwritten with the
        // sender's seat number, and arg1 is 0, whereas sendChatMessage uses 1 for the local user's
        // own echo.
        MatchGameMember user = findUserById(text.getId());
        if (user != null) {
            text.setType(user.getSeat());
            MessageProxy.sendMessage(40250025, 0, text);
        }
    }

    private static long lastSendTime = 0L;

    /**
     * 发送消息，两次发送间隔需超过 2 秒
     */
    public static boolean sendChatMessage(String text) {
        // text must not be null. Sends are throttled with a strict 2000 ms gap: after a send at
        // 10000 ms, a try at 12000 is rejected and one at 12001 accepted. Blank text is rejected,
        // and a rejected call does not move lastSendTime.
        long now = System.currentTimeMillis();
        if (!TextUtils.isEmpty(text.trim()) && now - lastSendTime > 2000) {
            lastSendTime = now;
            MaskedBallRequest.sendMaskedBallSms(text);
            MessageItem item = new MessageItem();
            // After the server send, the local user's message is echoed to the UI with count 1.
            item.setId(MasterManager.getMasterId());
            item.setContent(text);
            item.setCount(1);
            MessageProxy.sendMessage(40250025, 1, item);
            return true;
        }
        return false;
    }


    /**
     * Ids of 0 or below are ignored; otherwise a dislike goes to the server and the user is
     * flagged locally.
     */
    public static void activateUser(int likeId) {
        if (likeId > 0) {
            MaskedBallRequest.maskedBallDislike(likeId);
            markSelected(likeId);
        }
    }

    /**
     * 退出多人随机速配
     */
    public static void exitMatch() {
        // The speaker flag survives an exit during auto-match; pitch is always reset to 0 before
        // leaving.
        if (!isAutoMatch()) {
            speakerOn = false;
        }
        voiceActive = false;
        ChatRoomRequest.setSoundPitch(0);
        MaskedBallRequest.exitMaskedBall();
    }

    private static int matchStep;

    public static int getMatchStep() {
        return matchStep;
    }

    public static void setMatchStep(int step) {
        matchStep = step;
    }

    private static boolean voiceActive = false;

    public static boolean isMatchInProgress() {
        // Both conditions must hold: a nonzero step and a granted voice phase.
        return matchStep != 0 && voiceActive;
    }

    /**
     * A plain list guarded by synchronized(selectedUsers); readers take a copy through
     * getSelectedUsers.
     */
    private static final List<MatchGameMember> selectedUsers = new ArrayList<>();
    /**
     * A synchronized wrapper; getMatchList hands out this live list rather than a copy.
     */
    private static final List<MatchGameMember> matchList = Collections.synchronizedList(new ArrayList<>());

    public static List<MatchGameMember> getSelectedUsers() {
        // A copy is returned so callers can iterate while the timer thread or other callers change
        // the list; the members in it are the same objects.
        synchronized (selectedUsers) {
            return new ArrayList<>(selectedUsers);
        }
    }

    /**
     * Each member goes to column seat−1, row 0, e.g. seat 3 → cell (2,0). placeOnGrid skips a cell
     * that is already taken and seats outside 1..6, and the grid is not emptied first.
     */
    public static void setSelectedUsers(List<MatchGameMember> users) {
        for (MatchGameMember item : users) {
            item.setUiX(item.getSeat() - 1);
            item.setUiY(0);
            placeOnGrid(item.getSeat() - 1, 0, item);
        }
        synchronized (selectedUsers) {
            selectedUsers.clear();
            selectedUsers.addAll(users);
        }
    }

    public static List<MatchGameMember> getMatchList() {
        // Returns the live synchronized list, not a copy.
        logMatchList("getMatchList", matchList);
        return matchList;
    }

    public static void appendMatchList(List<MatchGameMember> list) {
        matchList.addAll(list);
        logMatchList("setMatchList", matchList);
        for (MatchGameMember elem : list) {
            // Writes the grid directly and overwrites any occupant; a seat outside 1..6 throws
            // ArrayIndexOutOfBoundsException.
            matchGrid[elem.getSeat() - 1][0] = elem;
        }
    }

    /**
     * Logs each member's userID and roleID as a JSON array under a tag-specific debug key; if a
     * put fails, the array built so far is logged.
     */
    private static void logMatchList(String tag, List<MatchGameMember> users) {
        JSONArray array = new JSONArray();
        try {
            for (MatchGameMember user : users) {
                JSONObject obj = new JSONObject();
                obj.put("userID", user.getUserId());
                obj.put("roleID", user.getRoleId());
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.d("dbgtag-MatchList-" + tag, array.toString());
    }

    private static final Object lock = new Object();
    /**
     * Starts at 1 and resetMatchState sets it back to 1; removeUser and updateMatchPosition
     * compare it against 2 and 4.
     */
    private static int matchState = 1;

    public static int getMatchState() {
        synchronized (lock) {
            return matchState;
        }
    }

    public static void setMatchState(int state) {
        synchronized (lock) {
            log("设置状态为:" + state);
            matchState = state;
        }
    }

    /**
     * Flags exactly the members whose id equals likeId as disliked and clears the flag on all
     * others; because the copy holds the same objects, the flags stick. Returns the matching
     * member, or null.
     */
    public static MatchGameMember markSelected(int likeId) {
        MatchGameMember result = null;
        List<MatchGameMember> users = getSelectedUsers();
        for (MatchGameMember user : users) {
            if (user != null) {
                if (user.getUserId() == likeId) {
                    user.setDisliked(true);
                    result = user;
                } else {
                    user.setDisliked(false);
                }
            }
        }
        return result;
    }

    /**
     * Both users must be seated, or nothing happens. The target records the sender in its likeMe
     * list, and the sender records the target and its picked slot; when the target is the local
     * user and matchState is not 2, the sender becomes currentUser.
     */
    public static void updateMatchPosition(int senderId, int targetId, int slotIndex) {
        MatchGameMember targetUser = findUserById(targetId);
        MatchGameMember senderUser = findUserById(senderId);
        if (targetUser != null && senderUser != null) {
            targetUser.addLikeMe(senderId);
            senderUser.setLikeUser(targetId);
            if (targetId == MasterManager.getMasterId() && getMatchState()
                    != 2) {
                setCurrentUser(senderUser);
            }
            senderUser.setPickedSlot(slotIndex);
            log("sIsUIAlive = " + uiCount);
            if (isUiAlive()) {
                // With a screen alive, the UI does the move itself, so the grid is left unchanged
                // here.
                MessageProxy.sendMessage(40250014, senderId, targetId);
            } else {
                // The sender's old cell is freed only if it still holds the sender. Example:
                // target at (2,0), sender at (4,0): (4,0) is cleared, findFreeSlot(2) returns 1,
                // and the sender lands at (2,1). If column 2 is full, the row becomes −1 and
                // placeOnGrid refuses it.
                if (matchGrid[senderUser.getUiX()][senderUser.getUiY()] == senderUser) {
                    matchGrid[senderUser.getUiX()][senderUser.getUiY()] = null;
                }
                senderUser.setUiX(targetUser.getUiX());
                senderUser.setUiY(findFreeSlot(targetUser.getUiX()));
                placeOnGrid(senderUser.getUiX(), senderUser.getUiY(), senderUser);
            }
        }
    }

    private static MatchGameMember currentUser;

    public static MatchGameMember getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(MatchGameMember user) {
        currentUser = user;
    }

    /**
     * Puts the member at column seat−1, row 0, overwriting any occupant, and replaces any seated
     * member with the same seat in selectedUsers. Returns the same object it was given.
     */
    public static MatchGameMember placeUser(MatchGameMember pos) {
        MatchGameMember elem = pos;
        elem.setUiX(elem.getSeat() - 1);
        elem.setUiY(0);
        matchGrid[elem.getUiX()][elem.getUiY()] = elem;
        placeOnGrid(elem.getUiX(), elem.getUiY(), elem);
        MatchGameMember existing = findUserBySeat(elem.getSeat());
        synchronized (selectedUsers) {
            if (existing != null) {
                selectedUsers.remove(existing);
            }
            selectedUsers.add(elem);
        }
        return elem;
    }

    /**
     * targetId is first removed from every seated member's likeMe list, even if the target itself
     * is not seated, in which case null is returned. Otherwise the target leaves the seat list and
     * its grid cell, and currentUser is cleared if it was the target, unless matchState is 2 or 4.
     */
    public static MatchGameMember removeUser(int targetId) {
        List<MatchGameMember> users = getSelectedUsers();
        for (MatchGameMember elem : users) {
            if (elem != null && elem.getLikeMeList().contains(targetId))
                elem.removeLikeMe(targetId);
        }
        MatchGameMember targetUser = findUserById(targetId);
        if (targetUser == null) return null;
        synchronized (selectedUsers) {
            selectedUsers.remove(targetUser);
        }

        matchGrid[targetUser.getUiX()][targetUser.getUiY()] = null;
        // Reset state if current user removed
        if (getCurrentUser() != null && getCurrentUser().getUserId() == targetId
                && getMatchState() != 4
                && getMatchState() != 2) {
            setCurrentUser(null);
        }
        return targetUser;
    }

    /**
     * Same clean-up as removeUser, but an unseated id yields a new MatchGameMember(targetId)
     * instead of null. When the local user is the one taken, the audio session is reset and the
     * player is stopped and released.
     */
    public static MatchGameMember takeUser(int targetId) {
        List<MatchGameMember> users = getSelectedUsers();
        for (MatchGameMember elem : users) {
            if (elem.getLikeMeList().contains(targetId))
                elem.removeLikeMe(targetId);
        }
        MatchGameMember targetUser = findUserById(targetId);
        if (targetUser == null)
            targetUser = new MatchGameMember(targetId);
        else {
            synchronized (selectedUsers) {
                selectedUsers.remove(targetUser);
            }
        }

        matchGrid[targetUser.getUiX()][targetUser.getUiY()] = null;
        if (targetId == MasterManager.getMasterId()) {
            AudioSessionManager.getInstance().notifyChange("reset");
            AudioPlayerManager.getInstance().stop();
            AudioPlayerManager.getInstance().release();
        }
        return targetUser;
    }

    /**
     * Linear scan over a copy of the seat list; the first member with that id wins.
     */
    public static MatchGameMember findUserById(int userId) {
        List<MatchGameMember> users = getSelectedUsers();
        for (MatchGameMember user : users) {
            if (user != null && user.getUserId() == userId)
                return user;
        }
        return null;
    }

    public static MatchGameMember findUserBySeat(int seat) {
        List<MatchGameMember> users = getSelectedUsers();
        for (MatchGameMember user : users) {
            if (user != null && user.getSeat() == seat)
                return user;
        }
        return null;
    }

    /**
     * Finds the local user in matchList, then the user it likes; returns null if either is
     * missing.
     */
    public static MatchGameMember getPartnerUser() {
        MatchGameMember self = findMatchUser(MasterManager.getMasterId());
        if (self == null) return null;
        return findMatchUser(self.getLikeUser());
    }

    public static MatchGameMember findMatchUser(int userId) {
        logMatchList("getMatchUser", matchList);
        for (MatchGameMember user : matchList) {
            if (user != null && user.getUserId() == userId)
                return user;
        }
        return null;
    }

    /**
     * Each choice is replayed as sender = userId and target = otherUserId; choices where either
     * user is not seated are skipped.
     */
    public static void restoreMatches(List<MaskedBallChoice> resultList) {
        for (MaskedBallChoice result : resultList) {
            MatchGameMember elem = findUserById(result.getUserId());
            MatchGameMember sender = findUserById(result.getOtherUserId());
            if (elem != null && sender != null) {
                updateMatchPosition(result.getUserId(), result.getOtherUserId(), result.getPickedSlot());
            }
        }
    }

    public static boolean isMatched(int userId) {
        logMatchList("isMatched", matchList);
        for (MatchGameMember matchUser : matchList) {
            if (matchUser != null && matchUser.getUserId() == userId)
                return true;
        }
        return false;
    }

    /**
     * 倒计时
     */
    private static Timer countdownTimer;

    /**
     * Any running countdown is cancelled first, so restarts never stack. The task runs at once and
     * then every second.
     */
    public static void startCountdown() {
        log("启动倒计时计时器 MatchState : " + matchState);
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (getSelectedUsers() != null) {
                    List<MatchGameSeatState> elementStates = new ArrayList<>();
                    for (MatchGameMember elem : getSelectedUsers()) {
                        // Every seated member with a non-negative picked slot is reported as (uiX,
                        // uiY, slot) and then decremented; e.g. a slot of 3 is reported as 3, 2,
                        // 1, 0 over four runs and then drops out at −1. The list is posted as
                        // 40250021 even when empty.
                        if (elem.getPickedSlot() >= 0) {
                            elementStates.add(new MatchGameSeatState(elem.getUiX(), elem.getUiY(),
                                    elem.getPickedSlot()));
                            elem.setPickedSlot(elem.getPickedSlot() - 1);
                        }
                    }
                    MessageProxy.sendMessage(40250021, elementStates);
                }
            }
        }, 0L, 1000L);
    }

    public static void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Nulling the field makes a second cancel a no-op.
            countdownTimer = null;
        }
    }

    public static void openMatchGameUI() {
        MatchGameUI.startMatchGame(AppUtils.getContext());
    }

    /**
     * The enabled flag lives in AudioPlayerManager, so reset, auto-match and restoreAudio all go
     * through these wrappers.
     */
    public static boolean isAudioEnabled() {
        return AudioPlayerManager.getInstance().isEnabled();
    }

    public static void setAudioEnabled(boolean enabled) {
        AudioPlayerManager.getInstance().setEnabled(enabled);
    }

    public static void toggleAudio() {
        setAudioEnabled(!isAudioEnabled());
    }

    /**
     * Values 0–3 select a pitch in applyVoiceMode; anything else falls back to 0.
     */
    private static int voiceMode;
    private static boolean speakerOn = false;

    public static boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * The flag goes to setMicPaused as is and to speaker inverted: passing true pauses the mic and
     * calls speaker(false).
     */
    public static void setSpeakerOn(boolean enabled) {
        speakerOn = enabled;
        AudioControl.setMicPaused(speakerOn);
        ChatRoomRequest.speaker(!enabled);
    }

    public static void toggleSpeaker() {
        setSpeakerOn(!speakerOn);
    }

    private static int roundStatus = 1;

    public static int getRoundStatus() {
        return roundStatus;
    }

    public static void setRoundStatus(int round) {
        roundStatus = round;
    }

    public static boolean isRoundPhaseA(int round) {
        // Rounds 1–4 count as phase A and rounds 5–6 as phase B; any other value, such as 0 or 7,
        // is in neither.
        return round == 1 || round == 2
                || round == 3 || round == 4;
    }

    public static boolean isRoundPhaseB(int round) {
        return round == 5 || round == 6;
    }

    private static boolean resetPending;

    public static boolean isResetPending() {
        return resetPending;
    }

    public static void setResetPending(boolean pending) {
        resetPending = pending;
    }

    /**
     * A LinkedBlockingQueue, so adds and polls from different threads need no extra lock; it is
     * emptied by resetMatchState, and peek and poll return null when it is empty.
     */
    private static Queue<GiftNotifyData> pendingMessages = new LinkedBlockingQueue<>();

    public static void enqueueMessage(GiftNotifyData message) {
        pendingMessages.add(message);
    }

    public static GiftNotifyData peekMessage() {
        return pendingMessages != null ? pendingMessages.peek() : null;
    }

    public static GiftNotifyData pollMessage() {
        return pendingMessages != null ? pendingMessages.poll() : null;
    }

    /**
     * Id 0 and cases where the local user or the target is not seated are ignored. The like is
     * allowed only if the target likes nobody (0) or already likes the local user; e.g. a target
     * who likes another user gets a toast and no request.
     */
    public static void requestPartner(int targetUserId) {
        if (targetUserId == 0)
            return;
        MatchGameMember myElem = findUserById(MasterManager.getMasterId());
        MatchGameMember targetElem = findUserById(targetUserId);
        if (myElem == null || targetElem == null) {
            return;
        }
        boolean canRequest = targetElem.getLikeUser() == MasterManager.getMasterId()
                || targetElem.getLikeUser() == 0;
        if (!canRequest) {
            AppUtils.showToast(R.string.random_match_more_select_error_toast);
            return;
        }
        MaskedBallRequest.maskedBallLike(targetUserId);
        // Local state changes right after the request is sent, without waiting for a server reply.
        setResetPending(false);
        myElem.setLikeUser(targetUserId);
    }

    /**
     * Both timers stop and the start time is zeroed; the audio player is stopped and released only
     * when the local user is not in matchList, so a matched user keeps playback. Exit code and
     * extra are posted as 40250003.
     */
    public static void onMatchExit(int exitCode, int extra) {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        cancelCountdown();
        callStartTime = 0;
        AudioSessionManager.getInstance().notifyChange("reset");
        if (!isMatched(MasterManager.getMasterId())) {
            AudioPlayerManager.getInstance().stop();
            AudioPlayerManager.getInstance().release();
        }
        log("退出多人随机速配    result : " + exitCode);
        MessageProxy.sendMessage(40250003, exitCode, extra);
    }

    private static String pendingText;

    public static void setPendingText(String text) {
        pendingText = text;
    }

    /**
     * Indexed [column][row]: the column is seat−1 and rows stack upward from 0, giving room for
     * seats 1–6 with up to six members per column.
     */
    private static MatchGameMember[][] matchGrid = new MatchGameMember[6][6];

    /**
     * Returns the first empty row in the column, or −1 when all six rows are filled; a column
     * outside 0..5 throws.
     */
    public static int findFreeSlot(int col) {
        for (int row = 0; row < matchGrid[col].length; row++) {
            if (matchGrid[col][row] == null) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Never overwrites a cell; returns false for an out-of-range cell or one that is already
     * occupied.
     */
    public static boolean placeOnGrid(int col, int row, MatchGameMember elem) {
        if (col < 0 || col > 5 || row < 0 || row > 5)
            return false;
        if (matchGrid[col][row] == null) {
            matchGrid[col][row] = elem;
            return true;
        }
        return false;
    }

    public static void playMatchSound(boolean play) {
        log("------------playSound-------------" + play);
        if (play) {
            // new Handler() binds to the calling thread's Looper, so a play request must come from
            // a thread that has one; the tone starts 300 ms later, while a stop takes effect at
            // once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CallTonePlayer.getInstance().playCallTone(15);
                }
            }, 300);
        } else {
            CallTonePlayer.getInstance().stopTone();
        }
    }

    public static boolean isSoundEnabled() {
        // Backed by a persisted user setting rather than session state.
        return UserSettings.isPlaySoundWhenEnterMatchGame();
    }

    public static void setSoundSetting(boolean playSound) {
        UserSettings.setPlaySoundWhenEnterMatchGame(playSound);
    }

    public static void setAutoMatch(boolean auto) {
        autoMatch = auto;
        if (autoMatch) {
            // The current audio-enabled state is captured so that the next resetMatchState
            // restores it instead of forcing audio on.
            defaultVoiceOn = isAudioEnabled();
        }
    }

    public static boolean isAutoMatch() {
        return autoMatch;
    }

    public static void setStarting(boolean starting) {
        MatchGameManager.starting = starting;
    }

    /**
     * Applied by resetMatchState through setAudioEnabled and passed to the audio session by
     * restoreAudio.
     */
    private static boolean defaultVoiceOn = true;
    /**
     * Rebuilt on each checkSceneExist; the same list object is sent with message 40250037.
     */
    private static ArrayList<Integer> downloadingSceneIds = new ArrayList<>();
    private static List<MatchGameSession> sceneList = new ArrayList<>();

    /**
     * add and isBlocked lock on the list itself; resetMatchState clears it.
     */
    private static List<Integer> blockedIds = new ArrayList<>();
    private static int sceneId;

    /**
     * On success the scene config is loaded and then the resources are checked: ready posts
     * 40250035 with the id, missing logs an error and posts 40250036. A failed request also posts
     * 40250036.
     */
    private static void downloadScene(final int sceneId) {
        CommonWebApi.downloadMatchGameScene(sceneId, new CompletionCallback<Object>() {
            @Override
            public void onCompleted(ApiResult2<Object> result) {
                if (result.isSuccess()) {
                    SceneConfig.loadScenes(StoragePaths.getMatchGameConfigPath(sceneId));
                    if (StoragePaths.isMatchGameResReady(sceneId)) {
                        MessageProxy.sendMessage(40250035,
                                sceneId);
                    } else {
                        AppLogger.e("MatchGameDownloadScene", "downloadError sceneId = " + sceneId + " isMatchGameSceneExists = false");
                        MessageProxy.sendEmptyMessage(40250036);
                    }
                } else {
                    MessageProxy.sendEmptyMessage(40250036);
                }
            }
        });
    }

    /**
     * 下载随机速配场景资源
     */
    public static void downloadScenes(ArrayList<Integer> ids) {
        // A null or empty list does nothing. The ids are copied before the loop on the common
        // thread, and each download reports back through its own callback, so results arrive once
        // per scene in any order.
        if (ids != null && ids.size() > 0) {
            Dispatcher.runOnCommonThread(new Runnable() {

                @Override
                public void run() {
                    for (Integer sceneId : new ArrayList<>(ids)) {
                        downloadScene(sceneId);
                    }
                }
            });
        }
    }

    /**
     * 检查多人随机速配场景状态
     */
    public static void checkSceneExist(long sceneId) {
        // Stores the id as an int and reads the config token, defaulting to 1. Without a local
        // config for that token the scene list is fetched from the server; otherwise it is read
        // from the local file.
        setSceneId((int) sceneId);
        int updateToken = ConfigKey.getInt(ConfigKey.MATCH_GAME_SCENE_TOKEN, 1);
        if (!StoragePaths.hasMatchGameConfig(updateToken)) {
            // 获取随机速配场景配置表
            CommonWebApi.getMatchGameConfig(updateToken, new CompletionCallback<ArrayList<MatchGameSceneBase>>() {
                @Override
                public void onCompleted(ApiResult2<ArrayList<MatchGameSceneBase>> result) {
                    if (result.isSuccess()) {
                        ArrayList<MatchGameSceneBase> ids = result.getData();
                        if (ids != null && ids.size() > 0) {
                            //遍历集合判断随机速配场景资源是否存在,不存在则加入集合
                            downloadingSceneIds.clear();
                            // Ready scenes have their config loaded now, and missing ones are
                            // collected. Example: 5 scenes with 2 missing posts 40250037 with arg1
                            // 5 and the 2 ids; none missing posts 40250034 with the stored scene
                            // id.
                            for (int index = 0; index < ids.size(); index++) {
                                if (!StoragePaths.isMatchGameResReady(ids.get(index).getSceneId())) {
                                    downloadingSceneIds.add(ids.get(index).getSceneId());
                                } else {
                                    SceneConfig.loadScenes(StoragePaths.getMatchGameConfigPath(ids.get(index).getSceneId()));
                                }
                            }
                            //集合中有需要下载的随机速配场景资源,则发送需要下载的集合
                            if (downloadingSceneIds.size() > 0) {
                                MessageProxy.sendMessage(40250037,
                                        ids.size(), downloadingSceneIds);
                            } else {
                                MessageProxy.sendMessage(40250034,
                                        (int) sceneId);
                            }
                        } else {
                            // An empty or absent server list counts as nothing to download.
                            MessageProxy.sendMessage(40250034,
                                    (int) sceneId);
                        }
                    } else {
                        AppLogger.e("MatchGameDownloadScene", "checkMatchGameSceneExist downloadError 获取资源配置表------拉取失败");
                        MessageProxy.sendEmptyMessage(40250036);
                    }
                }
            });
        } else {
            SceneConfig.loadSceneIds(StoragePaths.getMatchGameConfigFile(updateToken));
            ArrayList<Integer> ids = SceneConfig.getSceneIds();
            //遍历集合判断随机速配场景资源是否存在,不存在则加入集合
            downloadingSceneIds.clear();
            // Same split as the server path, driven by the ids SceneConfig read from the local
            // file.
            for (int index = 0; index < ids.size(); index++) {
                if (!StoragePaths.isMatchGameResReady(ids.get(index))) {
                    downloadingSceneIds.add(ids.get(index));
                } else {
                    SceneConfig.loadScenes(StoragePaths.getMatchGameConfigPath(ids.get(index)));
                }
            }
        /*
         * 集合中有需要下载的随机速配场景资源,则发送需要下载的集合
         */
            if (downloadingSceneIds.size() > 0) {
                MessageProxy.sendMessage(40250037, ids.size(),
                        downloadingSceneIds);
            } else {
                MessageProxy.sendMessage(40250034,
                        (int) sceneId);
            }
        }
    }

    public static void loadSceneList() {
        int updateToken = ConfigKey.getInt(ConfigKey.MATCH_GAME_SCENE_TOKEN, 1);
        // 40250038 is posted before the request starts; the result is handled in
        // onSceneListLoaded.
        MessageProxy.sendEmptyMessage(40250038);

        //获取随机速配主题场景数据
        CommonWebApi.getMatchGameThemes(result -> onSceneListLoaded(result));
    }

    private static void onSceneListLoaded(ApiResult2<ArrayList<MatchGameSession>> result) {
        // On success the cached list is replaced wholesale and 40250041 is posted; on failure the
        // old list is kept and 40250042 is posted.
        if (result.isSuccess()) {
            ArrayList<MatchGameSession> listMain = result.getData();
            sceneList.clear();
            sceneList.addAll(listMain);
            MessageProxy.sendMessage(40250041);
        } else {
            MessageProxy.sendEmptyMessage(40250042);
        }
    }



    public static List<MatchGameSession> getSceneList() {
        // A copy, so callers cannot change the cached list.
        return new ArrayList<>(sceneList);
    }
    /**
     * Created on first use and keyed by path alone, so both loaders share entries, and a second
     * request for the same path with other bounds gets the bitmap decoded first. Soft references
     * let the collector reclaim bitmaps under memory pressure.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache;
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        SoftReference<Bitmap> elementReference = bitmapCache.get(path);
        // A cleared reference falls through to a fresh decode, which replaces the entry; a null
        // decode result is also cached and decoded again on the next call.
        if (elementReference != null) {
            Bitmap element = elementReference.get();
            if (element != null) {
                return element;
            }
        }

        // Decodes a sampled bitmap bounded by maxWidth and maxHeight.
        Bitmap element = ImageUtil.decodeSampledFile(path, maxWidth, maxHeight, false);
        elementReference = new SoftReference<>(element);
        bitmapCache.put(path, elementReference);
        return element;
    }

    public static Bitmap loadBitmapFile(String path) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        SoftReference<Bitmap> elementReference = bitmapCache.get(path);
        if (elementReference != null) {
            Bitmap element = elementReference.get();
            if (element != null) {
                return element;
            }
        }

        // Decoded through BitmapGenerator.decodeFile with no size bounds passed.
        Bitmap element = BitmapGenerator.decodeFile(path);
        elementReference = new SoftReference<>(element);
        bitmapCache.put(path, elementReference);
        return element;
    }

    public static int getVoiceMode() {
        return voiceMode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    private static void applyVoiceMode(int mode) {
        // Local pitch and the server call always get the same value, so the two stay in step;
        // unknown modes use 0.
        switch (mode) {
            case 0:
                ChatRoomRequest.setSoundPitch(0);
                MaskedBallRequest.maskedBallNoop(0);
                break;
            case 1:
                ChatRoomRequest.setSoundPitch(1);
                MaskedBallRequest.maskedBallNoop(1);
                break;
            case 2:
                ChatRoomRequest.setSoundPitch(2);
                MaskedBallRequest.maskedBallNoop(2);
                break;
            case 3:
                ChatRoomRequest.setSoundPitch(3);
                MaskedBallRequest.maskedBallNoop(3);
                break;
            default:
                ChatRoomRequest.setSoundPitch(0);
                MaskedBallRequest.maskedBallNoop(0);
                break;
        }
    }

    public static void showAvatar(long masterId, RecyclingImageView imageView, ImageOptions options) {
        // A null view is ignored; the avatar URI is built from CommonWebApi.buildSceneUrl for that
        // id.
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, buildAvatarUri(masterId), options);
    }

    private static Uri buildAvatarUri(long masterId) {
        return Uri.parse(CommonWebApi.buildSceneUrl(masterId));
    }

    public static void addBlockedId(int userId) {
        synchronized (blockedIds) {
            blockedIds.add(userId);
        }
    }

    public static boolean isBlocked(int userId) {
        synchronized (blockedIds) {
            // Each stored Integer is unboxed for the comparison; the scan is linear.
            for (Integer id : blockedIds) {
                if (id == userId)
                    return true;
            }
            return false;
        }
    }

    public static int getSceneId() {
        return sceneId;
    }

    public static void setSceneId(int id) {
        sceneId = id;
    }

    /**
     * 把当前音频适配参数同步给服务端
     */
    public static void applyAudioConfig() {
        AudioAdapter helper = AudioModeConfig.getAudioAdapter();
        // The equalizer value and sampling rate are sent as strings; startCall runs this before
        // the join request.
        MaskedBallRequest.setMaskedBallPccParam(String.valueOf(helper.getAudioConfig().getEqualizerValue()),
                String.valueOf(helper.getAudioConfig().getSamplingRates()),
                helper.getAudioConfig().getRecordSourceType(),
                helper.getAudioConfig().getStreamType());

    }

    /**
     * 重新应用语音、扬声器和变声设置
     */
    public static void restoreAudio() {
        // Does nothing until setVoiceState(true) has set audioManager, and again after
        // resetMatchState clears it. Otherwise it reapplies voice on/off, speaker and pitch, posts
        // 40250027 and resumes the player.
        if (audioManager == null) {
            log("sAudioManager == null");
            return;
        }
        AudioSessionManager.getInstance().applyVoiceState(defaultVoiceOn, false);
        setSpeakerOn(speakerOn);
        applyVoiceMode(voiceMode);
        MessageProxy.sendEmptyMessage(40250027);
        AudioPlayerManager.getInstance().resume();
    }
}
