/*
 * Holds the static state of one ValbeVo game session and routes server events into it. joinGame
 * runs network, room and call checks under a 15000 ms "joinValbeVo" transaction before sending a
 * join request. setGame then installs the GameSession, opens ValbeVoUI and initialises the canvas,
 * audio and expressions, and release tears these down. Most event handlers post to the UI thread,
 * update members, roles and answers in the session, and notify views through MessageProxy codes.
 * Most accessors check isGameRunning, which is just game != null, and return 0, false or null when
 * no session is set.
 */
package valbevo.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;

import api.cpp.request.AudioControl;
import api.cpp.request.ChatRoomRequest;
import api.cpp.request.ValbeVo;
import api.request.ApiResult2;
import api.request.ValbeVoWebApi;

import booter.ActivityBooter;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.loader.ExpressionLoader;
import chatroom.expression.loader.ExpressionRepository;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import com.yw.canvas.YWCanvasManager;

import common.access.ProviderRegistry;
import common.audio.AudioDeviceUtils;
import common.audio.AudioPlayerManager;
import common.audio.interrupt.AudioSessionManager;
import common.audio.mode.AudioModeConfig;
import common.header.ValueCallback;
import common.music.model.MusicItem;
import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.UserViewHelper;
import common.util.StoragePaths;

import valbevo.ValbeVoUI;
import valbevo.game.GameSession;
import valbevo.model.ChatMessage;
import valbevo.model.ValbeVoResultItem;
import valbevo.model.JoinRequest;
import valbevo.model.PlayRecord;
import valbevo.model.RoundInfo;
import valbevo.model.ToyInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;

import call.callcontrol.CallManager;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;

import moment.manager.MomentPlayRecordHelper;

import java.util.ArrayList;
import java.util.List;

public class ValbeVoManager {
    /**
     * Chooses the flag passed to ValbeVoActions.exitWithCallback in quit.
     */
    private static boolean lowLatency;
    /**
     * Holds the last value given to setAudioEnabled, which isAudioEnabled reads back.
     */
    private static boolean audioEnabled;
    private static boolean musicPlaying;
    /**
     * Obtained in setGame and cleared in release. onHeadsetChanged does nothing while it is null.
     */
    private static AudioManager audioManager;
    /**
     * The current session. Null means no game, and every isGameRunning check relies on that.
     */
    private static GameSession game;
    private static boolean gameStarted;

    private static final ExpressionRepository expressionSet = new ExpressionRepository();
    private static final ExpressionLoader expressionCache = new ExpressionLoader();

    /**
     * Sound clips keyed 1 for the right-answer sound and 2 for the wrong-answer sound.
     * loadSoundEffects fills it and playSound reads it.
     */
    private static SparseArray<MusicItem> musicClips = new SparseArray<>();

    public static ExpressionRepository getExpressionRepository() {
        return expressionSet;
    }

    public static ExpressionLoader getExpressionLoader() {
        return expressionCache;
    }

    public static void setGameStarted(boolean gameStarted) {
        ValbeVoManager.gameStarted = gameStarted;
    }

    public static void setLowLatency(boolean lowLatency) {
        ValbeVoManager.lowLatency = lowLatency;
    }

    /**
     * Each blocking activity shows its own toast and leaves the result false. Only when none
     * applies does the result depend on ChatRoomRequest reporting an idle voice state.
     */
    public static boolean canStartValbeVo() {
        boolean canJoin = false;
        if (SingleMatchManager.isMatching()) {
            AppUtils.showToast(R.string.single_matching_prompt);
        } else if (CallManager.isCallActive()) {
            AppUtils.showToast(R.string.common_toast_calling_not_operate);
        } else if (MatchGameManager.isSupported()) {
            AppUtils.showToast(R.string.common_toast_random_match_not_operate);
        } else {
            canJoin = ChatRoomRequest.isVoiceStateIdle();
        }
        return canJoin;
    }

