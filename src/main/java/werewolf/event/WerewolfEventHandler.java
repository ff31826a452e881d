/*
 * Handles the server callbacks for a werewolf game room and turns each one into state changes on
 * the current WerewolfGame held by WerewolfManager, calls on the WerewolfMessages controller, and
 * numbered broadcasts through MessageProxy. Most handlers follow the same order: log through
 * RoleDescriptions, update the room, drive the controller, then post the message, so listeners see
 * state that is already updated. The room is fetched again on each access. Most handlers call into
 * it directly, so they rely on a room having been installed, which onJoinWerewolf does on success.
 * Request-style results are completed through TransactionManager under string keys.
 */
package werewolf.event;

import android.util.SparseArray;

import api.cpp.request.WerewolfRequests;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;

import common.util.UserCardManager;

import java.util.List;

import message.data.GiftNotifyData;
import message.data.Message2;

import pet.model.PetBaseInfo;

import werewolf.display.RoleDescriptions;
import werewolf.game.WerewolfGame;
import werewolf.model.ActionEntry;
import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStats;
import werewolf.model.PlayerStatusUpdate;
import werewolf.model.PlayerTurn;
import werewolf.model.RoleConfig;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.WerewolfRoomInfo;
import werewolf.model.VoteTarget;
import werewolf.role.CivilianRole;
import werewolf.role.Role;
import werewolf.role2.AlwaysActiveRole;
import werewolf.role2.AlwaysOnRole;
import werewolf.role2.InactiveRole;
import werewolf.role2.SheriffSpeechRole;
import werewolf.role2.WolfSkillRole;

/**
 * Holds one flag of its own. Game state lives in the WerewolfGame and controller that
 * WerewolfManager currently holds, so replacing either there affects every later callback.
 */
public class WerewolfEventHandler implements GameCallback {

    /**
     * Guards the notice in onWerewolfMemberSpeaking. It is set when that notice is posted and
     * cleared by any call with a non-empty id list.
     */
    private boolean pendingVoteNotice = false;

    /**
     * The local player's Role as the current room reports it. It is fetched on each call, so it
     * follows any room replacement.
     */
    private Role getSelfPlayer() {
        return getGameRoom().getMasterPlayer();
    }

    /**
     * Not cached, so a room set by onJoinWerewolf is seen by the next callback.
     */
    private WerewolfGame getGameRoom() {
        return WerewolfManager.getGame();
    }

    @Override
    public void onWerewolfMemberSpeaking(List<Integer> ids) {
        // Trace: an empty list with the flag clear posts the notice and leaves the flag set. A
        // second empty list posts nothing. A non-empty list then clears the flag, and the next
        // non-empty list posts again.
        if (!pendingVoteNotice) {
            pendingVoteNotice = true;
            MessageProxy.sendMessage(40290014, ids);
        }

        if (ids.size() > 0) {
            pendingVoteNotice = false;
        }
    }

    @Override
    public void onWerewolfMusicEnd() {
        // Playback is treated as over only when playNextQueued returns false. The playing flag and
        // mic pause are cleared then, and not while queued tracks remain.
        if (!WerewolfManager.playNextQueued()) {
            WerewolfManager.setPlayingMusic(false);
            getGameRoom().setMicPaused(false);
        }
    }

    @Override
    public void onThrowWerewolfToy(int result, int toyId, int peerId) {
        // Success does nothing here. Only the insufficient-gold code shows a toast, and any other
        // code is ignored.
        if (result == 0) {
        }
        else if (result == 1020017) {
            AppUtils.showToastInCenter(R.string.chat_room_gold_not_enough);
        }
    }

    @Override
    public void onGetWerewolfListenList(List<Integer> listenIds, long lastSeqId) {
        // The sequence id is stored through setStartTime. The ids are added before the broadcast,
        // so listeners find them in the room.
        getGameRoom().setStartTime(lastSeqId);
        getGameRoom().addSelectedIds(listenIds);

        MessageProxy.sendMessage(40290034, listenIds);
    }

