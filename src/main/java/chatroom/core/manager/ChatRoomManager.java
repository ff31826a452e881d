/*
 * Keeps the state of the chat room the user is in as static fields shared across the process, read
 * and changed through static getters, setters and checks. initRoomData fills this state on
 * entering a room, resets the room's helper managers and asks the server for like and consume
 * counts. clearRoomData tears the state down on leaving, then replays any pending join through a
 * delayed dialog. Member and seat lookups go through the music room manager's seat table, keyed by
 * user id. Server requests go out through ChatRoomRequest, and dialogs and permission prompts are
 * posted to the UI thread through Dispatcher.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import api.cpp.request.AudioControl;
import api.cpp.request.ChatRoomRequest;
import api.request.ApiResult2;
import api.request.ReportApi;
import api.request.RoomWebApi;

import call.singlematch.ui.SingleMatchNewUI;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.cache.ProfileCache;
import chatroom.cache.StateCache;
import chatroom.cache.StatusCache;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTagModel;
import chatroom.core.model.SpeakControl;
import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.debug.callback.PcsDebugManager;
import chatroom.challenge.ChallengeManager;
import chatroom.invite.selection.InviteSelection;
import chatroom.movie.util.MoviePlaylistManager;
import chatroom.music.playback.MusicPlayer;
import chatroom.music.playback.PlaylistManager;
import chatroom.record.manager.RoomRecordManager;
import chatroom.stickers.manager.StickersManager;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.audio.AudioPlayerManager;
import common.config2.ConfigKey;
import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.UserSettings;
import common.ui.WaitingUi;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomManager {
    private static int lastRoomType = 0;
    /**
     * Baseline for updateScore; while firstScore is true the next score only sets this baseline
     * and is not counted as an increase.
     */
    private static int lastScore = 0;
    /**
     * Power entries last accepted by setMicList, searched by findMic; emptied by both initRoomData
     * and clearRoomData.
     */
    private static List<chatroom.core.model.PowerInfo> micList = new ArrayList();
    /**
     * Current room, replaced on initRoomData and swapped for an empty RoomInfo2 on clearRoomData,
     * so most getters call it without a null check.
     */
    private static chatroom.core.model.RoomInfo2 roomInfo = new chatroom.core.model.RoomInfo2();
    /**
     * Kept apart from roomInfo's own room type: clearRoomData sets it to 5, and isLiveMode tests
     * it against 4.
     */
    private static int roomType = 0;
    /**
     * Derived from room type 1 in initRoomData; while set, refreshSelfStatus pauses the user's own
     * mic.
     */
    private static boolean privateRoom;
    private static boolean dice;
    private static boolean recording;
    private static boolean musicPending;
    private static boolean reconnecting;
    private static boolean hidden;
    private static boolean inRoom = false;
    /**
     * Seat stored by onRecordStart; getSpeakSeat reports it only while speakState is 1.
     */
    private static int seatIndex = 0;
    /**
     * Value 1 means speaking for isSpeaking and getSpeakSeat; resetSpeakIfNotMusic keeps value 3
     * and resets any other value to 0.
     */
    private static int speakState = 0;
    /**
     * Int-to-int store behind putValue and getValue; emptied on clearRoomData but not on
     * initRoomData.
     */
    private static SparseIntArray valueCache = new SparseIntArray();
    private static SpeakControl seatManager = new SpeakControl();
    /**
     * Join saved for replay: clearRoomData shows it through a delayed dialog and then sets it to
     * null.
     */
    private static chatroom.core.model.JoinRoom pendingInvite = null;
    private static chatroom.core.model.JoinRoom pendingJoin = null;
    private static int roomBgId = 0;
    private static boolean seatSwitching = false;
    private static boolean optionEnabled = false;
    private static boolean firstScore = true;
    private static boolean soloMatch = false;
    private static boolean dialogShown = false;
    private static int assignState = 0;
    private static int timeLimitSpeak = 0;
    private static int roomLockFlag = 0;
    /**
     * Locked seats as text; clearRoomLock resets it to the empty list "[]" along with a flag of 0.
     */
    private static String roomLockSeats = "[]";
    /**
     * Permission array passed to requestEachPermissions when the record permission is missing.
     */
    private static String[] recordPermissions = {"android.permission.RECORD_AUDIO"};

    public static class StateFlags {
        public boolean active;
        public boolean muted;
        public boolean pinned;
    }

    public static void setOptionEnabled(boolean optionEnabled) {
        ChatRoomManager.optionEnabled = optionEnabled;
    }

    /**
     * Returns null when no valid room is loaded or when the owner has no entry in the seat table.
     */
    public static chatroom.core.model.MemberInfo getOwnerMember() {
        if (roomInfo != null && roomInfo.isValid()) {
            return getMember(roomInfo.getOwnerId());
        }
        return null;
    }

    /**
     * Must run on entering a room before the getters are relied on: it replaces roomInfo with data
     * and resets every per-room flag and helper manager. seatIndex and valueCache are not reset
     * here. The praise and consume request at the end is asynchronous, so those counts arrive
     * later through onRoomInfoLoaded.
     */
    static void initRoomData(chatroom.core.model.RoomInfo2 data) {
        logRoom("==========chat room data init=========");
        micList.clear();
        roomInfo = data;
        roomBgId = 0;
        recording = false;
        speakState = 0;
        // Room type 1 is the same value isPrivateRoomType tests.
        if (roomInfo.getRoomType() == 1) {
            privateRoom = true;
        } else {
            privateRoom = false;
        }
        dice = false;
        musicPending = false;
        reconnecting = false;
        firstScore = true;
        lastScore = 0;
        seatManager.reset();
        pendingInvite = null;
        pendingJoin = null;
        dialogShown = false;
        RoomUIManager.initialize();
        PcsDebugManager.reset();
        DaodaoMessageManager.enterRoom((int) roomInfo.getRoomId());
        VideoManager.init(AppUtils.getContext());
        MusicPlayer.reset();
        SeatOrderManager.resetUpSeatTip();
        InviteSelection.reset();
        StickersManager.resetStickers();
        PlaylistManager.resetAll();
        RoomVoiceLoader.setLoaded(false);
        // The callback writes into whichever roomInfo is current when the result arrives, not into
        // data itself.
        RoomWebApi.getPraiseConsume(data.getOwnerId(), result -> onRoomInfoLoaded(result));
    }

    // Copies the fetched counters into the current room
    private static void onRoomInfoLoaded(ApiResult2 result) {
        // A failed result or null data leaves the counters as they were and sends no notification.
        if (result.isSuccess()) {
            chatroom.core.model.RoomInfo2 loaded = (chatroom.core.model.RoomInfo2) result.getData();
            if (loaded != null) {
                roomInfo.setLikeNum(loaded.getLikeNum());
                roomInfo.setConsumeNum(loaded.getConsumeNum());
                // Listeners are notified only after both counters are stored.
                MessageProxy.sendEmptyMessage(40120418);
            }
        }
    }

    /**
     * Called on leaving a room: resets per-room fields, puts roomType back to 5, shuts down helper
     * managers, replays pending joins and then resets caches.
     */
    public static void clearRoomData() {
        logRoom("==========chat room data clear=========");
        micList.clear();
        roomInfo = new chatroom.core.model.RoomInfo2();
        recording = false;
        dice = false;
        privateRoom = false;
        musicPending = false;
        seatManager.reset();
        seatIndex = 0;
        roomBgId = 0;
        firstScore = true;
        lastScore = 0;
        speakState = 0;
        valueCache.clear();
        setRoomType(5);
        ChatRoomManagers.getMusicRoomManager().clearAll();
        ChatRoomManagers.getMusicRoomManager().reset();
        logRoom("==========chat room base data clear complete=========");
        // Shutdown steps run in this order; a thrown exception skips the rest of this block, but
        // the pending-join replay and cache resets after it still run.
        try {
            SeatOrderManager.clearOrder();
            logRoom("==========chat room SpeakOrderManager clear complete=========");
            RoomUIManager.uninitialize();
            logRoom("==========chat room RoomUIStateManager clear complete=========");
            PcsDebugManager.reset();
            logRoom("==========chat room RoomDebugManager clear complete=========");
            DaodaoMessageManager.leaveRoom();
            DaodaoMessageManager.setCallback(null);
            logRoom("==========chat room DaoDaoManager clear complete=========");
            VideoManager.reset();
            logRoom("==========chat room VideoManager clear complete=========");
            MusicPlayer.reset();
            logRoom("==========chat room MusicPlayerManager clear complete=========");
            PlaylistManager.resetAll();
            logRoom("==========chat room MusicManager clear complete=========");
            RoomRecordManager.getInstance().reset();
            logRoom("==========chat room RoomRecorder clear complete=========");
            ChallengeManager.finishChallenge();
            logRoom("==========chat room ChallengeManager clear complete=========");
            DanmakuPlugin.uninit();
            logRoom("==========chat room DanmakuPlugin clear complete=========");
        } catch (Exception e) {
            e.printStackTrace();
            logRoom("==========chat room data clear Exception=========");
        }
        // Replayed only after teardown, through a one-second delay; the field is nulled at once
        // because the posted task already holds its own reference.
        if (pendingJoin != null) {
            chatroom.core.model.JoinRoom joinRoom = pendingJoin;
            showDelayedDialog(joinRoom);
            pendingJoin = null;
        }
        // When both pending requests are set, two delayed dialogs are posted, the join first and
        // then the invite.
        if (pendingInvite != null) {
            chatroom.core.model.JoinRoom joinRoom2 = pendingInvite;
            showDelayedDialog(joinRoom2);
            pendingInvite = null;
        }
        AccompanyRoomManager.reset();
        SeatOrderManager.reset();
        ProfileCache.clear();
        StatusCache.reset();
        StateCache.reset();
        InviteSelection.reset();
        StickersManager.refreshStickers();
        RoomVoiceLoader.setLoaded(false);
        MoviePlaylistManager.getInstance().exitPlayback(false);
        chatroom.video.manager.VideoStateHelper.resetVideoState();
    }

    /**
     * Never returns null: a fresh RoomInfo2 is returned when the field is null, but it is not
     * stored, so changes made to it are lost.
     */
    public static chatroom.core.model.RoomInfo2 getRoomInfo() {
        if (roomInfo == null) {
            return new chatroom.core.model.RoomInfo2();
        }
        return roomInfo;
    }

    public static void setPendingInvite(chatroom.core.model.JoinRoom invite) {
        pendingInvite = invite;
    }

    /**
     * Saves the current room for replay after the next clearRoomData; nothing is saved without a
     * valid room.
     */
    public static void createPendingInvite() {
        if (roomInfo != null && roomInfo.isValid()) {
            pendingInvite = new chatroom.core.model.JoinRoom(roomInfo, 0);
        }
    }

    /**
     * Builds a join from a bare room id and shows its dialog one second later. pendingInvite stays
     * set, so a later clearRoomData replays the same join.
     */
    public static void enterRoomById(long roomId) {
        pendingInvite = new chatroom.core.model.JoinRoom(new chatroom.core.model.RoomInfo2(roomId), 0);
        showDelayedDialog(pendingInvite);
    }

    private static void showDelayedDialog(final chatroom.core.model.JoinRoom joinRoom) {
        // Runs on the UI thread 1000 ms later, so the room teardown has time to finish first.
        Dispatcher.delayRunOnUiThread(new Runnable() {
            public void run() {
                ChatRoomManager.showDialog(joinRoom);
            }
        }, 1000);
    }

    /**
     * When the current activity is not running the join is dropped; dialogShown is set only when
     * the join request goes out.
     */
    private static void showDialog(chatroom.core.model.JoinRoom joinRoom) {
        FragmentActivity activity = AppUtils.getCurrentActivity();
        if (ActivityHelper.isActivityRunning(activity)) {
            dialogShown = true;
            RoomJoinManager.requestJoinRoom(activity, joinRoom);
        }
    }

    public static int getRoomSize() {
        return roomInfo.getOnlineNum();
    }

    /**
     * Negative sizes are stored as 0 online; for example -3 stores 0 and 7 stores 7.
     */
    static void setSeatCount(int size) {
        if (size < 0) {
            roomInfo.setOnlineNum(0);
        } else {
            roomInfo.setOnlineNum(size);
        }
    }

    public static boolean isPrivateRoom() {
        return privateRoom;
    }

    public static boolean isSoloMatch() {
        return soloMatch;
    }

    public static void setSoloMatch(boolean soloMatch) {
        ChatRoomManager.soloMatch = soloMatch;
    }

    public static int getRoomType() {
        return roomType;
    }

    public static void setRoomType(int roomType) {
        ChatRoomManager.roomType = roomType;
    }

    public static boolean isLiveMode() {
        return roomType == 4;
    }

    public static void setInRoom(boolean inChatRoom) {
        AppLogger.e("setInRoom: " + inChatRoom);
        inRoom = inChatRoom;
    }

    public static boolean isInRoom() {
        return inRoom;
    }

    public static boolean isDice() {
        return dice;
    }

    public static void setDice(boolean dice) {
        ChatRoomManager.dice = dice;
    }

    public static int getRoomBgId() {
        return roomBgId;
    }

    public static void setRoomBgId(int roomBgId) {
        AppLogger.i("setRoomBgId :", "" + roomBgId);
        ChatRoomManager.roomBgId = roomBgId;
    }

    public static int getMaxMic() {
        return roomInfo.getMaxSpeakerNum();
    }

    /**
     * True while the local recording flag is set, or while the room recorder reports state 2 or 3.
     */
    public static boolean isRecordingOrPlaying() {
        if (recording || RoomRecordManager.getInstance().getState() == 2 || RoomRecordManager.getInstance().getState() == 3) {
            return true;
        }
        return false;
    }

    public static void setRecording(boolean recording) {
        ChatRoomManager.recording = recording;
    }

    public static int getRoomMode() {
        return roomInfo.getRoomMode();
    }

    /**
     * Stores the value as the room mode, which getRoomMode and isLiveRoom read back.
     */
    public static void setMicCount(int micCount) {
        roomInfo.setRoomMode(micCount);
    }

    public static int getMicCount() {
        return roomInfo.getRoomMusicOpen();
    }

    /**
     * Stores the value in the room's music-open field, which getMicCount reads back.
     */
    public static void setMicLimit(int mode) {
        roomInfo.setRoomMusicOpen(mode);
    }

    public static int getRoomLimit() {
        return roomInfo.getLikeNum();
    }

    public static int getRoomRank() {
        return roomInfo.getHeatNum();
    }

    /**
     * Stores the like and heat counts read back by getRoomLimit and getRoomRank.
     */
    static void setRoomFlags(int like, int rank) {
        roomInfo.setLikeNum(like);
        roomInfo.setHeatNum(rank);
    }

    /**
     * Returns how much the score rose since the last counted value. The first call after init or
     * clear only sets the baseline and returns 0. A score equal to or below the baseline returns 0
     * and keeps the old baseline. Example: 100 returns 0, 130 returns 30, 120 returns 0, then 150
     * returns 20.
     */
    public static int updateScore(int score) {
        if (firstScore) {
            firstScore = false;
            lastScore = score;
        } else if (score > lastScore) {
            int inc = score - lastScore;
            lastScore = score;
            return inc;
        }
        return 0;
    }

    public static int getRoomFlag() {
        return roomInfo.getRoomCoinCount();
    }

    public static void setRoomFlag(int flag) {
        roomInfo.setRoomCoinCount(flag);
    }

    public static void setRoomOpen(boolean open) {
        roomInfo.setUseRoomCoin(open);
    }

    /**
     * True only when the room-coin switch is on and the logged-in user owns the room.
     */
    public static boolean isOwnerInRoom() {
        if (!roomInfo.isUseRoomCoin() || roomInfo.getOwnerId() != MasterManager.getMasterId()) {
            return false;
        }
        return true;
    }

    /**
     * Also requires the room coin count to reach flag; for example, an owner with count 5 gets
     * true for flag 3 and false for flag 6.
     */
    public static boolean isOwnerAtLevel(int flag) {
        return isOwnerInRoom() && getRoomFlag() >= flag;
    }

    /**
     * Reads the member first and then removes that user's seat, so the caller gets the member as
     * it was before removal, or null.
     */
    static chatroom.core.model.MemberInfo takeMember(int userId) {
        chatroom.core.model.MemberInfo roomMember = getMember(userId);
        ChatRoomManagers.getMusicRoomManager().removeSeat(userId);
        return roomMember;
    }

    /**
     * Never returns null: when the user had no seat, a bare MemberInfo holding only the user id is
     * made. Either way, takeMember has already removed the seat entry.
     */
    static chatroom.core.model.MemberInfo getOrCreateMember(int userId) {
        chatroom.core.model.MemberInfo roomMember = takeMember(userId);
        if (roomMember == null) {
            roomMember = new chatroom.core.model.MemberInfo();
            roomMember.setUserId(userId);
        }
        return roomMember;
    }

    static void addRoomItem(RoomTagModel item) {
        if (roomInfo != null && roomInfo.isValid()) {
            roomInfo.setRoomTagInfo(item);
        }
    }

    /**
     * Ignored without a valid room or with a null or empty list, so the previous micList is kept.
     * Each entry whose power reaches its required power writes its power id as the seat count, so
     * the last such entry in list order wins. The entries are then copied into micList.
     */
    public static void setMicList(List<chatroom.core.model.PowerInfo> list) {
        if (roomInfo != null && roomInfo.isValid() && list != null && !list.isEmpty()) {
            for (chatroom.core.model.PowerInfo powerInfo : list) {
                if (powerInfo.getPower() >= powerInfo.getRequiredPower()) {
                    roomInfo.setSeatCount(powerInfo.getPowerId());
                }
            }
            micList.clear();
            micList.addAll(list);
        }
    }

    /**
     * Linear search by power id; returns the first match, or null when nothing matches or the list
     * is empty.
     */
    public static chatroom.core.model.PowerInfo findMic(int seatIndex) {
        if (micList != null && !micList.isEmpty()) {
            for (chatroom.core.model.PowerInfo powerInfo : micList) {
                if (powerInfo.getPowerId() == seatIndex) {
                    return powerInfo;
                }
            }
        }
        return null;
    }

    /**
     * Only seat type 0 is handled; other types and users without a seat change nothing. A user
     * state of 0 first restarts the speak timer from now. The state and forbid duration are then
     * stored, and the pending speak-allowed flag is cleared.
     */
    static void updateMemberSeat(int seatType, int userId, int userState, int seatState) {
        if (seatType == 0) {
            chatroom.core.model.MemberInfo roomMember = getMember(userId);
            if (roomMember != null) {
                if (userState == 0) {
                    roomMember.getSpeakState().setTimeSpent(0);
                    roomMember.getSpeakState().setStartSpeakDate(System.currentTimeMillis());
                }
                roomMember.setStatus(userState);
                roomMember.getSpeakState().setForbidDuration(seatState);
                roomMember.setSpeakAllowedPendingFlag(false);
            }
        }
    }

    /**
     * Does nothing in private-type rooms. For a seated user the speaker is turned on, and the mic
     * is paused when status is 1 without solo mode or the private flag is set. An unseated user
     * gets the speaker turned off.
     */
    public static void refreshSelfStatus() {
        if (!isPrivateRoomType()) {
            chatroom.core.model.MemberInfo self = getMember(MasterManager.getMasterId());
            boolean pause = false;
            if (self != null) {
                ChatRoomRequest.speaker(true);
                boolean micClosed = self.getStatus() == 1 && !self.isInSoloMode();
                if (micClosed || isPrivateRoom()) {
                    pause = true;
                }
                AudioControl.setMicPaused(pause);
                // Returning here keeps a seated user from also reaching the speaker(false) call
                // below.
                return;
            }
            ChatRoomRequest.speaker(false);
        }
    }

    /**
     * States of 0 or below, and private-type rooms, skip the permission check. Otherwise
     * RECORD_AUDIO is checked first, and when it is missing it is requested on the UI thread.
     */
    public static void startRecord(int state, String id) {
        if (state <= 0 || isPrivateRoomType()) {
            ChatRoomRequest.changeSeatState(state, id);
        } else if (ContextCompat.checkSelfPermission(AppUtils.getContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            ChatRoomRequest.changeSeatState(state, id);
        } else {
            // The permission request needs the current activity, so it is posted to the UI thread;
            // state and id are captured for the callback.
            Dispatcher.runOnUiThread(new Runnable() {
                public void run() {
                    ChatRoomManager.requestRecordPermission(state, id);
                }
            });
        }
    }

    /**
     * Only a grant sends the seat change. A denial or a needed rationale drops it and resets the
     * music room manager's busy flag; a denial also shows a dialog on the UI thread.
     */
    private static void requestRecordPermission(final int state, final String id) {
        PermissionHelper.getInstance().requestEachPermissions(AppUtils.getCurrentActivity(), recordPermissions, new PermissionResultListener() {
            @Override
            public void onGranted(String permission) {
                ChatRoomRequest.changeSeatState(state, id);
            }

            @Override
            public void onDenied(String permission) {
                ChatRoomManagers.getMusicRoomManager().resetBusy();
                Dispatcher.runOnUiThread(new Runnable() {
                    public void run() {
                        showRecordDeniedDialog();
                    }
                });
            }

            private void showRecordDeniedDialog() {
                PermissionDialogUtil.getInstance().showRationaleDialog(AppUtils.getCurrentActivity(), R.string.permission_denied_dialog_record, null);
            }

            @Override
            public void onRationaleNeeded(String permission) {
                ChatRoomManagers.getMusicRoomManager().resetBusy();
            }
        });
    }

    public static boolean isMemberInRoom() {
        return getMember(MasterManager.getMasterId()) != null;
    }

    /**
     * Picks the seat order. It starts from the current speak seat, or -1 when not speaking, and is
     * replaced by the member's stored value when that is not -1. Example: not speaking with 2
     * stored gives 2; speaking at seat 4 with -1 stored gives 4.
     */
    public static void setSeatVolume(int userId, int volume) {
        int seatOrder = getSpeakSeat();
        chatroom.core.model.MemberInfo roomMember = getMember(userId);
        if (!(roomMember == null || roomMember.getSpeakState().getLastForbidDuration() == -1)) {
            seatOrder = roomMember.getSpeakState().getLastForbidDuration();
        }
        applySeatVolume(userId, volume, seatOrder);
    }

    /**
     * The member keeps seatOrder as given, even when negative, but a negative order is sent to
     * forbidSpeak as 0.
     */
    public static void applySeatVolume(int userId, int volume, int seatOrder) {
        chatroom.core.model.MemberInfo roomMember = getMember(userId);
        if (roomMember != null) {
            roomMember.getSpeakState().setLastForbidDuration(seatOrder);
        }
        ChatRoomRequest.forbidSpeak(userId, volume, seatOrder < 0 ? 0 : seatOrder);
    }

    public static boolean isSpeaking() {
        return speakState == 1;
    }

    /**
     * Marks the user as speaking at seatIndex; the message is handed to the music room manager's
     * error setter.
     */
    static void onRecordStart(int seatIndex, String message) {
        setSpeakState(1);
        setSeatIndex(seatIndex);
        ChatRoomManagers.getMusicRoomManager().setError(message);
    }

    public static void resetSpeakState() {
        setSpeakState(0);
        setSeatIndex(0);
        ChatRoomManagers.getMusicRoomManager().clearAll();
    }

    /**
     * State 3 survives; any other state goes back to 0. The seat index is reset either way.
     */
    public static void resetSpeakIfNotMusic() {
        if (getSpeakState() != 3) {
            setSpeakState(0);
        }
        setSeatIndex(0);
    }

    public static void setSpeakState(int speakState) {
        ChatRoomManager.speakState = speakState;
    }

    public static int getSpeakState() {
        return speakState;
    }

    public static int getSpeakSeat() {
        if (getSpeakState() == 1) {
            return seatIndex;
        }
        return -1;
    }

    /**
     * Every seat change also resets the music room manager's busy flag, including the resets to 0.
     */
    public static void setSeatIndex(int seatIndex) {
        ChatRoomManager.seatIndex = seatIndex;
        ChatRoomManagers.getMusicRoomManager().resetBusy();
    }

    public static chatroom.core.model.MemberInfo getMember(int userId) {
        return ChatRoomManagers.getMusicRoomManager().getSeatByUid(userId);
    }

    /**
     * Blocked only while in a room and the voice state is not idle.
     */
    public static boolean isSingleMatchBlocked() {
        if (inRoom && !ChatRoomRequest.isVoiceStateIdle()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false and shows nothing when not blocked. Otherwise it shows a confirm dialog and
     * returns true. Confirming leaves the room and opens the single match screen; cancelling
     * leaves everything as it was.
     */
    public static boolean checkSingleMatch(Context context) {
        if (!isSingleMatchBlocked()) {
            return false;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.common_toast_in_chat_room_enter_single_match_room);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChatRoomManager.enterSingleMatch(context, dialog, which);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog singleMatchDialog = builder.create();
        singleMatchDialog.setCancelable(true);
        singleMatchDialog.setCanceledOnTouchOutside(true);
        singleMatchDialog.show();
        return true;
    }

    private static void enterSingleMatch(Context context, DialogInterface dialog, int which) {
        ChatRoomRequest.exitChatRoom();
        // The context must be an Activity, or this cast throws ClassCastException.
        SingleMatchNewUI.start((Activity) context, 1);
    }

    public static boolean isMemberPresent(int userId) {
        return getMember(userId) != null;
    }

    /**
     * True only when a valid room is loaded and its owner has an entry in the seat table.
     */
    public static boolean isCurrentInRoom() {
        if (roomInfo == null || !roomInfo.isValid() || !isMemberPresent(roomInfo.getOwnerId())) {
            return false;
        }
        return true;
    }

    public static void setAudioEnabled(boolean enable) {
        AudioPlayerManager.getInstance().setEnabled(enable);
    }

    /**
     * Refreshes the mic only on an actual change, so repeating the same value sends no requests.
     */
    public static void setPrivateRoomAndRefresh(boolean isPrivateRoom) {
        if (privateRoom != isPrivateRoom) {
            privateRoom = isPrivateRoom;
            refreshSelfStatus();
        }
    }

    /**
     * Skipped without a valid room. The room id is read from the static field when the task runs
     * on the HTTP thread, not when it is posted.
     */
    public static void uploadOfflineLog(final int reason) {
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            public void run() {
                AppLogger.d("upload room offline log, reason: " + reason);
                ReportApi.uploadRoomOfflineLog((int) ChatRoomManager.roomInfo.getRoomId(), reason);
            }
        });
    }

    /**
     * Updates both the cached RoomInfo for the owner, through a new RoomInfo built from it and
     * passed to RoomInfoManager, and the live roomInfo, then notifies listeners. Returns early
     * without a valid room.
     */
    public static void updateRoomInfo(int area, String roomName, String topicType) {
        chatroom.core.model.RoomInfo2 roomInfo = getRoomInfo();
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }
        RoomInfo cacheRoomInfo = RoomInfoManager.getRoomInfo(roomInfo.getOwnerId(), (Callback) null);
        RoomInfo newRoomInfo = new RoomInfo(cacheRoomInfo);
        newRoomInfo.area(area);
        newRoomInfo.roomName(roomName);
        newRoomInfo.topicType(topicType);
        RoomInfoManager.updateRoomInfo(newRoomInfo);
        // The live room stores the topic type as its intro and the area as its token.
        roomInfo.setIntro(topicType);
        roomInfo.setName(roomName);
        roomInfo.setToken(area);
        MessageProxy.sendEmptyMessage(40120225);
    }

    /**
     * True only with a valid room, the config switch on (off when unset here), the user as owner
     * and the red-dot setting on.
     */
    public static boolean isDynamicBgEnabled() {
        chatroom.core.model.RoomInfo2 roomInfo = ChatRoomManager.roomInfo;
        if (roomInfo == null || !roomInfo.isValid() || !ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, false) || roomInfo.getOwnerId() != MasterManager.getMasterId() || !UserSettings.isShowRedDotRoomTool()) {
            return false;
        }
        return true;
    }

    /**
     * True only with a valid room while the guide has not yet been shown and is still allowed.
     */
    public static boolean isDynamicBgOn() {
        chatroom.core.model.RoomInfo2 roomInfo = ChatRoomManager.roomInfo;
        if (roomInfo == null || !roomInfo.isValid() || UserSettings.isAlreadyShowChatMoreGuide() || !UserSettings.isAllowShowChatMoreGuide()) {
            return false;
        }
        return true;
    }

    /**
     * Marks the guide as shown, so isDynamicBgOn returns false from then on.
     */
    public static void enableDynamicBg() {
        chatroom.core.model.RoomInfo2 roomInfo = ChatRoomManager.roomInfo;
        if (roomInfo != null && roomInfo.isValid()) {
            UserSettings.setAlreadyShowChatMoreGuide(true);
        }
    }

    /**
     * Here the config switch counts as on when unset, unlike in isDynamicBgEnabled. The setting is
     * written only for the owner, and only when the value changes.
     */
    public static void setDynamicBgEnabled(boolean enabled) {
        if (ConfigKey.getBoolean(ConfigKey.DYNAMIC_BG_OPEN, true)) {
            chatroom.core.model.RoomInfo2 roomInfo = ChatRoomManager.roomInfo;
            if (roomInfo != null && roomInfo.isValid() && roomInfo.getOwnerId() == MasterManager.getMasterId() && enabled != UserSettings.isShowRedDotRoomTool()) {
                UserSettings.setShowRedDotRoomTool(enabled);
            }
        }
    }

    public static void putValue(int k, int v) {
        valueCache.put(k, v);
    }

    /**
     * Returns -1 for a key that was never stored, so a stored -1 looks the same as a missing key.
     */
    public static int getValue(int k) {
        return valueCache.get(k, -1);
    }

    public static void removeValue(int k) {
        valueCache.delete(k);
    }

    public static void clearValues() {
        valueCache.clear();
    }

    public static boolean isLiveRoom() {
        return getRoomMode() == 3;
    }

    /**
     * True as soon as any seated member is in solo mode.
     */
    public static boolean anyMemberSolo() {
        for (chatroom.core.model.MemberInfo member : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            if (member.isInSoloMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * In room mode 3, music mode is closed first and musicPending is set, so applyMusicPending can
     * start solo later. In other modes solo starts at once.
     */
    public static void toggleMusicMode() {
        if (isLiveRoom()) {
            setMusicPending();
            ChatRoomRequest.closeMusicMode();
            AppUtils.showToast(R.string.chat_room_solo_close_music_mode);
            return;
        }
        ChatRoomRequest.startSolo();
    }

    public static void setMusicPending() {
        musicPending = true;
    }

    /**
     * The flag is cleared before the request, so each pending flag starts solo at most once and
     * repeat calls do nothing.
     */
    public static void applyMusicPending() {
        if (musicPending) {
            musicPending = false;
            ChatRoomRequest.startSolo();
        }
    }

    /**
     * Takes solo from the first solo member found and sets that member's status to 1, then gives
     * solo to userId and queues a notice carrying seatOrder. If userId was already solo, it is
     * switched off and then back on.
     */
    public static void setSoloSpeaker(int userId, int seatOrder) {
        seatSwitching = true;
        for (chatroom.core.model.MemberInfo member : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            if (member.isInSoloMode()) {
                member.setInSoloMode(false);
                member.setStatus(1);
                break;
            }
        }
        chatroom.core.model.MemberInfo speaker = getMember(userId);
        if (speaker != null) {
            speaker.setInSoloMode(true);
            chatroom.core.model.NewsFeed news = new chatroom.core.model.NewsFeed(speaker.getUserId(), speaker.getUserName(), 7);
            news.setManagerId(seatOrder);
            RoomUIManager.enqueueSoloMode(news);
        }
    }

    /**
     * A user without a seat entry changes nothing here.
     */
    public static void clearSoloSpeaker(int userId) {
        seatSwitching = false;
        chatroom.core.model.MemberInfo speaker = getMember(userId);
        if (speaker != null) {
            speaker.setInSoloMode(false);
        }
    }

    /**
     * Replayed after a reconnect: the solo notice is sent again only while a member is solo.
     */
    public static void restoreSolo() {
        if (anyMemberSolo()) {
            MessageProxy.sendMessage(40120246, Integer.valueOf(0));
        }
    }

    public static void setAssignState(int assignState) {
        ChatRoomManager.assignState = assignState;
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    public static void setTimeLimitSpeak(int timeLimit) {
        timeLimitSpeak = timeLimit;
    }

    /**
     * Replayed after a reconnect: the stored time limit is announced again as from source 0.
     */
    public static void refreshTimeLimitSpeak() {
        // A limit of 0 or below sends nothing.
        if (timeLimitSpeak > 0) {
            MessageProxy.sendMessage(40120297, Integer.valueOf(0));
        }
    }

    public static void setRoomLock(int flag, String seats) {
        roomLockFlag = flag;
        roomLockSeats = seats;
    }

    public static void clearRoomLock() {
        roomLockFlag = 0;
        roomLockSeats = "[]";
    }

    /**
     * Clears solo on every seated member, then sends two notifications in this order.
     */
    public static void clearAllSpeaking() {
        for (chatroom.core.model.MemberInfo member : ChatRoomManagers.getMusicRoomManager().getSeats()) {
            member.setInSoloMode(false);
        }
        MessageProxy.sendMessage(40120247, Integer.valueOf(0));
        MessageProxy.sendEmptyMessage(40120116);
    }

    /**
     * Changes for users without a seat are skipped; each change's open flag is stored as the
     * member's speak-forbidden flag.
     */
    public static void updateVideoStates(List<chatroom.video.info.VideoStateChangeInfo> videoStateChanges) {
        for (chatroom.video.info.VideoStateChangeInfo info : videoStateChanges) {
            chatroom.core.model.MemberInfo member = getMember(info.getUserId());
            if (member != null) {
                member.setSpeakForbiddenFlag(info.isOpen());
            }
        }
    }

    /**
     * State 1 sets the pending flag and state 2 clears it; any other value, or a user without a
     * seat, changes nothing.
     */
    public static void setMemberSpeak(int userId, int speakState) {
        chatroom.core.model.MemberInfo memberInfo = getMember(userId);
        if (memberInfo != null) {
            if (speakState == 1) {
                memberInfo.setSpeakAllowedPendingFlag(true);
            } else if (speakState == 2) {
                memberInfo.setSpeakAllowedPendingFlag(false);
            }
        }
    }

    public static boolean isMemberMuted(int userId) {
        chatroom.core.model.MemberInfo mute = getMember(userId);
        if (mute == null || !mute.isSpeakForbidden()) {
            return false;
        }
        return true;
    }

    /**
     * Only a muted member changes: the mute is lifted and the pending speak-allowed flag is set.
     */
    public static void unmuteMember(int userId) {
        chatroom.core.model.MemberInfo mute = getMember(userId);
        if (mute != null && mute.isSpeakForbidden()) {
            mute.setSpeakForbiddenFlag(false);
            mute.setSpeakAllowedPendingFlag(true);
        }
    }

    /**
     * The notification is sent only when the member has a seat entry.
     */
    public static void setMemberMute(int userId, boolean isMute) {
        chatroom.core.model.MemberInfo con = getMember(userId);
        if (con != null) {
            con.setSpeakForbiddenFlag(isMute);
            MessageProxy.sendEmptyMessage(40122017);
        }
    }

    /**
     * Checks in order for speaking, any solo member, then dice. The first check that holds shows
     * its toast and returns false.
     */
    public static boolean canChangeSeat() {
        if (getSpeakState() == 1) {
            AppUtils.showToast(R.string.shake_change_seat_condition_speak_limit);
            return false;
        } else if (anyMemberSolo()) {
            AppUtils.showToast(R.string.shake_change_seat_condition_solo);
            return false;
        } else if (isDice()) {
            AppUtils.showToast(R.string.shake_change_seat_condition_dice);
            return false;
        } else {
            return true;
        }
    }

    public static SpeakControl getSeatManager() {
        return seatManager;
    }

    public static boolean isNormalRoom() {
        return getRoomInfo().getRoomType() == 0;
    }

    public static boolean isPrivateRoomType() {
        return getRoomInfo().getRoomType() == 1;
    }

    public static boolean isPublicRoom() {
        return getRoomInfo().getRoomType() == 2;
    }

    public static boolean isNormalOrPublic() {
        return getRoomInfo().getRoomType() == 2 || getRoomInfo().getRoomType() == 0;
    }

    public static boolean isOwner(int userId) {
        if (roomInfo != null) {
            return roomInfo.getOwnerId() == userId;
        } else {
            return false;
        }
    }

    public static boolean isAdmin(int userId) {
        if (roomInfo != null) {
            return roomInfo.getManagerId() == userId;
        } else {
            return false;
        }
    }

    public static void setRoomLevel(int mManagerId) {
        if (roomInfo != null) {
            roomInfo.setManagerId(mManagerId);
        }
    }

    /**
     * If the user is already admin, admin is cleared by sending 0. If someone else is admin, a
     * confirm dialog on the UI thread asks before replacing them. With no admin, the user is set
     * at once.
     */
    public static void setAdminRole(final int userId) {
        if (isAdmin(userId)) {
            ChatRoomRequest.setManager(0);
        } else if (hasAdmin()) {
            Dispatcher.runOnUiThread(new Runnable() {
                public void run() {
                    ChatRoomManager.showAdminExistDialog(userId);
                }
            });
        } else {
            ChatRoomRequest.setManager(userId);
        }
    }

    private static void showAdminExistDialog(final int userId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(AppUtils.getCurrentActivity());
        builder.setTitle(AppUtils.getContext().getString(R.string.common_prompt));
        builder.setMessage(AppUtils.getContext().getString(R.string.chat_room_daodao_set_admin_exist_tips));
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChatRoomRequest.setManager(userId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A manager id of 0 or below counts as no admin.
     */
    public static boolean hasAdmin() {
        if (roomInfo == null || roomInfo.getManagerId() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing for a null activity. The only button sends three notifications, dismisses the
     * waiting dialog when the activity is a WaitingUi, and closes the dialog.
     */
    public static void showBlacklistDialog(final Activity activity) {
        if (activity != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_join_failed_blacklist_for_owner);
            builder.setNegativeButton(R.string.common_i_known, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MessageProxy.sendEmptyMessage(40120033);
                    MessageProxy.sendEmptyMessage(40120016);
                    MessageProxy.sendEmptyMessage(40120295);
                    if (activity != null && (activity instanceof WaitingUi)) {
                        ((WaitingUi) activity).dismissWaitingDialog();
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    public static int getLastRoomType() {
        return lastRoomType;
    }

    public static void setLastRoomType(int lastRoomType) {
        ChatRoomManager.lastRoomType = lastRoomType;
    }

    public static boolean isReconnecting() {
        return reconnecting;
    }

    public static void setReconnecting(boolean reconnecting) {
        ChatRoomManager.reconnecting = reconnecting;
    }

    public static boolean isOwnerOrAdmin(int userId) {
        boolean ownerOrAdmin = false;
        if (getRoomInfo() == null) {
            return false;
        }
        if (getRoomInfo().getRoomId() == ((long) userId) || getRoomInfo().getManagerId() == userId) {
            ownerOrAdmin = true;
        }
        return ownerOrAdmin;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean hidden) {
        ChatRoomManager.hidden = hidden;
    }

    /**
     * Fills the delete tip with the owner label when userId owns the room, and with the room
     * manager label otherwise.
     */
    public static String getDeleteMemberTip(int userId) {
        return String.format(AppUtils.getContext().getString(R.string.chat_room_order_chat_delete_member_tip), new Object[]{AppUtils.getContext().getString(isOwner(userId) ? R.string.chat_room_member_list_owner : R.string.chat_room_daodao_room_manager)});
    }

    /**
     * Sends the audio mix request only while single match is blocked, meaning in a room with voice
     * not idle, and returns whether it was sent.
     */
    public static boolean sendCommandIfAllowed(boolean commandCheck) {
        if (!isSingleMatchBlocked()) {
            return false;
        }
        ChatRoomRequest.audioMix(commandCheck);
        return true;
    }

    public static void logRoom(String msg) {
        AppLogger.d("ChatRoom", msg, false);
    }
}
