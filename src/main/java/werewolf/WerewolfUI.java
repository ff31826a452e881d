/*
 * Runs the werewolf game screen. It registers numeric game messages against handlers in
 * provideMessages, and each handler reads the message's arg1, arg2 and obj fields and turns them
 * into presenter calls that redraw seats, action buttons, mic state, timers and overlays. Button
 * clicks and the chat input feed back into WerewolfManager and the game object. No game state is
 * stored here: every read goes through getGame(), which returns WerewolfManager's current game and
 * may be null. onInitData and refreshGameViews rebuild the whole view from that state. Leaving the
 * room usually pairs WerewolfManager.leaveGame or WerewolfRequests.exitGame with finish().
 */
package werewolf;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.WerewolfRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;

import common.audio.AudioPlayerManager;
import common.permission.PermissionDialogUtil;
import common.prefs.UserSettings;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.SubPresenter;
import common.ui.UIActivity;
import common.ui.ViewMessageHandler;

import message.data.Message2;

import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStats;
import werewolf.role.Role;
import werewolf.widget.MemberRecordView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 狼人杀游戏界面。
 * 本类不针对玩法，仅显示。
 */
public class WerewolfUI extends UIActivity implements OnRefreshListener {

    /**
     * Bridges the base class's untyped hook to the typed overload; the cast holds because
     * createGamePresenter returns only WerewolfPresenter or WerewolfSeatPresenter, which it
     * returns as a WerewolfPresenter.
     */
    @Override
    protected List createSubPresenters(Presenter presenter) {
        return createSubPresenters((WerewolfPresenter) presenter);
    }

    /**
     * Delegates to createGamePresenter, which chooses the presenter class from the current game's
     * member limit.
     */
    @Override
    protected Presenter createPresenter() {
        return createGamePresenter();
    }