    @Override
    public void onWerewolfMemberReceiveGift(int productId, int peerId, int userId) {
        GiftNotifyData giftNotifyData = new GiftNotifyData();
        giftNotifyData.setGiverId(userId);
        giftNotifyData.setReceiverId(peerId);
        giftNotifyData.setProductId(productId);
        // Seconds since the epoch, truncated to int.
        giftNotifyData.setReceiveTime((int) (System.currentTimeMillis() / 1000));

        // Enqueued before the signal, so a listener reacting to 40290036 finds the entry in the
        // room's queue.
        getGameRoom().enqueueMessage(giftNotifyData);

        MessageProxy.sendEmptyMessage(40290036);
    }

    @Override
    public void onWerewolfMemberThrowToy(int toyId, int peerId, int userId) {
        // The entry carries toy id, target and thrower in that order. It is queued before the
        // signal for the same reason as gifts.
        ActionEntry skipEntry = new ActionEntry(toyId, peerId, userId);
        getGameRoom().enqueueAction(skipEntry);
        MessageProxy.sendEmptyMessage(40290037);
    }

    @Override
    public void onWerewolfMemberGivePet(int result, PetBaseInfo baseInfo) {
        // Pets reuse the gift record and signal. The pet id fills the giver slot, the owner id
        // fills the receiver slot and the grade fills the product slot.
        GiftNotifyData giftNotifyData = new GiftNotifyData();
        giftNotifyData.setGiverId(baseInfo.getPetId());
        giftNotifyData.setReceiverId(baseInfo.getOwnerId());
        giftNotifyData.setProductId(baseInfo.getGrade());
        giftNotifyData.setReceiveTime((int) (System.currentTimeMillis() / 1000));

        getGameRoom().enqueueMessage(giftNotifyData);

        MessageProxy.sendEmptyMessage(40290036);
    }

    @Override
    public void onWerewolfStopSpeak(int result) {

    }

    @Override
    public void onWerewolfMasterSetPwd(boolean isPwd) {
        // The flag is passed as 1 or 0 because the message argument is numeric.
        MessageProxy.sendMessage(40290035, isPwd ? 1 : 0);
    }

    @Override
    public void onWerewolfMemberListenerCnt(int listenerCnt) {
        MessageProxy.sendMessage(40290039, listenerCnt);
    }

    @Override
    public void onQueryWerewolfInfo(int result, WerewolfRoomInfo info) {
        MessageProxy.sendMessage(40290046, info);
    }

    @Override
    public void onWerewolfMemberSheriffID(int sheriffId, int reason) {
        AppLogger.d("werewolf", "[警长] " + RoleDescriptions.describeSeat(sheriffId, getGameRoom()));

        // The sheriff id is stored for every reason. Only reason 0 produces an announcement and a
        // broadcast.
        getGameRoom().setPoliceMember(sheriffId);

        Role policeMember = getGameRoom().getPlayer(sheriffId);

        if (reason == 0) {
            // An id that matches no player shows the badge-torn text instead of a seat number.
            if (policeMember != null)
                WerewolfManager.getController().showJudgeMessage(AppUtils.getContext().getString(R.string.werewolf_role_became_police, policeMember.getSeat()));
            else
                WerewolfManager.getController().showJudgeMessage(AppUtils.getContext().getString(R.string.werewolf_police_bagde_tear));

            MessageProxy.sendMessage(40290043, sheriffId);
        }
    }

    @Override
    public void onWerewolfShutDown(int reason) {
        // The joining flag is cleared before the broadcast, so listeners already see the room as
        // left.
        WerewolfManager.setJoining(false);

        MessageProxy.sendMessage(40290003, reason);
    }

    @Override
    public void onExitWerewolf(int result) {
        WerewolfManager.setJoining(false);

        MessageProxy.sendMessage(40290013, result);
    }

    @Override
    public void onGrabWerewolfRole(int roleType, boolean success) {
        // Success is sent as 1 or 0 in the first argument and the role type in the second.
        MessageProxy.sendMessage(40290031, success ? 1 : 0, roleType);
    }

    @Override
    public void onWerewolfMemberGrabRole(List<RoleConfig> types, int duration) {
        // Players are reset and the stage is replaced with the one created from type 103 before
        // the old messages are cleared and the grab options go out.
        getGameRoom().resetAllPlayers(true);
        getGameRoom().setGameStage(werewolf.role2.Role.createRole(103));

        WerewolfManager.getController().clearMessages();

        MessageProxy.sendMessage(40290030, duration, types);
    }