    /**
     * On OK, leaving the chat room runs on the common thread and then calls tryJoinRoom again, so
     * the join checks are re-evaluated after the room is left. The dialog itself is created and
     * shown on the UI thread.
     */
    private static void showExitRoomDialog(final BaseActivity activity, final int roomId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.draw_guess_dialog_exit_room_in_draw_guess);
        builder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
            MessageProxy.sendMessage(40120004, 0);
            Dispatcher.runOnCommonThread(() -> {
                ChatRoomRequest.exitChatRoom();
                ChatRoomManagers.onLeaveRoom();
                tryJoinRoom(activity, roomId);
            });
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dispatcher.runOnUiThread(() -> {
            Dialog confirmDialog = builder.create();
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        });
    }

    /**
     * A blocked single match asks the user to leave the current chat room and then re-enters this
     * method. Otherwise an available provider blocks the join with a toast, and joinGame runs only
     * when there is none.
     */
    public static void tryJoinRoom(final BaseActivity activity, final int roomId) {
        if (ChatRoomManager.isSingleMatchBlocked()) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.werewolf_room_switch_tips);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        ChatRoomRequest.exitChatRoom();
                        tryJoinRoom(activity, roomId);
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                Dialog confirmDialog = builder.create();
                confirmDialog.setCancelable(true);
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.show();
        }else {
            final ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
            if (provider != null && provider.isAvailable()) {
                AppUtils.showToast(R.string.draw_guess_in_other_room);
            } else {
                joinGame(activity, roomId, false);
            }
        }
    }


    public static void joinGame (final BaseActivity activity, final int roomId, boolean reJoin) {
        MomentPlayRecordHelper.resetPlayback();
        // An existing session is just brought to the front, so a second join does not replace the
        // running game.
        if (isGameRunning()) {
            showGame();
            return;
        }


        // When the transaction for this key is reported as repeated, this call returns at once.
        // The listener dismisses the waiting dialog on completion or on the 15000 ms timeout.
        if (TransactionManager.newTransaction("joinValbeVo", null, 15000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object transaction, boolean repeated) {

            }

            @Override
            public void onTransactionCompleted(Object transaction, Object result) {
                activity.dismissWaitingDialog();
            }

            @Override
            public void onTransactionTimeout(Object transaction) {
                activity.dismissWaitingDialog();
            }
        }).isRepeated()) {
            return;
        }

        if (!NetworkHelper.isAvailable(AppUtils.getContext())) {
            AppUtils.showToastInCenter(R.string.common_network_unavailable);
            // Each early exit after the transaction is opened ends it explicitly with result 0.
            TransactionManager.endTransaction("joinValbeVo", 0);
            return;
        }

        ProviderRegistry.Provider provider = ProviderRegistry.findAvailableProvider();
        if (provider != null) {
            // Provider order 1 offers to leave the current room and retry, and order 2 only shows
            // a toast. Either way this attempt stops.
            if (provider.getOrder() == 1) {
                showExitRoomDialog(activity, roomId);
            } else if (provider.getOrder() == 2) {
                AppUtils.showToast(R.string.werewolf_in_room_tips);
            }
            TransactionManager.endTransaction("joinValbeVo", 0);
            return;
        }

        Dispatcher.runOnUiThread(() -> {
            // The waiting dialog gives up after 30000 ms with a failure toast, which is later than
            // the 15000 ms transaction timeout.
            activity.showWaitingDialog(R.string.chat_room_joining, 30000, () -> {
                activity.showToast(R.string.draw_guess_join_failed_tips);
            });
                });
        //执行耗时操作
        Dispatcher.runOnCommonThread(() -> {
            // The state checks and the profile query run on the common thread. When the checks
            // fail, the transaction is ended here and the dialog is dismissed back on the UI
            // thread.
            if (canStartValbeVo()) {
                UserViewHelper.queryUserInfo(MasterManager.getMasterId(), new UserInfoCallback() {
                    @Override
                    public void onQueryUserInfo(UserCard userCard, UserHonor userHonor) {
                        // If either part of the profile is missing, nothing is sent and the
                        // transaction stays open until its timeout.
                        if (userCard == null || userHonor == null) {
                            return;
                        }
                        String nickname = userCard.getUserName();
                        int gender = userCard.getGenderType();
                        int charmLevel = userHonor.getCharm();
                        long coin = userHonor.getWealth();
                        int pullStatus = userHonor.getOnlineMinutes();
                        // The current audio adapter's settings are sent ahead of the join request.
                        sendAudioConfig();

                        JoinRequest request1 = new JoinRequest(roomId, null, nickname, reJoin, coin, charmLevel, pullStatus, gender);
                        ValbeVo.joinValbeVo(1, request1);
                    }
                });
            }  else {
                TransactionManager.endTransaction("joinValbeVo", 0);
                Dispatcher.runOnUiThread(() -> activity.dismissWaitingDialog());
            }
                });
    }


    /**
     * Runs once a session exists. The game starts in state 0 with the audio flag false, the game
     * UI opens on the current activity, and the canvas and expressions are loaded. release undoes
     * these steps.
     */
    public static void setGame(GameSession game) {
        ValbeVoManager.game = game;
        setGameState(0);
        ValbeVoUI.start(AppUtils.getCurrentActivity());
        audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        setAudioEnabled(false);


        initGraffiti();
        expressionSet.loadExpressions();
    }

    /**
     * New players are held as pending until onPlayerStateChange seats them.
     */
    public static void onPlayerUpdate(final VipGoldInfo member) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning() || member == null)
                return;
            game.addPendingMember(member);
                });
    }

    /**
     * Seats the room's first speakerSize ids (all of them when speakerSize is 0) in list order,
     * keeping known members' state and adding unknown ids as new members seated at their position,
     * then has the ready page rebind its seats.
     */
    public static void updateMembers(final int speakerSize, final List<Integer> ids) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning() || ids == null)
                return;
            // For example, speakerSize 3 with five ids seats the first three, while speakerSize 0
            // or below, or speakerSize 8 with five ids, seats all five.
            int count = speakerSize > 0 ? Math.min(speakerSize, ids.size()) : ids.size();
            List<VipGoldInfo> members = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                VipGoldInfo member = game.findMember(ids.get(i));
                members.add(member != null ? member : new VipGoldInfo(ids.get(i), i, 0));
            }
            game.setMembers(members);
            MessageProxy.sendEmptyMessage(40310005);
        });
    }

    public static void initGraffiti() {
        // The native libraries are looked up in the app's private lib directory, and the dump path
        // is the cache "dump" subfolder.
        String soPath = "/data/data/" + AppUtils.getContext().getPackageName() + "/lib/";
        String dumpPath = StoragePaths.getCacheSubPath("dump");
        YWCanvasManager manager = YWCanvasManager.getInstance();
        manager.initManager(soPath, -1, dumpPath);
    }

    /**
     * A seated member is switched to play state 1 in place. A pending member is moved into the
     * member list, with state 1 if it is the current painter and 0 otherwise, unless the game is
     * in state 4, in which case it stays pending.
     */
    public static void onPlayerStateChange(final int memberId, final int seat) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning())
                return;
            if (game.findMember(memberId) != null) {
                VipGoldInfo membership = game.findMember(memberId);
                membership.setSeatNum(seat);
                membership.setPlayState(1);
                MessageProxy.sendMessage(40310013, membership);
            } else {
                if (getGameState() == 4)
                    return;
                VipGoldInfo membership = game.findPendingMember(memberId);
                if (membership != null) {
                    membership.setSeatNum(seat);
                    if (isPlayerDrawing(memberId)) {
                        membership.setPlayState(1);
                    } else {
                        membership.setPlayState(0);
                    }
                    game.addMember(membership);
                    game.removePendingMember(membership);
                    MessageProxy.sendMessage(40310013, membership);
                }
            }
                });
    }

    /**
     * Only seated members trigger a view update, which carries their index. A pending member's
     * role is stored silently and is in place once the member is seated.
     */
    public static void onPlayerRoleChange(final int role, final int memberId) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning())
                return;
            VipGoldInfo membership = game.findMember(memberId);
            if (membership != null) {
                membership.setPlayState(role);
                MessageProxy.sendMessage(40310006, game.indexOfMember(membership.getMemberId()), membership);
            } else {
                membership = game.findPendingMember(memberId);
                if (membership != null) {
                    membership.setPlayState(role);
                }
            }
                });
    }

    /**
     * Any pending entry for the id is dropped first. In state 0 the member leaves the list. In
     * state 4 the member is removed without notice. In other states the member stays listed and is
     * marked by reason: 3 gives 4, 4 gives 2, and anything else gives 3.
     */
    public static void onMemberLeave(final int memberId, final int reason) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning()) {
                return;
            }

            if (game.findPendingMember(memberId) != null) {
                VipGoldInfo membership = game.findPendingMember(memberId);
                game.removePendingMember(membership);
                logDebug("onValbeVoMemberLeave side info:" + membership.toString());
            }

            if (getGameState() == 0) {
                logDebug("onValbeVoMemberLeave READY info:");
                // The index is read before removeMember so the message can name the freed seat. A
                // negative index means the member was not seated, and nothing is sent.
                int index = game.indexOfMember(memberId);
                game.removeMember(memberId);

                if (index >= 0) {
                    if (MasterManager.isMaster(memberId)) {
                        AppUtils.showToast(R.string.draw_guess_master_lick_out);
                    }
                    MessageProxy.sendMessage(40310008, memberId, index);
                }
            } else {
                logDebug("onValbeVoMemberLeave memberId:" + memberId);
                if (getGameState() == 4) {
                    game.removeMember(memberId);
                } else if (getGameState() != 0) {
                    int playType = 3;
                    if (reason == 3) {
                        playType = 4;
                    } else if (reason == 4) {
                        playType = 2;
                    }
                    game.setMemberState(playType, memberId);
                    MessageProxy.sendMessage(40310024, memberId);
                }
            }
                });
    }

    /**
     * When the member is found, its answer state is derived from the score. Score 1 gives 1 for
     * the current drawer, 3 for a positive seat value and 0 otherwise. Score 0 gives 2 for a seat
     * value of 0 or less and 3 otherwise. Score 2 gives 0. Other scores leave the answer state
     * unchanged.
     */
    public static void onAnswerResult(final RoundInfo roundInfo) {
        Dispatcher.runOnUiThread(() -> {
            if (isGameRunning()) {
                VipGoldInfo membership = game.findMember(roundInfo.getRoundId());
                if (membership != null) {
                switch (roundInfo.getScore()) {
                    case 1:
                        if (getCurrentDrawerId() == roundInfo.getRoundId()) {
                            membership.setAnswerState(1);
                        }
                        else if (roundInfo.getSeat() > 0) {
                                membership.setAnswerState(3);
                        } else {
                            membership.setAnswerState(0);
                        }
                            break;
                    case 0:
                        if (roundInfo.getSeat() <= 0) {
                            membership.setAnswerState(2);
                            break;
                        }
                        membership.setAnswerState(3);
                            break;
                    case 2:
                        membership.setAnswerState(0);
                        break;
                }

                // The seat value becomes the member's point and the state value its total. The
                // refresh message below is sent even when the member is unknown, as long as a game
                // is running.
                membership.setPoint(roundInfo.getSeat());
                membership.setAllPoint(roundInfo.getState());
                membership.setAnswerContent(roundInfo.getAnswer());
            }
            MessageProxy.sendEmptyMessage(40310016);
            }
                });
    }

    /**
     * Runs on the caller's thread. State 3 is set before the view is notified.
     */
    public static void onRoundResult(final ChatMessage message) {
        setGameState(3);
        MessageProxy.sendMessage(40310017, message);
    }

    /**
     * A running game moves to state 4 and its round data is reset, but the list is forwarded even
     * with no session.
     */
    public static void onPlayerList(final List<ValbeVoResultItem> players) {
        if (isGameRunning()) {
            setGameState(4);
            clearRound();
        }
        MessageProxy.sendMessage(40310015, players);
    }

    public static boolean isPlayerDrawing(final int memberId) {
        if (isGameRunning()) {
            return game.getPainterId() == memberId;
        }
        return false;
    }

    public static void setCurrentPlayer(final int userId) {
        if (isGameRunning()) {
            game.setPainterId(userId);
        }
    }

    public static int getCurrentDrawerId() {
        if (isGameRunning()) {
            return game.getCurrentUid();
        }
        return 0;
    }

    public static boolean isMasterInGame() {
        if (isGameRunning()) {
            return game.isCurrentUid(MasterManager.getMasterId());
        }
        return false;
    }

    /**
     * States set in this class are 0 in setGame, 1 in onRoundStart, 2 in onWordChanged, 3 in
     * onRoundResult and 4 in onPlayerList. 0 is also returned when there is no session.
     */
    public static int getGameState() {
        if (isGameRunning()) {
            return game.getGameState();
        }
        return 0;
    }

    /**
     * Does nothing without a session, so a state set before setGame is lost.
     */
    public static void setGameState(int state) {
        if (isGameRunning()) {
            game.setGameState(state);
        }
    }

    public static void logDebug(String message) {
        AppLogger.i("ValbeVo", message);
    }

    public static boolean hasPlayer(final int memberId) {
        if (isGameRunning()) {
            return game.isMemberActive(memberId);
        }
        return false;
    }

    public static void onRoundStart(final PlayRecord round) {
        Dispatcher.runOnUiThread(() -> {
            if (!isGameRunning())
                return;
            // The round's rank is passed to setCurrentRound, which starts a turn for it. Only then
            // is state 1 set and the round stored.
            ValbeVoManager.setCurrentRound(round.getRank());
            setGameState(1);
            game.setGameHelper(round);
            MessageProxy.sendMessage(40310009, round);
                });
    }

    /**
     * Returns the first entry of the list loaded by subscribeGameList, or null when nothing is
     * loaded or there is no session.
     */
    public static ToyInfo getTopCandidate() {
        if (isGameRunning()) {
            List<ToyInfo> candidates = game.getAnswers();
            if ((candidates != null) && (!candidates.isEmpty())) {
                return candidates.get(0);
            }
        }
        return null;
    }

    /**
     * Returns the active member count and the total member count as a pair, or (0, 0) without a
     * session.
     */
    public static Pair<Integer, Integer> getScores() {
        if (isGameRunning()) {
            int active = game == null ? 0 : game.countActiveMembers();
            int limit = game == null ? 0 : game.getMemberCount();

            return Pair.create(active, limit);
        }
        return Pair.create(0, 0);
    }

    public static int getRound() {
        if (isGameRunning()) {
            return game.getRoundLimit();
        }
        return 0;
    }

    public static boolean isVoiceActive() {
        return AudioSessionManager.getInstance().isInterrupted();
    }

    public static void setSpeakerOn(boolean enable) {
        AudioPlayerManager.getInstance().setSpeakerOn(enable);
    }

    /**
     * The stored flag and the value given to setMicPaused are the same boolean. setGame and
     * release both pass false.
     */
    public static void setAudioEnabled(final boolean enable) {
        audioEnabled = enable;
        AudioControl.setMicPaused(enable);
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Clearing game makes every later isGameRunning check false, so server events that arrive
     * after this are dropped. audioManager is unregistered before it is set to null.
     */
    public static void release() {
        YWCanvasManager.getInstance().stopGraffiti();
        AudioDeviceUtils.unregister(audioManager);
        AudioPlayerManager.getInstance().release();
        game = null;
        audioManager = null;
        setAudioEnabled(false);
        expressionSet.clearSessions();
    }

    /**
     * Wired or Bluetooth output turns the speaker off. Otherwise the user's hands-free setting
     * decides. Playback is then restored and the view is notified.
     */
    public static void onHeadsetChanged() {
        if (audioManager == null) {
            logDebug("sAudioManager == null");
            return;
        }
        if ((AudioDeviceUtils.isWiredHeadsetOn(audioManager)) || (AudioDeviceUtils.isBluetoothOn(audioManager))) {

            logDebug("isWiredHeadsetOn == true");
            setSpeakerOn(false);
        } else {
            logDebug("isWiredHeadsetOn == false");
            setSpeakerOn(UserSettings.isValbeVoHandsFree());
        }

        AudioPlayerManager.getInstance().restore();
        MessageProxy.sendEmptyMessage(40310018);
    }

    /**
     * The given id is stored as the round limit that getRound returns.
     */
    public static void onWinnerChanged(int defendWinnerId, List<Integer> playResults) {
        if (isGameRunning()) {
            game.setRoundLimit(defendWinnerId);
            MessageProxy.sendMessage(40310022, defendWinnerId);
        }
    }

    public static boolean isGameRunning() {
        return game != null;
    }

    public static int getMaxRound() {
        if (isGameRunning()) {
            return game.getSelfUid();
        }
        return 0;
    }

    public static boolean isReady() {
        if (isGameRunning()) {
            return true;
        }
        return false;
    }

    public static void setCurrentRound(int uid) {
        if (isGameRunning()) {
            game.startTurn(uid);
        }
    }

    /**
     * State 2 and the turn are set before the isGameRunning check, and both do nothing without a
     * session. The stored round is then cleared and the word stored. A member who is not finished,
     * drawing or answering is put in state 1.
     */
    public static void onWordChanged(final UserInfo2 userInfo) {
        if (userInfo == null) {
            return;
        }

        Dispatcher.runOnUiThread(()->{
            setGameState(2);
            ValbeVoManager.setCurrentRound(userInfo.getUserId());
            if (!isGameRunning())
                return;

            game.setGameHelper(null);
            game.setGameConfig(userInfo);

            VipGoldInfo member = findMember(userInfo.getUserId());
            if ((member != null) && (!member.isFinished()) && (!member.isDrawing()) && (!member.isAnswering())) {
                game.setMemberState(1, userInfo.getUserId());
            }
        });
    }

    public static PlayRecord getCurrentRound() {
        if (isGameRunning()) {
            return game.getGameHelper();
        }
        return null;
    }

    public static UserInfo2 getCurrentWord() {
        if (isGameRunning()) {
            return game.getGameConfig();
        }
        return null;
    }

    public static ChatMessage getCurrentResult() {
        if (isGameRunning()) {
            return game.getQuestion();
        }
        return null;
    }

    public static VipGoldInfo findMember(int memberId) {
        if (isGameRunning()) {
            return game.findMember(memberId);
        }
        return null;
    }

    public static void clearRound() {
        if (isGameRunning()) {
            game.resetGame();
        }
    }

    /**
     * Without a session, a fresh empty list is returned.
     */
    public static List<VipGoldInfo> getPlayers () {
        List<VipGoldInfo> players = new ArrayList<>();
        if (isGameRunning()) {
            return game.getMembers();
        }

        return players;
    }

    /**
     * Sets index 0 on every member. A null member list is skipped.
     */
    public static void resetPlayerStatus () {
        if (isGameRunning()) {
            List<VipGoldInfo> players = game.getMembers();
            if (players != null) {
                for (VipGoldInfo player : players) {
                    player.setIndex(0);
                }
            }
        }

    }

    public static void showGame() {
        if (!isGameRunning()) {
            return;
        }
        showGameUi();
    }

    /**
     * If a live ValbeVoUI is on the stack, the activities above it are finished to reveal it.
     * Otherwise a new one is started from the current activity.
     */
    public static void showGameUi() {
        ActivityBooter.SplashState state = ActivityBooter.getSplashState(ValbeVoUI.class);
        if ((state != null) && (state.isAlive()))
            ActivityBooter.finishActivitiesAbove(state.getActivity());
        else
            ValbeVoUI.start(AppUtils.getCurrentActivity());
    }

    public static void quit(ValueCallback listener) {
        if (lowLatency) {
            ValbeVoActions.exitWithCallback(true, listener);
        } else {
            ValbeVoActions.exitWithCallback(false, listener);
        }
    }

    /**
     * The equalizer value and sampling rate are sent as strings, and the record source and stream
     * type are sent as given.
     */
    public static void sendAudioConfig() {
        AudioAdapter audioAdapter = AudioModeConfig.getAudioAdapter();
        ValbeVo.setPccParam(String.valueOf(audioAdapter.getAudioConfig().getEqualizerValue()), String.valueOf(audioAdapter.getAudioConfig().getSamplingRates()), audioAdapter.getAudioConfig().getRecordSourceType(), audioAdapter.getAudioConfig().getStreamType());
    }

    public static void subscribeGameList() {
        // The reply is applied only if it succeeded and a session still exists when it arrives.
        ValbeVoWebApi.getToysList((result) -> {
            onGameListLoaded(result);
        });
    }

    private static void onGameListLoaded(ApiResult2 result) {
        if ((!result.isSuccess()) || (!isGameRunning())) {
            return;
        }
        game.setAnswers((List) result.getData());

        MessageProxy.sendMessage(40310029);
    }


    /**
     * 加载答对或答错音效
     */
    public static void loadSoundEffects() {
        // Each clip is copied out of the app's assets only when no file exists at its target path
        // yet, and is then registered under key 1 or 2.
        AssetManager manager = AppUtils.getContext().getAssets();
        //答对
        String Right = "valbevo/答对.mp3";
        MusicItem rightMp3 = new MusicItem();
        rightMp3.setTitle("");
        rightMp3.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
        rightMp3.setUrl(StoragePaths.getValbeVoMusicPath() + "");
        if (!StorageUtil.isExists(rightMp3.getUrl())) {
            StorageUtil.copyAsset(manager, Right, rightMp3.getUrl());//保存到本地
        }

        musicClips.put(1, rightMp3);

        //答错
        String wrong = "valbevo/答错.mp3";
        MusicItem wrongMp3 = new MusicItem();
        wrongMp3.setTitle("");
        wrongMp3.setArtist(AppUtils.getContext().getString(R.string.moment_record_default));
        wrongMp3.setUrl(StoragePaths.getValbeVoMusicPath() + "");
        if (!StorageUtil.isExists(wrongMp3.getUrl())) {
            StorageUtil.copyAsset(manager, wrong, wrongMp3.getUrl());//保存到本地
        }
        musicClips.put(2, wrongMp3);
    }

    /**
     * Unknown keys and clips without a path are ignored. The music flag is raised before playback
     * starts.
     */
    public static void playSound(int clip) {

        MusicItem item = musicClips.get(clip);
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }

        setMusicPlaying(true);
        ValbeVo.startMusic(item.getUrl());
    }

    public static void setMusicPlaying(boolean musicPlaying) {
        ValbeVoManager.musicPlaying = musicPlaying;
    }
}