    /**
     * Starts the screen with a plain intent and no extras, because all state comes from
     * WerewolfManager. Without a game there, createGamePresenter posts the message that
     * handleRoomClosed receives.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WerewolfUI.class);
        context.startActivity(intent);
    }

    /**
     * Maps each message id to its handler by exact match, so a new game event needs its own entry
     * here. Two ids go to empty handlers so they are consumed without effect, and
     * Integer.MAX_VALUE routes to handleExit.
     */
    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        return builder
                .add(40290002, (msg) -> onRoleUpdate(msg))
                .add(40290004, (msg) -> handleKickedOut(msg))
                .add(40290005, (msg) -> handleSpeakingChanged(msg))
                .add(40290010, (msg) -> handleSeatChanged(msg))
                .add(40290006, (msg) -> handleVoteResult(msg))
                .add(40290007, (msg) -> handlePlayerListUpdate(msg))
                .add(40290008, (msg) -> handleGameStatus(msg))
                .add(40290009, (msg) -> handleDayPhase(msg))
                .add(40290012, (msg) -> handleIgnoredMessage(msg))
                .add(40290013, (msg) -> handleRoomClosed(msg))
                .add(40290014, (msg) -> handleMemberList(msg))
                .add(40290015, (msg) -> handleRoleAssigned(msg))
                .add(40290016, (msg) -> handleItemChanged(msg))
                .add(40290017, (msg) -> handleNightStart(msg))
                .add(40290018, (msg) -> handleVoteAction(msg))
                .add(40290019, (msg) -> handleGameEnd(msg))
                .add(40290011, (msg) -> handleRefreshState(msg))
                .add(40290022, (msg) -> handlePlaceholderMessage(msg))
                .add(40290020, (msg) -> handleSystemText(msg))
                .add(40290021, (msg) -> handleCountdown(msg))
                .add(40290023, (msg) -> handleUnmuteEvent(msg))
                .add(40290044, (msg) -> handleSpeakerEvent(msg))
                .add(40290024, (msg) -> handlePlayerInfoUpdate(msg))
                .add(40290026, (msg) -> handleRoomInfoChanged(msg))
                .add(40290025, (msg) -> handleTimerCountdown(msg))
                .add(40290027, (msg) -> logHandsFreeUpdate(msg))
                .add(40290028, (msg) -> handleRoleCard(msg))
                .add(40290029, (msg) -> handleMuteChanged(msg))
                .add(40290030, (msg) -> handleRandomPick(msg))
                .add(40290031, (msg) -> handleVoiceState(msg))
                .add(40290034, (msg) -> handleListUpdate(msg))
                .add(40120222, (msg) -> handleDanmakuClear(msg))
                .add(40120233, (msg) -> handleDanmakuMessage(msg))
                .add(40290036, (msg) -> handleRefreshPanel(msg))
                .add(40290035, (msg) -> handleMicToggle(msg))
                .add(40290037, (msg) -> handleAnimation(msg))
                .add(40290039, (msg) -> handleSettingsChanged(msg))
                .add(40290042, (msg) -> handleContainerUpdate(msg))
                .add(40290043, (msg) -> handleRefresh(msg))
                .add(40290001, (msg) -> handleJoinResult(msg))
                .add(40290047, (msg) -> handleRecordPermission(msg))
                .add(Integer.MAX_VALUE, (msg) -> handleExit(msg))
                .getMessages();
    }

    /**
     * arg1 carries a seat index here, not a player id.
     */
    private void onRoleUpdate(Message msg) {
        int seat = msg.arg1;
        ((WerewolfPresenter) presenter).updateSeat(getGame(), seat);
    }

    /**
     * arg1 is the player id, obj a boxed int reason and arg2 the seat; obj must be a non-null
     * Integer or unboxing throws. For reasons 1, 2 and 4, when the player is the local user, the
     * screen leaves the game, shows a toast (kicked for 1 and 2, shut down for 4) and returns
     * before any seat update. Any other case, including other players with those reasons, falls
     * through to updateSeatState.
     */
    private void handleKickedOut(Message msg) {
        int playerId = msg.arg1;
        switch ((int) msg.obj) {
            case 1:
            case 2:
                if (playerId == MasterManager.getMasterId()) {
                    WerewolfManager.leaveGame();
                    showToastCenter(R.string.werewolf_you_were_kickout);
                    finish();
                    return;
                }
                break;
            case 4:
                if (playerId == MasterManager.getMasterId()) {
                    WerewolfManager.leaveGame();
                    showToastCenter(R.string.werewolf_room_shutdown);
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        // Reached only when the local user is still in the room.
        int seat = msg.arg2;
        ((WerewolfPresenter) presenter).updateSeatState(getGame(), playerId, seat);
    }

    /**
     * arg1 is the player and arg2 the seat they took; the seat view is updated before the auditor
     * and mic state, and the invite button is refreshed last for both branches.
     */
    private void handleSpeakingChanged(Message msg) {
        int playerId = msg.arg1;
        int seat = msg.arg2;
        ((WerewolfPresenter) presenter).onSeatJoined(getGame(), playerId, seat);
        // Seat 0 and non-zero seats take opposite paths: 0 calls onAuditorRemoved, turns the mic
        // state off and refreshes the time alert, while any other seat calls onAuditorAdded and
        // turns the mic on but keeps the game's paused flag.
        if (seat == 0) {
            ((WerewolfPresenter) presenter).onAuditorRemoved(playerId);
            ((WerewolfPresenter) presenter).updateMicState(false, false);
            ((WerewolfPresenter) presenter).refreshTimeAlert();
        } else {
            ((WerewolfPresenter) presenter).onAuditorAdded(playerId);
            ((WerewolfPresenter) presenter).updateMicState(true, getGame().isMicPaused());
        }
        ((WerewolfPresenter) presenter).refreshInviteButton(getGame());
    }

    /**
     * arg1 is the player, arg2 the old position and obj a boxed int with the new one. The game
     * model is updated first so the start and invite buttons that follow read the changed player
     * status.
     */
    private void handleSeatChanged(Message msg) {
        int playerId = msg.arg1;
        int oldPosition = msg.arg2;
        int newPosition = (int) msg.obj;
        getGame().updatePlayerStatus(playerId, oldPosition);
        ((WerewolfPresenter) presenter).updateMasterStartButton(getGame(), MasterManager.getMasterId());
        ((WerewolfPresenter) presenter).refreshInviteButton(getGame());
        ((WerewolfPresenter) presenter).onSeatUpdate(getGame(), playerId, newPosition, oldPosition);
        // Branches on the old position: leaving position 0 calls onAuditorRemoved and refreshes
        // the time alert, and any other old position calls onAuditorAdded.
        if (oldPosition == 0) {
            ((WerewolfPresenter) presenter).onAuditorRemoved(playerId);
            ((WerewolfPresenter) presenter).refreshTimeAlert();
        } else {
            ((WerewolfPresenter) presenter).onAuditorAdded(playerId);
        }
    }

    /**
     * The start button is refreshed only when arg2 is non-zero, with arg2 passed as the id; the
     * invite button is refreshed in every case.
     */
    private void handleVoteResult(Message msg) {
        int msgType = msg.arg2;
        if (msgType != 0) {
            ((WerewolfPresenter) presenter).updateMasterStartButton(getGame(), msg.arg2);
        }
        ((WerewolfPresenter) presenter).refreshInviteButton(getGame());
    }

    /**
     * Handles a list of role replacements in obj, with arg1 as the result type. The mic is set off
     * and paused and the controller's queued messages are cleared before the game state is
     * redrawn.
     */
    private void handlePlayerListUpdate(Message msg) {
        int updateType = msg.arg1;
        ((WerewolfPresenter) presenter).updateMicState(false, true);
        WerewolfManager.getController().clearMessages();
        // obj must be a non-null list, since the loop below iterates it directly.
        List<PlayerReplacement> list = (List<PlayerReplacement>) msg.obj;
        ((WerewolfPresenter) presenter).refreshGameState(getGame());
        // Only the entry for the local user triggers showContestResult; entries for other players
        // are skipped.
        for (PlayerReplacement replacement : list) {
            if (replacement.getUserId() == MasterManager.getMasterId()) {
                ((WerewolfPresenter) presenter).showContestResult(updateType, replacement.getRoleType());
            }
        }
        // Same member limit of 5 that selects WerewolfSeatPresenter in createGamePresenter.
        if (getGame().getMaxMembers() == 5) {
            WerewolfManager.playMusic(14);
        }
    }

    /**
     * Calls refreshGameViews only while the stage reports not enabled; during an enabled stage
     * other handlers redraw the views.
     */
    private void handleGameStatus(Message msg) {
        if (!getGame().getGameStage().isEnabled()) {
            refreshGameViews();
        }
    }

    /**
     * Redraws for a phase change in a fixed order: day/night display, seats, member type, then the
     * ready state.
     */
    private void handleDayPhase(Message msg) {
        ((WerewolfPresenter) presenter).showDayNight(getGame());
        ((WerewolfPresenter) presenter).refreshSeats();
        ((WerewolfPresenter) presenter).updateMemberType(getGame());
        ((WerewolfPresenter) presenter).updateReadyState(getGame().isReady());
    }

    /**
     * arg1 is a result code. 107 and 113 open the record-permission dialog and keep the screen
     * open, 0 closes silently, and any other value shows the shutdown toast before closing.
     * createGamePresenter sends this id as an empty message when there is no game.
     */
    private void handleRoomClosed(Message msg) {
        int result = msg.arg1;
        if (result == 107 || result == 113) {
            requestRecordPermission(getContext());
        } else {
            if (result != 0) {
                showToastCenter(R.string.werewolf_room_shutdown);
            }
            finish();
        }
    }

    /**
     * Updates speaking indicators from the list in obj; a null list or a missing game is ignored.
     */
    private void handleMemberList(Message msg) {
        List playerList = (List) msg.obj;
        WerewolfGame game = getGame();
        if (playerList == null || game == null) {
            return;
        }
        ((WerewolfPresenter) presenter).updateSeatsSpeaking(getGame(), playerList);
    }

    /**
     * Refreshes the role tip and the invite button together.
     */
    private void handleRoleAssigned(Message msg) {
        ((WerewolfPresenter) presenter).updateRoleTip(getGame());
        ((WerewolfPresenter) presenter).refreshInviteButton(getGame());
    }

    /**
     * Seats and member type are redrawn first, then arg2 picks the follow-up: 2 shows the seer
     * result for the first list entry, 1 pairs that entry's user with arg1, and any other value
     * stops there. Both branches read list.get(0), so obj must hold at least one entry for them.
     */
    private void handleItemChanged(Message msg) {
        ((WerewolfPresenter) presenter).refreshSeats();
        ((WerewolfPresenter) presenter).updateMemberType(getGame());
        List<PlayerReplacement> list = (List<PlayerReplacement>) msg.obj;
        if (msg.arg2 == 2) {
            ((WerewolfPresenter) presenter).showSeerResult(list.get(0));
        } else if (msg.arg2 == 1) {
            ((WerewolfPresenter) presenter).updateSeatPair(list.get(0).getUserId(), msg.arg1);
        }
    }

    /**
     * Starts a night: rebuilds the base views, shows the cards listed in obj, then sets the mic on
     * and unpaused; refreshGameViews does nothing when there is no game.
     */
    private void handleNightStart(Message msg) {
        refreshGameViews();
        ((WerewolfPresenter) presenter).showSpecialRoleCards((List) msg.obj);
        ((WerewolfPresenter) presenter).updateMicState(true, false);
    }

    /**
     * Seats are redrawn before arg1 and the list in obj are handed to showContestCards, and the
     * ready state is refreshed after.
     */
    private void handleVoteAction(Message msg) {
        ((WerewolfPresenter) presenter).refreshSeats();
        ((WerewolfPresenter) presenter).showContestCards(msg.arg1, (List) msg.obj);
        ((WerewolfPresenter) presenter).updateReadyState(getGame().isReady());
    }

    private void handleGameEnd(Message msg) {
        ((WerewolfPresenter) presenter).refreshMessages();
    }

    /**
     * Redraws the seat view directly and both action buttons from the game's current action types;
     * does nothing when no game exists.
     */
    private void handleRefreshState(Message msg) {
        WerewolfGame game = getGame();
        if (game == null) {
            return;
        }
        ((WerewolfPresenter) presenter).seatView.refreshSeats();
        ((WerewolfPresenter) presenter).updateLeftAction(game.getLeftActionType());
        ((WerewolfPresenter) presenter).updateMiddleAction(game.getMiddleActionType());
    }

    /**
     * obj must be a String, or the cast throws.
     */
    private void handleSystemText(Message msg) {
        ((WerewolfPresenter) presenter).setNotifyText((String) msg.obj);
    }

    private void handleCountdown(Message msg) {
        ((WerewolfPresenter) presenter).updateCountdown(msg.arg1);
    }

    /**
     * Refreshes the middle action button from the game; only arg1 == 0 also redraws the seats.
     */
    private void handleUnmuteEvent(Message msg) {
        ((WerewolfPresenter) presenter).updateMiddleAction(getGame().getMiddleActionType());
        if (msg.arg1 == 0) {
            ((WerewolfPresenter) presenter).seatView.refreshSeats();
        }
    }

    /**
     * Same pattern as handleUnmuteEvent, but for the left action button.
     */
    private void handleSpeakerEvent(Message msg) {
        ((WerewolfPresenter) presenter).updateLeftAction(getGame().getLeftActionType());
        if (msg.arg1 == 0) {
            ((WerewolfPresenter) presenter).seatView.refreshSeats();
        }
    }

    /**
     * For the player in arg1, obj is a boxed int state and arg2 a type. The local user's mic goes
     * on when state is positive or type is 0: state 0 with type 0 turns it on, state 0 with type 1
     * turns it off. A player the game does not know stops after that mic update, so no seat is
     * redrawn.
     */
    private void handlePlayerInfoUpdate(Message msg) {
        int playerId = msg.arg1;
        int state = (int) msg.obj;
        int type = msg.arg2;
        if (playerId == MasterManager.getMasterId()) {
            ((WerewolfPresenter) presenter).updateMicState(state > 0 || type == 0, getGame().isMicPaused());
        }
        Role player = getGame().getPlayer(playerId);
        if (player == null) {
            return;
        }
        ((WerewolfPresenter) presenter).seatView.setRole(player, player.getStatus());
        ((WerewolfPresenter) presenter).seatView.updateSeatState(playerId, state);
        ((WerewolfPresenter) presenter).updateReadyState(getGame().isReady());
    }

    private void handleRoomInfoChanged(Message msg) {
        ((WerewolfPresenter) presenter).updateReadyState(getGame().isReady());
    }

    /**
     * arg1 == 0 only refreshes the alert. Otherwise, when arg2 is the local user, arg1 is
     * multiplied by 1000 for timeAlert.show, so 30 becomes 30000, flagged by whether that user is
     * the current speaker. For anyone else the alert is only refreshed.
     */
    private void handleTimerCountdown(Message msg) {
        if (msg.arg1 == 0) {
            ((WerewolfPresenter) presenter).refreshTimeAlert();
        } else {
            if (msg.arg2 == MasterManager.getMasterId()) {
                ((WerewolfPresenter) presenter).timeAlert.show(msg.arg1 * 1000, getGame().isCurrentSpeaker(MasterManager.getMasterId()));
            } else {
                ((WerewolfPresenter) presenter).refreshTimeAlert();
            }
        }
    }

    /**
     * Only logs the hands-free state; nothing on screen changes.
     */
    private static void logHandsFreeUpdate(Message msg) {
        AppLogger.d("WEREWOLF_UPDATE_HANDS_FREE + isSpeakerOn=" + WerewolfManager.isMicEnabled());
    }

    /**
     * arg1 is the player id to look up, and 0 skips the query. A null result or a timeout shows
     * nothing.
     */
    private void handleRoleCard(Message msg) {
        if (msg.arg1 == 0) {
            return;
        }
        WerewolfManager.queryGamePlayInfo(msg.arg1, new Callback<PlayerStats>() {
            @Override
            public void onCallback(int code, int id, PlayerStats data) {
                if (data == null) {
                    return;
                }
                // The card view is built only after posting to the UI thread.
                Dispatcher.runOnUiThread(() -> showPlayerCard(data));
            }

            @Override
            public void onTimeout(int id) {
            }

            // Shows the record view as an overlay; its dismiss callback hides the overlay through
            // the presenter again.
            private void showPlayerCard(PlayerStats stats) {
                MemberRecordView recordView = new MemberRecordView(WerewolfUI.this, stats);
                recordView.setOnDismiss(() -> dismissCard());
                ((WerewolfPresenter) WerewolfUI.this.presenter).showOverlay(recordView, null, true, false, 0);
            }

            private void dismissCard() {
                ((WerewolfPresenter) WerewolfUI.this.presenter).hideOverlay();
            }
        });
    }

    private void handleMuteChanged(Message msg) {
        ((WerewolfPresenter) presenter).updatePauseMicButton(getGame().isMicPaused());
    }

    /**
     * Shuffles the seat list in obj in place and offers its first two entries, so the list must
     * hold at least two items, and the list passed in is reordered. The ready and invite buttons
     * are hidden while the choice is shown.
     */
    private void handleRandomPick(Message msg) {
        int playerId = msg.arg1;
        List seats = (List) msg.obj;
        Collections.shuffle(seats);
        ((WerewolfPresenter) presenter).readyStartButton.setVisibility(View.INVISIBLE);
        ((WerewolfPresenter) presenter).inviteButton.setVisibility(View.INVISIBLE);
        ((WerewolfPresenter) presenter).showContestRoleView(playerId, seats.subList(0, 2));
        ((WerewolfPresenter) presenter).refreshTimeAlert();
        WerewolfManager.playMusic(14);
    }

    /**
     * arg1 == 1 hides any overlay and shows contest result type 3 for the player in arg2; any
     * other arg1 marks that player's card as unavailable.
     */
    private void handleVoiceState(Message msg) {
        boolean isPlaying = (msg.arg1 == 1);
        int playerId = msg.arg2;
        if (isPlaying) {
            ((WerewolfPresenter) presenter).hideOverlay();
            ((WerewolfPresenter) presenter).showContestResult(3, playerId);
        } else {
            ((WerewolfPresenter) presenter).setContestRoleCardNotAvail(playerId);
        }
    }

    /**
     * obj is handed over as the full auditor list.
     */
    private void handleListUpdate(Message msg) {
        ((WerewolfPresenter) presenter).onAuditorsUpdated((List) msg.obj);
    }

    /**
     * Both danmaku handlers go to the single DanmakuSubPresenter added in createSubPresenters,
     * looked up by class.
     */
    private void handleDanmakuClear(Message msg) {
        getSubPresenter(DanmakuSubPresenter.class).switchTemporarily();
    }

    private void handleDanmakuMessage(Message msg) {
        getSubPresenter(DanmakuSubPresenter.class).onDanmakuMessage(msg);
    }

    private void handleRefreshPanel(Message msg) {
        ((WerewolfPresenter) presenter).tryShowGift();
    }

    /**
     * arg1 == 1 sets the game-over flag and anything else clears it. changed is computed before
     * the write so updateRoomLockIcon can tell a real transition from a repeat: old false with
     * arg1 1 gives changed true, and a second arg1 1 gives false.
     */
    private void handleMicToggle(Message msg) {
        boolean newState = msg.arg1 == 1;
        boolean changed = getGame().isGameOver() != newState;
        getGame().setGameOver(newState);
        ((WerewolfPresenter) presenter).updateRoomLockIcon(newState, changed);
    }

    private void handleAnimation(Message msg) {
        ((WerewolfPresenter) presenter).tryPlayEffect();
    }

    private void handleSettingsChanged(Message msg) {
        ((WerewolfPresenter) presenter).updateAuditorCount(msg.arg1);
    }

    /**
     * obj must be a Message2, or the cast throws.
     */
    private void handleContainerUpdate(Message msg) {
        ((WerewolfPresenter) presenter).onMessageReceived((Message2) msg.obj);
    }

    private void handleRefresh(Message msg) {
        ((WerewolfPresenter) presenter).refreshSeats();
    }

    /**
     * toggleMicSession registers this id again after it starts a join, and it is unregistered here
     * first so each answer is handled once. A result of 0 reloads the screen for the new game; any
     * other value leaves and closes.
     */
    private void handleJoinResult(Message msg) {
        unregisterMessages(40290001);
        if (msg.arg1 == 0) {
            onInitData();
        } else {
            WerewolfManager.leaveGame();
            finish();
        }
    }

    private void handleRecordPermission(Message msg) {
        AppUtils.showRequestRecordPermissionDialog(this);
    }

    /**
     * Sends the exit request to the server and closes without a confirmation dialog.
     */
    private void handleExit(Message msg) {
        WerewolfRequests.exitGame();
        finish();
    }

    /**
     * With no game it posts the message handled by handleRoomClosed and still returns a
     * WerewolfPresenter built with 6, so setup can go on. A five-member game gets
     * WerewolfSeatPresenter; any other game gets WerewolfPresenter with its game type.
     */
    protected WerewolfPresenter createGamePresenter() {
        if (getGame() == null) {
            MessageProxy.sendEmptyMessage(40290013);
            return new WerewolfPresenter(this, 6);
        }
        if (getGame().getMaxMembers() == 5) {
            return new WerewolfSeatPresenter(this, getGame().getGameType());
        }
        return new WerewolfPresenter(this, getGame().getGameType());
    }

    /**
     * Double-brace initialisation builds an anonymous ArrayList that holds one
     * DanmakuSubPresenter.
     */
    protected List<SubPresenter> createSubPresenters(final WerewolfPresenter presenter) {
        return new ArrayList<SubPresenter>() {
            {
                add(new DanmakuSubPresenter(WerewolfUI.this));
            }
        };
    }

    /**
     * Sets the layout, makes the volume keys adjust the voice-call stream, and listens for
     * inflation of the gift animation stub.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_werewolf_main);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        this.<ViewStub>$(R.id.stub_werewolf_gift_anim_layer).setOnInflateListener(this);
    }

    /**
     * Binds click handlers by view id through the presenter, and the editor action handler for the
     * chat input; each handler calls back into this activity.
     */
    @Override
    protected void onInitView() {
        ((WerewolfPresenter) presenter).bindClickListeners(toList(
                newPair(R.id.img_werewolf_ready_start, (ViewMessageHandler) (v) -> onReadyClick(v)),
                newPair(R.id.img_werewolf_invite, (ViewMessageHandler) (v) -> onInviteClick(v)),
                newPair(R.id.tv_werewolf_exit, (ViewMessageHandler) (v) -> onExitClick(v)),
                newPair(R.id.btn_werewolf_pause_mic, (ViewMessageHandler) (v) -> onMicToggleClick(v)),
                newPair(R.id.img_wolf_settings, (ViewMessageHandler) (v) -> onSettingsClick(v)),
                newPair(R.id.layout_werewolf_container, (ViewMessageHandler) (v) -> onContainerClick(v)),
                newPair(R.id.iv_werewolf_middle_action, (ViewMessageHandler) (v) -> onMiddleActionClick(v)),
                newPair(R.id.iv_werewolf_left_action, (ViewMessageHandler) (v) -> onLeftActionClick(v)),
                newPair(R.id.input_send, (ViewMessageHandler) (v) -> onSendClick(v)),
                newPair(R.id.layout_werewolf_hide_board, (ViewMessageHandler) (v) -> onHideBoardClick(v)),
                newPair(R.id.iv_werewolf_rematch, (ViewMessageHandler) (v) -> onRematchClick(v))
        ));

        ((WerewolfPresenter) presenter).bindEditorActionListeners(toList(new Pair[]{
                newPair(R.id.input, (v, actionId, event) -> onEditorAction(v, actionId, event))
        }));
    }

    private static void onReadyClick(View view) {
        WerewolfManager.toggleReady();
    }

    /**
     * Shares the current room id through WerewolfInvitePresenter.
     */
    private void onInviteClick(View view) {
        new WerewolfInvitePresenter(this, WerewolfManager.getGame().getRoomId()).shareNow();
    }

    private void onExitClick(View view) {
        tryExit();
    }

    /**
     * Flips the paused flag, then reads it back and shows a toast only if the value really
     * changed, so a setter that leaves it unchanged gives no toast. The button is redrawn in every
     * case.
     */
    private void onMicToggleClick(View view) {
        boolean old = WerewolfManager.getGame().isMicPaused();
        getGame().setMicPaused(!old);
        boolean newPause = WerewolfManager.getGame().isMicPaused();
        if (old != newPause) {
            if (newPause) {
                AppUtils.showToastInCenter(getString(R.string.chat_room_toggle_mute_on));
            } else {
                AppUtils.showToastInCenter(getString(R.string.chat_room_toggle_mute_off));
            }
        }
        ((WerewolfPresenter) presenter).updatePauseMicButton(getGame().isMicPaused());
    }

    private void onSettingsClick(View view) {
        ((WerewolfPresenter) presenter).showSettingsDialog();
    }

    private void onContainerClick(View view) {
        ((WerewolfPresenter) presenter).hideOverlay();
    }

    /**
     * Dispatches on the middle button type: 2 advances to the next turn, 3 casts the local user's
     * vote with 8, and any type not handled in the switch does nothing.
     */
    private void onMiddleActionClick(View view) {
        int middleActionType = getGame().getMiddleActionType();
        switch (middleActionType) {
            case 1:
            case 4:
                getGame().isVoteOpen();
                break;
            case 2:
                getGame().startNextTurn();
                break;
            case 3:
                getGame().vote(MasterManager.getMasterId(), 8);
                break;
            default:
                break;
        }
    }

    /**
     * Types 1 and 2 both call vote(0, 8); any other type does nothing.
     */
    private void onLeftActionClick(View view) {
        if (getGame().getLeftActionType() == 1) {
            getGame().vote(0, 8);
        } else if (getGame().getLeftActionType() == 2) {
            getGame().vote(0, 8);
        }
    }

    /**
     * With the keyboard up the button sends the text and hides the keyboard; otherwise it opens
     * the input, possibly after a one-time tip.
     */
    private void onSendClick(View view) {
        if (((WerewolfPresenter) presenter).isKeyboardShown()) {
            sendDanmaku();
            ActivityHelper.hideSoftInput(this);
        } else {
            // 游戏进行中且自己已出局或未入座时，首次发弹幕先提示
            if (!getGame().getGameStage().isEnabled() || (getGame().getMasterPlayer().isActive() && getGame().getMasterPlayer().getSeat() != 0)) {
                showInput();
                return;
            }
            // The flag is cleared before the dialog shows, so the tip appears at most once, even
            // if the dialog is dismissed without the button.
            if (UserSettings.isWerewolfFirstDanmaku()) {
                UserSettings.setWerewolfFirstDanmaku(false);
                new AlertDialogEx.Builder(this)
                        .setMessage(R.string.werewolf_first_danmaku)
                        .setPositiveButton(R.string.chat_room_i_see, (dialog, which) -> onDanmakuTipConfirm(dialog, which))
                        .show();
            } else {
                showInput();
            }
        }
    }

    /**
     * Opens the input 100 ms later through the activity handler rather than directly inside the
     * dialog callback.
     */
    private void onDanmakuTipConfirm(DialogInterface dialog, int which) {
        getHandler().postDelayed(() -> showInput(), 100);
    }

    private void onHideBoardClick(View view) {
        ActivityHelper.hideSoftInput(this);
    }

    /**
     * Clears the local game, resets the presenter and leaves, then after 200 ms tries a new join
     * through toggleMicSession.
     */
    private void onRematchClick(View view) {
        getGame().clearPlayers();
        ((WerewolfPresenter) presenter).resetState();
        WerewolfManager.leaveGame();
        getHandler().postDelayed(() -> toggleMicSession(), 200);
    }

    /**
     * Does nothing unless the UserSettings flag allows it. If a join is already in progress it
     * opens the game UI; otherwise it requests a join with 5, 0 and an empty string and
     * re-registers the join result id so handleJoinResult sees the answer.
     */
    private void toggleMicSession() {
        if (UserSettings.isWerewolfCanPlay12()) {
            if (WerewolfManager.isJoining()) {
                WerewolfManager.openGameUI();
            } else {
                WerewolfManager.joinGame(this, 5, 0, "");
                registerMessages(40290001);
            }
        }
    }

    /**
     * Only the IME send action is consumed; returning false for other actions leaves them to the
     * editor's default handling.
     */
    private boolean onEditorAction(TextView v, Integer actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendDanmaku();
            ActivityHelper.hideSoftInput(this);
            return true;
        }
        return false;
    }

    @Override
    protected void setStatusBar() {
        setStatusBarDarkFontAndKeyboard(false, true);
    }

    /**
     * The input is made visible but fully transparent before the soft keyboard is forced up, so it
     * can take focus without being drawn.
     */
    private void showInput() {
        EditText input = ((WerewolfPresenter) presenter).getInputEditText();
        input.setVisibility(View.VISIBLE);
        input.setAlpha(0);
        ActivityHelper.showSoftInputNow(this, input);
    }

    /**
     * Sends the trimmed input, so whitespace-only text counts as empty and "  hi " sends "hi". The
     * field is cleared only when sendChat accepts it, so rejected text stays for a retry.
     */
    void sendDanmaku() {
        String content = ((WerewolfPresenter) presenter).getInputEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            if (WerewolfManager.getController().sendChat(content)) {
                ((WerewolfPresenter) presenter).getInputEditText().setText("");
            } else {
                showToastCenter(R.string.common_send_msg_too_often);
            }
        } else {
            showToastCenter(R.string.message_toast_content_empty);
        }
    }

    /**
     * Pull to refresh and load more have no effect on this screen.
     */
    @Override
    public void onPullToRefresh(PtrFrameLayout layout) {
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
    }

    /**
     * Resets the presenter and rebuilds the base views before anything reads the game, then
     * applies the role tip, the night action pairing when its result is positive, the invite,
     * ready and middle action buttons, and the message list. handleJoinResult also calls this
     * after a successful rejoin.
     */
    @Override
    protected void onInitData() {
        ((WerewolfPresenter) presenter).resetState();
        refreshGameViews();
        WerewolfGame game = getGame();
        if (game == null) {
            return;
        }
        ((WerewolfPresenter) presenter).updateRoleTip(game);
        if (game.getNightActionResult() > 0) {
            ((WerewolfPresenter) presenter).updateSeatPair(game.getNightActionResult(), game.getLeftAction());
        }
        ((WerewolfPresenter) presenter).refreshInviteButton(game);
        ((WerewolfPresenter) presenter).updateReadyState(game.isReady());
        ((WerewolfPresenter) presenter).updateMiddleAction(game.getMiddleActionType());
        ((WerewolfPresenter) presenter).refreshMessages();
    }

    /**
     * Rebuilds the base layout: seats, title, ready footer shown and gaming footer hidden, start
     * and invite buttons, night background and the room id label. When the stage is enabled it
     * then shows day or night and the footers, and sets the mic: seat 0 off, extra value 2 on,
     * anything else off.
     */
    @SuppressLint("SetTextI18n")
    private void refreshGameViews() {
        WerewolfGame game = getGame();
        if (game == null) {
            return;
        }
        ((WerewolfPresenter) presenter).refreshSeats();
        ((WerewolfPresenter) presenter).resetSeats();
        $(R.id.img_werewolf_title).setVisibility(View.VISIBLE);
        $(R.id.layout_werewolf_days).setVisibility(View.INVISIBLE);
        ((WerewolfPresenter) presenter).getReadyFootLayout().setVisibility(View.VISIBLE);
        ((WerewolfPresenter) presenter).getGamingFootLayout().setVisibility(View.GONE);
        int playerId = MasterManager.getMasterId();
        ((WerewolfPresenter) presenter).updateMasterStartButton(getGame(), playerId);
        ((WerewolfPresenter) presenter).refreshInviteButton(getGame());
        $(R.id.fl_container).setBackgroundResource(R.drawable.wolf_night);
        ((TextView) $(R.id.tv_werewolf_exit)).setText(getString(R.string.wolf_room_id) + game.getRoomId());
        if (game.getGameStage().isEnabled()) {
            ((WerewolfPresenter) presenter).showDayNight(getGame());
            ((WerewolfPresenter) presenter).updateFootVisibility(getGame());
            if (game.getMasterPlayer().getSeat() == 0) {
                ((WerewolfPresenter) presenter).updateMicState(false, false);
            } else if (game.getMasterPlayer().getExtra() == 2) {
                ((WerewolfPresenter) presenter).updateMicState(true, false);
            } else {
                ((WerewolfPresenter) presenter).updateMicState(false, false);
            }
        }
    }

    /**
     * Each call reads WerewolfManager afresh, so callers see the latest game and must allow for
     * null.
     */
    private WerewolfGame getGame() {
        return WerewolfManager.getGame();
    }

    /**
     * No game, no stage, or seat 0 leaves at once. An enabled stage with the user active or extra
     * 1 or 2 asks with the round number in the message; any other enabled stage asks with the
     * second warning; a stage that is not enabled leaves at once. Cancel in either dialog keeps
     * the screen open.
     */
    private void tryExit() {
        WerewolfGame game = getGame();
        if (game == null || game.getGameStage() == null) {
            WerewolfManager.leaveGame();
            finish();
            return;
        }
        if (game.getMasterPlayer().getSeat() == 0) {
            WerewolfManager.leaveGame();
            finish();
        } else if (game.getGameStage().isEnabled() && (game.getMasterPlayer().isActive() || game.getMasterPlayer().getExtra() == 2
                || game.getMasterPlayer().getExtra() == 1)) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(getString(R.string.werewolf_exit_tips, WerewolfManager.getGame().getRound()));
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onExitConfirm(dialog, which));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else if (game.getGameStage().isEnabled()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(getString(R.string.werewolf_death_exit_tips));
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onDeathExitConfirm(dialog, which));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else {
            WerewolfManager.leaveGame();
            finish();
        }
    }

    /**
     * Leaves and closes, exactly like onDeathExitConfirm.
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        WerewolfManager.leaveGame();
        finish();
    }

    private void onDeathExitConfirm(DialogInterface dialog, int which) {
        WerewolfManager.leaveGame();
        finish();
    }

    /**
     * Back presses go through tryExit so an exit during a game is confirmed first; other keys
     * return false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            tryExit();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On each resume: fade-in transition, overlay hidden, audio playback stopped, and one second
     * later checkSeatsFull runs against the game current at that time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, 0);
        ((WerewolfPresenter) presenter).hideOverlay();
        getHandler().postDelayed(() -> checkSeatsFull(), 1000);
        AudioPlayerManager.getInstance().stopPlaying();
    }

    /**
     * When copyPlayers().size() equals getGameType() and the local user is at seat 0, the auditor
     * button is clicked in code; for example type 12 with 12 players. Does nothing without a game.
     */
    private void checkSeatsFull() {
        WerewolfGame game = getGame();
        if (game == null) {
            return;
        }
        if (game.getGameType() == game.copyPlayers().size() && game.getMasterPlayer().getSeat() == 0) {
            ((WerewolfPresenter) presenter).clickAuditorButton();
        }
    }

    public void showToastCenter(int resId) {
        AppUtils.showToastInCenter(resId);
    }

    /**
     * A null context shows nothing. Confirm opens the system settings and closes the screen;
     * cancel sends the exit request and closes.
     */
    public void requestRecordPermission(Context context) {
        if (context == null) {
            return;
        }
        PermissionDialogUtil.getInstance().showConfirmDialog(this,
                R.string.go_settings_open_record_permission,
                (view, isDestroy) -> onOpenSettingsClick(view, isDestroy),
                (view, isDestroy) -> onPermissionCancel(view, isDestroy));
    }

    /**
     * finish() runs before the settings screen opens; if no settings activity exists a toast is
     * shown instead, and the screen still closes.
     */
    private void onOpenSettingsClick(View view, boolean isDestroy) {
        finish();
        try {
            PermissionDialogUtil.getInstance().openAppSettings(this);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(R.string.can_not_open_settings);
        }
    }

    private void onPermissionCancel(View view, boolean isDestroy) {
        WerewolfRequests.exitGame();
        finish();
    }

    /**
     * Registered in provideMessages so these ids are consumed without any effect.
     */
    private static void handleIgnoredMessage(Message msg) {
    }

    private static void handlePlaceholderMessage(Message msg) {
    }
}