    @Override
    public void onReportWerewolfPlayer(int result, int peerId) {
        if (result == 0) {
            AppUtils.showToastInCenter("举报成功");
        }
        else {
            // Debug builds append the raw error code. Release builds show only the plain failure
            // text.
            if (DebugConfig.isEnabled())
                AppUtils.showToastInCenter("举报失败 error=" + result);
            else
                AppUtils.showToastInCenter("举报失败");
        }
    }

    @Override
    public void onWerewolfMasterID(int masterId) {
        AppLogger.d("werewolf", "[房主]" + RoleDescriptions.describeSeat(masterId, getGameRoom()));

        // The master id is stored as the room's speaker id.
        getGameRoom().setSpeakerId(masterId);

        MessageProxy.sendMessage(40290008, masterId);
    }

    @Override
    public void onWerewolfMemberVote(int opType, List<VoteTarget> targets) {
        AppLogger.d("werewolf", "Vote: " + RoleDescriptions.describeAction(opType));

        for (VoteTarget entry : targets)
            AppLogger.d("werewolf", entry.getSeat() + " -> " + entry.getVotes());

        // The result is shown only when applyVoteTargets returns true. Of those results, only op
        // types 1, 8 and 9 are also broadcast.
        if (getGameRoom().applyVoteTargets(opType, targets)) {
            WerewolfManager.getController().showVoteResult(opType, targets);

            if (opType == 1 || opType == 8 || opType == 9)
                MessageProxy.sendMessage(40290011, opType, targets);
        }
    }

    @Override
    public void onWerewolfMemberRole(int duration, int reason, List<PlayerReplacement> actors) {
        // Logging only. Each entry is printed as seat and new role.
        for (PlayerReplacement entry : actors) {
            AppLogger.d("werewolf", "[身份]" + RoleDescriptions.describeSeat(entry.getSeat(), getGameRoom()) + " -> " + RoleDescriptions.describeRole(entry.getRoleType()));
        }

        // Replacements are applied first, so the room already holds the new roles when the tips
        // and broadcast go out.
        getGameRoom().applyPlayerReplacements(actors);

        WerewolfManager.getController().showHunterTips(reason, actors);
        // A zero or negative duration leaves the current countdown untouched.
        if (duration > 0)
            WerewolfManager.getController().startCountdown(duration);

        MessageProxy.sendMessage(40290016, duration, reason, actors);
    }

    @Override
    public void onWerewolfGameOperate(int result, int opType, int peerId) {
        AppLogger.d("werewolf", RoleDescriptions.describeAction(opType) + " -> " + peerId);

        // Failed operations are ignored completely: no state change and no broadcast.
        if (result == 0) {
            // Turns and both action slots are kept only for op type 1 with a nonzero peer. For
            // example, op 1 on peer 7 keeps them, while op 1 on peer 0, or any other op, clears
            // them.
            if (opType != 1 || peerId == 0) {
                getGameRoom().applyPlayerTurns(null);

                getGameRoom().updateLeftActionType(0, 0);
                getGameRoom().updateMiddleActionType(0, 0);
            }

            WerewolfManager.getController().showSkillResult(opType, peerId);

            // Posted with no arguments, unlike the role broadcast that shares this id.
            MessageProxy.sendMessage(40290016);
        }
    }

    @Override
    public void onWerewolfOperationTips(int stageType, int stageArg, int seconds, int reason, List<PlayerTurn> turns) {
        // stageType may be rewritten below, and every later step uses the rewritten value.
        WerewolfMessages controller = WerewolfManager.getController();

        // Some stages are shown to the local player as special stages (104, 105)
        switch (stageType) {
            // These stages flush the controller's pending output as type 101 before the new stage
            // is flushed at the end.
            case 1:
            case 2:
            case 3:
            case 11:
                controller.flushPending(101);
                break;

            case 4:
                // The room is disabled for this stage and enabled again at stage 5.
                getGameRoom().setEnabled(false);

                // Reason 1 alone is enough to switch to 105. Otherwise the local player must be a
                // candidate and active, and the first turn must have action type 10. The break
                // skips the role-type-5 check.
                if ((getSelfPlayer().isCandidate() && getSelfPlayer().isActive() && turns != null && turns.size() > 0 && turns.get(0).getActionType() == 10) || reason == 1) {
                    stageType = 105;
                    break;
                }

                // Reached only when 105 did not apply. It needs role type 5, an active local
                // player and a first turn with action type 5, and it also clears both hunter
                // flags.
                if (getSelfPlayer().getRoleType() == 5 && getSelfPlayer().isActive() && turns != null && turns.size() > 0 && turns.get(0).getActionType() == 5) {
                    controller.hunterPending = false;
                    controller.hunterDead = false;
                    stageType = 104;
                }
                break;

            case 5:
                // Enabled again here, reversing stage 4.
                getGameRoom().setEnabled(true);

                // Both controller flags must be set for the switch to 104. They are then cleared
                // whatever happened, so they only affect this one stage 5.
                if (controller.hunterPending && controller.hunterDead) {
                    stageType = 104;
                }

                controller.hunterPending = false;
                controller.hunterDead = false;

                // These checks repeat those of stage 4 and run after the flag check, so they can
                // override it. For example, flags set with reason 1 first give 104, then 105.
                if ((getSelfPlayer().isCandidate() && getSelfPlayer().isActive() && turns != null && turns.size() > 0 && turns.get(0).getActionType() == 10) || reason == 1) {
                    stageType = 105;
                    break;
                }

                if (getSelfPlayer().getRoleType() == 5 && getSelfPlayer().isActive() && turns != null && turns.size() > 0 && turns.get(0).getActionType() == 5) {
                    controller.hunterPending = false;
                    controller.hunterDead = false;
                    stageType = 104;
                }
                break;

            default:
                break;
        }

        AppLogger.d("werewolf", RoleDescriptions.describeStage(stageType) + "[" + seconds + "s] [reason=" + reason + "]");

        // The stage object carries stageArg in its timer and the duration in seconds in its seat
        // number field. onWerewolfGameStart stores its duration the same way.
        werewolf.role2.Role stage = werewolf.role2.Role.createRole(stageType);
        stage.getTimer().setValue(stageArg);
        stage.setSeatNumber(seconds);

        getGameRoom().setGameStage(stage);
        // Old turns and votes are cleared before the new turns are applied. A tip with no turns
        // therefore leaves none from the previous stage.
        getGameRoom().applyPlayerTurns(null);
        getGameRoom().applyVoteTargets(0, (List<VoteTarget>) null);

        if (turns != null && turns.size() > 0) {
            for (PlayerTurn turn : turns)
                AppLogger.d("werewolf", "\t" + RoleDescriptions.describeAction(turn.getActionType()) + " -> " + RoleDescriptions.describeSeat(turn.getSeat(), getGameRoom()));

            getGameRoom().applyPlayerTurns(turns);
        }

        // The local player receives the possibly rewritten stage type together with the raw turns.
        getSelfPlayer().dispatch(stageType, turns);

        // The flush and countdown run after the room holds the new stage and turns.
        controller.flushPending(stageType);
        controller.startCountdown(seconds);

        Role speakingPlayer = getGameRoom().findCandidatePlayer();
        // Posts the same id and argument order as onWerewolfMemberSpeak, with op 0 and the stage
        // duration, for the candidate the room finds.
        if (speakingPlayer != null)
            MessageProxy.sendMessage(40290024, speakingPlayer.getWolfUser().getPlayerId(), 0, seconds);

        MessageProxy.sendMessage(40290026);
        MessageProxy.sendMessage(40290009, stageType, seconds);
    }

    @Override
    public void onWerewolfMemberDeath(int reason, List<IntPair> deaths) {
        AppLogger.d("werewolf", RoleDescriptions.describeDeath(reason));

        // A null list stops after the reason is logged, with no state change or broadcast.
        if (deaths == null) {
            return;
        }

        for (IntPair card : deaths)
            AppLogger.d("werewolf", "\t" + RoleDescriptions.describeSeat(card.getFirst(), getGameRoom()));

        switch (reason) {
            case 0:
                // Reason 0 is shown only to local role types 1 and 4. It returns early, so it
                // never changes players or broadcasts.
                if ((getSelfPlayer().getRoleType() == 1) || (getSelfPlayer().getRoleType() == 4))
                    WerewolfManager.getController().showNightResult(reason, deaths);

                return;

            case 4:
                // Reason 4 zeroes the countdown, ends the sheriff election flag and clears turns,
                // but does not call applyRoleAssignments.
                WerewolfManager.getController().showNightResult(reason, deaths);
                WerewolfManager.getController().startCountdown(0);

                getGameRoom().setSheriffElectionActive(false);
                getGameRoom().applyPlayerTurns(null);
                break;

            default:
                // The death pairs are applied to the room before they are shown, so the controller
                // sees the updated players.
                getGameRoom().applyRoleAssignments(deaths);

                WerewolfManager.getController().showNightResult(reason, deaths);
        }

        MessageProxy.sendMessage(40290018, reason, deaths);
    }

    @Override
    public void onWerewolfResult(int reason, List<RoleRecord> profiles) {
        // Tags are applied before the game-over view and the reset, so the view gets the tagged
        // players.
        getGameRoom().applyPlayerTags(profiles);
        WerewolfManager.getController().showGameOver(profiles);

        getGameRoom().resetAllPlayers(false);

        // Requests fresh stats for the local player. The reply arrives in onQueryUserGamePlayInfo.
        WerewolfRequests.queryGamePlayInfo(getSelfPlayer().getWolfUser().getPlayerId());
        MessageProxy.sendMessage(40290017, reason, profiles);
    }

    @Override
    public void onWerewolfInfo(int runPoint, int isKillAll, List<RoleTypeInfo> counts) {
        // Keyed by role type. If a type appears twice, the later entry replaces the earlier one.
        SparseArray<RoleTypeInfo> rolesCount = new SparseArray<>();
        for (RoleTypeInfo count : counts)
            rolesCount.put(count.getRoleType(), count);

        getGameRoom().setRoleStates(rolesCount);
        // The sign is dropped, so -3 and 3 both give round 3.
        getGameRoom().setRound(Math.abs(runPoint));
        // Only the exact value 1 counts as true.
        getGameRoom().setSpeechOrderPending(isKillAll == 1);

        MessageProxy.sendMessage(40290015);
    }

    @Override
    public void onWerewolfSpeakInfoList(List<PlayerStatusUpdate> players) {
        // A null list is ignored. An empty list is passed through to the room.
        if (players == null) {
            return;
        }

        getGameRoom().updatePlayerStatuses(players);
    }

    @Override
    public void onQueryUserGamePlayInfo(int result, int peerId, int point, int winCnt, int allCnt, int curWinCnt, int maxWinCnt, int star, int starDt) {
        // For peer 42 the key is "42_queryUserGamePlayInfo". It is ended on both branches, so
        // anything waiting on it is completed either way, with null on failure.
        String requestId = String.format("%s_queryUserGamePlayInfo", peerId);

        if (result == 0) {
            Role member = null;
            // This handler checks for a missing room. Without one, or without a matching member, a
            // standalone PlayerStats is built.
            if (getGameRoom() != null)
                member = getGameRoom().getPlayer(peerId);

            PlayerStats wolfUser;

            // A room member's stats are updated in place, so the room sees the new figures. A
            // stranger gets a new record labelled with the name from UserCardManager.
            if (member != null) {
                wolfUser = member.getWolfUser();

                member.getWolfUser().setPlayerId(peerId);
            }
            else {
                wolfUser = new PlayerStats(peerId);
                wolfUser.setLabel(UserCardManager.getUserName(peerId));
            }

            // The server fields go to the setters in this fixed pairing, which readers of
            // PlayerStats depend on.
            wolfUser.setWins(point);
            wolfUser.setHits(winCnt);
            wolfUser.setTotal(allCnt);
            wolfUser.setPenalty(curWinCnt);
            wolfUser.setBonus(maxWinCnt);
            wolfUser.setStreak(star);
            wolfUser.setRank(starDt);

            TransactionManager.endTransaction(requestId, wolfUser);

            MessageProxy.sendMessage(40290022, peerId, wolfUser);
        }
        else {
            TransactionManager.endTransaction(requestId, null);
        }
    }

    @Override
    public void onWerewolfCountdown(int duration, List<Integer> players) {
        // The loop clears the election flag for each entry until it reaches the local player as
        // current speaker. It then sets the flag, posts and stops. For example, [5, self] first
        // clears the flag, then sets it.
        if (players.size() > 0) {
            for (int player : players) {
                if (player == MasterManager.getMasterId() && getGameRoom().isCurrentSpeaker(player)) {
                    getGameRoom().setSheriffElectionActive(true);
                    MessageProxy.sendMessage(40290006, 0, player);
                    break;
                }

                getGameRoom().setSheriffElectionActive(false);
            }

            // Only the first id is broadcast with the duration.
            MessageProxy.sendMessage(40290025, duration, players.get(0));
        }
        else {
            // An empty list ends the local player's turn only if the local player is the current
            // speaker. The broadcast then carries 0 as the player.
            if (getGameRoom().isCurrentSpeaker(MasterManager.getMasterId())) {
                getGameRoom().setSheriffElectionActive(false);
                MessageProxy.sendMessage(40290006, 0, MasterManager.getMasterId());
            }

            MessageProxy.sendMessage(40290025, duration, 0);
        }
    }

    @Override
    public void onChangeWerewolfSeat(int result, int seat) {
        if (result == 0) {
            // This value is the local player's id, used as the room key, not a seat. The new seat
            // is the seat argument.
            int selfSeat = MasterManager.getMasterId();

            // If the local player is not in the room yet, it is added as a CivilianRole at the new
            // seat, labelled with the local name, before its status is updated.
            if (getGameRoom().getPlayer(selfSeat) == null) {
                Role localPlayer = new CivilianRole(seat);
                PlayerStats localStats = new PlayerStats(selfSeat);
                localStats.setLabel(MasterManager.getMasterName());

                localPlayer.setWolfUser(localStats);

                getGameRoom().addPlayer(selfSeat, localPlayer);
            }

            getGameRoom().updatePlayerStatus(selfSeat, seat);

            MessageProxy.sendMessage(40290005, selfSeat, seat);
        }
    }

    @Override
    public void onWerewolfMemberSpeak(int memberId, int opType, int duration) {
        AppLogger.d("werewolf", "[发言] " + RoleDescriptions.describeSeat(memberId, getGameRoom()) + " : " + duration + "s : " + RoleDescriptions.describeSpeech(opType));

        Role sourcePlayer = getGameRoom().getPlayer(memberId);
        // Music track 16 plays only for an active player with op 1, duration 0 and extra value 2.
        if (sourcePlayer != null && sourcePlayer.isActive() && opType == 1 && duration == 0) {
            if (sourcePlayer.getExtra() == 2)
                WerewolfManager.playMusic(16);
        }

        // Stage-dependent local effects run only when the speaker is the local player.
        if (memberId == MasterManager.getMasterId()) {
            werewolf.role2.Role stage = getGameRoom().getGameStage();
            if (stage instanceof WolfSkillRole) {
                getGameRoom().setMicPaused(true);
            }

            // While contesting, the left action slot becomes 0 after quitting and 1 otherwise.
            if (stage instanceof SheriffSpeechRole && getSelfPlayer().isContesting()) {
                if (getSelfPlayer().isQuitedContest())
                    getGameRoom().updateLeftActionType(0, 0);
                else
                    getGameRoom().updateLeftActionType(1, 0);
            }

            // With op 0, the local always-active stage is replaced by an inactive one, and the
            // same refresh id that stage changes use is posted.
            if (stage instanceof AlwaysActiveRole && opType == 0) {
                getGameRoom().setGameStage(new InactiveRole(null));
                MessageProxy.sendMessage(40290026);
            }
        }

        // Runs for every member, after the local checks above.
        getGameRoom().updateMemberStatus(memberId, opType, duration);
        if (opType == 0) {
            Role player = getGameRoom().getPlayer(memberId);
            if (player != null)
                WerewolfManager.getController().onPlayerDeath(opType, duration, player);
        }

        MessageProxy.sendMessage(40290024, memberId, opType, duration);
    }

    @Override
    public void onWerewolfGameReady(int result, int opType) {
        // On success, op 1 marks ready and any other value marks not ready.
        if (result == 0) {
            Role localPlayer = getGameRoom().getPlayer(MasterManager.getMasterId());
            if (localPlayer != null) {
                localPlayer.setReady(opType == 1);
            }

            MessageProxy.sendMessage(40290006, result, MasterManager.getMasterId());
        }
        else {
            // Failures post nothing. Only the maintenance code shows a toast.
            switch (result) {
                case 1020014:
                    AppUtils.showToastInCenter(R.string.werewolf_ready_failed_by_server_maintenance);
                    break;
            }
        }
    }

    @Override
    public void onWerewolfMemberReady(int memberId, int opType) {
        // The ready state follows the same op-1 rule. The broadcast goes out with result 0 even
        // for an unknown member.
        Role localPlayer = getGameRoom().getPlayer(memberId);
        if (localPlayer != null) {
            localPlayer.setReady(opType == 1);
        }

        MessageProxy.sendMessage(40290006, 0, memberId);
    }

    @Override
    public void onWerewolfKickOut(int result, int peerId) {
        // The player is removed only on success, but the result is always broadcast.
        if (result == 0)
            getGameRoom().removePlayer(peerId);

        MessageProxy.sendMessage(40290012, result, peerId);
    }

    @Override
    public void onWerewolfMemberLeave(int memberId, int reason) {
        Role localPlayer = getGameRoom().getPlayer(memberId);

        // The seat is read before handleActionResult runs, so the broadcast carries the seat as it
        // was, or 0 for an unknown member.
        int targetSeat = 0;
        if (localPlayer != null)
            targetSeat = localPlayer.getSeat();

        getGameRoom().handleActionResult(memberId, reason);

        MessageProxy.sendMessage(40290004, memberId, targetSeat, reason);
    }

    @Override
    public void onWerewolfGameStart(int duration, List<PlayerReplacement> replacements) {
        werewolf.role2.Role stage = new AlwaysOnRole(null);
        stage.setSeatNumber(duration);

        getGameRoom().setGameStage(stage);

        // A local seat of 0 triggers a full reset and clears the messages before the replacements
        // are applied.
        if (getSelfPlayer().getSeat() == 0) {
            getGameRoom().resetAllPlayers(true);
            WerewolfManager.getController().clearMessages();
        }

        getGameRoom().applyPlayerReplacements(replacements);

        MessageProxy.sendMessage(40290007, duration, replacements);
        // The second post uses the role-broadcast layout with reason 0, so its listeners handle
        // game start like a role update.
        MessageProxy.sendMessage(40290016, duration, 0, replacements);
    }

    @Override
    public void onJoinWerewolf(int result, int roomId, int gameVersion, int maxWolfUser, int masterId, int durationAdmin, int durationRun, List<Role> players) {
        switch (result) {
            case 0:
                // The controller is replaced before the room is built. The room is installed only
                // after every player and name is added.
                WerewolfManager.setController(new WerewolfMessages(roomId));

                WerewolfGame room = new WerewolfGame(roomId, maxWolfUser, gameVersion);
                room.setSpeakerId(masterId);

                for (Role player : players) {
                    room.addPlayer(player.getWolfUser().getPlayerId(), player);
                    room.getPlayerNames().put(player.getWolfUser().getPlayerId(), player.getWolfUser().getDisplayName());
                }

                WerewolfManager.setJoining(true);
                WerewolfManager.setGame(room);

                // Stats for the room master are requested at once. The reply is handled by
                // onQueryUserGamePlayInfo.
                WerewolfRequests.queryGamePlayInfo(masterId);
                WerewolfManager.loadPlayers();
                break;

            case 1100000:
                AppUtils.showToastInCenter(R.string.werewolf_search_room_not_found);
                break;

            case 1100004:
                AppUtils.showToastInCenter("排位赛只能随机匹配进入哦~");
                break;

            case 1100005:
                AppUtils.showToastInCenter(R.string.common_network_unavailable);
                break;

            case 1100009:
                MessageProxy.sendMessage(40290045, roomId);
                break;

            case 1100012:
                AppUtils.showToastInCenter(R.string.werewolf_search_room_full);
                break;

            case 1020014:
                AppUtils.showToastInCenter(R.string.werewolf_join_failed_by_server_maintenance);
                break;

            case 1020029:
                AppUtils.showToastInCenter("积分不足, 不能进入排位赛");
                break;

            case 1020032:
                AppUtils.showToastInCenter(R.string.werewolf_search_room_not_blacklist);
                break;

            case 113:
                MessageProxy.sendMessage(40290047);
                break;

            case 1110000:
                AppUtils.showToastInCenter("无法回到中途退出的房间哦");
                break;

            case 1020052:
                AppUtils.showToastInCenter(R.string.chat_room_challenge_peer_client_version_low);
                break;

            case 1090003:
                AppUtils.showToastInCenter("未到排位赛开启时间");
                break;

            case 1100021:
                // A positive run-away duration takes priority. Otherwise the admin duration is
                // shown with the blacklist text.
                if (durationRun > 0)
                    AppUtils.showToastInCenter(R.string.werewolf_in_runaway_punishment, durationRun);
                else
                    AppUtils.showToastInCenter(R.string.werewolf_in_sys_blacklist_tips, durationAdmin);
                break;

            case 1020005:
            case 1100019:
                AppUtils.showToastInCenter(R.string.chat_room_client_version_low);
                break;

            case 1100018:
                MessageProxy.sendMessage(40290040, roomId);
                break;

            case 1100020:
                MessageProxy.sendMessage(40290038, roomId);
                break;

            default:
                // Unknown codes show the raw code in debug builds. In release they are logged as
                // errors and a generic text is shown.
                if (DebugConfig.isEnabled())
                    AppUtils.showToastInCenter("加入失败 result=" + result);
                else {
                    AppLogger.e("加入失败 result=" + result);
                    AppUtils.showToastInCenter("加入失败，请向青橙团队反馈");
                }
        }

        // Posted for every result, and the joinWerewolf transaction is always ended with 0, so a
        // waiter is completed even on failure.
        MessageProxy.sendMessage(40290001, result);
        TransactionManager.endTransaction("joinWerewolf", 0);
    }

    @Override
    public void onWerewolfRecvSms(Message2 message) {
        // Chat messages go to the controller's queue, not the room's.
        WerewolfManager.getController().enqueueMessage(message);
    }

    @Override
    public void onSendWerewolfSms(int result, long messageId) {
        // Only failures are reported. The message id is not used.
        if (result != 0) {
            AppUtils.showToastInCenter("发送消息失败");
        }
    }

    @Override
    public void onWerewolfMemberJoin(Role player) {
        Role localPlayer = getGameRoom().getPlayer(player.getWolfUser().getPlayerId());

        // A known member keeps its existing object. It takes the new seat, its votes are reset,
        // and it is used for the steps below.
        if (localPlayer != null) {
            localPlayer.setSeat(player.getSeat());
            localPlayer.getWolfUser().setVotes(0);

            player = localPlayer;
        }

        // The name is cached even when the seat is 0, so onWerewolfMemberSeatChg can label the player later
        // without them being in the room.
        getGameRoom().getPlayerNames().put(player.getWolfUser().getPlayerId(), player.getWolfUser().getDisplayName());

        // Seat 0 only caches the name. An existing room entry is not removed here.
        if (player.getSeat() != 0)
            getGameRoom().addPlayer(player.getWolfUser().getPlayerId(), player);

        MessageProxy.sendMessage(40290002, player);
    }

    @Override
    public void onWerewolfMemberSeatChg(int memberId, int seat) {
        Role player = getGameRoom().getPlayer(memberId);

        // The previous seat is kept, 0 if the member is unknown, and sent as the last argument.
        // For example, moving from 3 to 6 posts (id, 6, 3).
        int playerIndex = 0;
        if (player != null) {
            playerIndex = player.getSeat();
            player.setSeat(seat);

            player.getWolfUser().setVotes(0);
        }
        else {
            // An unknown member is built as a CivilianRole labelled with the name cached by
            // onWerewolfMemberJoin.
            player = new CivilianRole(seat);
            PlayerStats wolfUser = new PlayerStats(memberId);
            wolfUser.setLabel(getGameRoom().getPlayerNames().get(memberId));

            player.setWolfUser(wolfUser);
        }

        // Seat 0 removes the member. Any other seat adds or replaces the entry under the member
        // id.
        if (seat == 0)
            getGameRoom().removePlayer(memberId);
        else
            getGameRoom().addPlayer(memberId, player);

        MessageProxy.sendMessage(40290010, memberId, seat, playerIndex);
    }
}
