/*
 * Keeps the client-side state of one werewolf room: players in a SparseArray keyed by the id given
 * to addPlayer, the local master player, the current stage object, the speaker, the mic pause flag
 * and FIFO queues of gift notices and actions. The apply and update methods take server data, look
 * players up by key and change their seat, speak state, counters, vote marks or extra value, at
 * times swapping in a new object from transformTo. setMasterPlayer and setGameStage both hand the
 * master to the stage, and isReady reads both. Passes that add or remove players while looping
 * iterate a clone from copyPlayers.
 */
package werewolf.game;

import android.util.SparseArray;

import api.cpp.request.AudioControl;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import message.data.GiftNotifyData;

import werewolf.event.WerewolfManager;
import werewolf.counter.CounterBase;
import werewolf.counter.PhaseCounter;
import werewolf.counter.PlayerSign;
import werewolf.model.ActionEntry;
import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStatusUpdate;
import werewolf.model.PlayerStats;
import werewolf.model.PlayerTurn;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.VoteTarget;
import werewolf.role.CivilianRole;
import werewolf.role.Role;
import werewolf.role2.AlwaysActiveRole;
import werewolf.role2.BadgeRole;
import werewolf.role2.HunterRole;
import werewolf.role2.InactiveRole;
import werewolf.role2.SheriffCandidateRole;
import werewolf.role2.SheriffSpeechRole;
import werewolf.role2.SheriffVoteRole;
import werewolf.role2.SpeakTurnRole;
import werewolf.role2.VoteRole;

public class WerewolfGame implements Readiness {

    private int roomId;
    private int maxMembers;
    /**
     * Keyed by the id passed to addPlayer; findPlayer and getRoleBySeat instead scan the values by
     * seat, so key lookups and seat lookups are separate.
     */
    private SparseArray<Role> players;
    /**
     * Kept free of duplicates by addSelectedIds; getSelectedIds hands out this live list.
     */
    private List<Integer> selectedIds;
    /**
     * Starts as a CivilianRole(0) placeholder and is replaced when addPlayer stores a player under
     * the master id.
     */
    private Role masterPlayer;
    private werewolf.role2.Role gameStage;
    /**
     * 0 means no speaker; updatePlayerStatus resets it to 0 when that player's status drops to 0.
     */
    private int speakerId;
    private boolean micPaused;
    private int gameType;
    /**
     * Unbounded LinkedBlockingQueue, so add does not fail for capacity and peek or poll return
     * null when empty.
     */
    private Queue<GiftNotifyData> messageQueue;
    private Queue<ActionEntry> actionQueue;
    private SparseArray<String> playerNames;
    private boolean sheriffElectionActive;
    private int round;
    private int middleActionType;
    private int leftActionType;
    private int nightActionResult;
    private int leftAction;

    private boolean speechOrderPending;
    private boolean enabled = true;
    private boolean gameOver;
    /**
     * Zero means not yet started; addSelectedIds then replaces the list rather than merging into
     * it.
     */
    private long startTime;

    /**
     * May stay null; getRoleStates then returns a fresh empty array that is not stored, so writes
     * to it are lost.
     */
    private SparseArray<RoleTypeInfo> roleStates;

    /**
     * The stage starts as an InactiveRole wrapping the placeholder master, so the stage and master
     * are non-null from construction.
     */
    public WerewolfGame(int roomId, int gameType, int maximumMember) {
        this.roomId = roomId;
        this.maxMembers = maximumMember;
        this.players = new SparseArray<>();
        this.selectedIds = new ArrayList<>();
        this.masterPlayer = new CivilianRole(0);
        this.gameStage = new InactiveRole(masterPlayer);
        this.micPaused = false;
        this.gameType = gameType;
        this.messageQueue = new LinkedBlockingQueue<>();
        this.actionQueue = new LinkedBlockingQueue<>();
        this.playerNames = new SparseArray<>();
    }


    public int getMaxMembers() {
        return maxMembers;
    }

    /**
     * Not ready while the stage's turn is not over, or while the master player is dead with extra
     * 1 or 2 (values set by setAllMicStates and updateMemberStatus); otherwise the stage's own
     * isReady decides.
     */
    @Override
    public boolean isReady() {
        werewolf.role2.Role stage = getGameStage();
        if (!stage.isTurnOver()) {
            return false;
        } else if (getMasterPlayer().isDead() &&
                (getMasterPlayer().getExtra() == 2 || getMasterPlayer().getExtra() == 1)) {
            return false;
        }

        return getGameStage().isReady();
    }

    /**
     * The vote is handed to the master player's onRoleAction; nothing is recorded in this class.
     */
    public void vote(int fromId, int toId) {
        AppLogger.e("func(vote) memberId = " + fromId + ", voteType = " + toId);
        getMasterPlayer().onRoleAction(fromId, toId);
    }

    public boolean isVoteOpen() {
        return getMasterPlayer().tryAutoAction();
    }

    public void startNextTurn() {
        getMasterPlayer().reset();
    }

    public void endTurn() {
        getMasterPlayer().clearWerewolfVotes();
    }

    /**
     * The ready flag is cleared before storing, so a player who is the current speaker (outside
     * game type 12) goes in not ready. Storing under the master id also makes this object the
     * master and hands it to the stage. Any player already under playerId is replaced.
     */
    public void addPlayer(int playerId, Role player) {
        if (isCurrentSpeaker(playerId)) {
            player.setReady(false);
        }
        players.put(playerId, player);
        if (playerId == MasterManager.getMasterId()) {
            setMasterPlayer(player);
        }
    }

    /**
     * Linear scan matching seat, not key; skips null slots and returns the first match or null.
     */
    public Role findPlayer(int playerId) {
        for (int i = 0; i < players.size(); i++) {
            Role player = players.valueAt(i);
            if (player != null && player.getSeat() == playerId) {
                return player;
            }
        }

        return null;
    }

    public Role getPlayer(int playerId) {
        return players.get(playerId);
    }

    public void removePlayer(int playerId) {
        players.remove(playerId);
    }

    /**
     * Example: with startTime 0 and a list [3,5], input [5,7,7] gives [5,7]; once startTime is set
     * the same input gives [3,5,7]. The contains check also drops duplicates within the input.
     */
    public void addSelectedIds(List<Integer> selectedIds) {
        // 未记录开始时间时先清空原列表
        if (startTime == 0) {
            this.selectedIds.clear();
        }
        for (int id : selectedIds) {
            if (!this.selectedIds.contains(id)) {
                this.selectedIds.add(id);
            }
        }
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    // status为0时移除该玩家
    public void updatePlayerStatus(int playerId, int status) {
        // Status doubles as the seat value. With status 0 the speaker slot and, if the id matches
        // the master's player id, the master's seat are zeroed, while a known player keeps its
        // entry with seat 0. An unknown player with status 5 is built as CivilianRole(5) holding
        // PlayerStats(playerId); with status 0 nothing is stored.
        Role player = getPlayer(playerId);
        if (status == 0) {
            if (speakerId == playerId) {
                speakerId = 0;
            }
            if (playerId == masterPlayer.getWolfUser().getPlayerId()) {
                masterPlayer.setSeat(0);
            }
        }
        if (player != null) {
            player.setSeat(status);
        } else {
            Role tempPlayer = new CivilianRole(status);
            tempPlayer.setWolfUser(new PlayerStats(playerId));

            if (status == 0) {
                removePlayer(playerId);
            } else {
                // An unknown player is stored under playerId, with the status value as its seat.
                addPlayer(playerId, tempPlayer);
            }
        }
    }

    /**
     * Always false in game type 12, which turns off the speaker rules in addPlayer and canStart.
     */
    public boolean isCurrentSpeaker(int playerId) {
        return gameType != 12 && playerId == speakerId;
    }

    /**
     * A null list is ignored; updates whose key has no stored player are skipped.
     */
    public void updatePlayerStatuses(List<PlayerStatusUpdate> updates) {
        if (updates == null) {
            return;
        }

        for (PlayerStatusUpdate update : updates) {
            Role player = getPlayer(update.getSeat());
            if (player != null) {
                player.setSpeakState(update.getSpeakState());
            }
        }
    }

    /**
     * Pairs with an unknown player or a second value of 0 are skipped. The master also receives
     * the same PhaseCounter instance, so both references share one counter.
     */
    public void applyRoleAssignments(List<IntPair> pairs) {
        if (pairs == null) {
            return;
        }

        for (IntPair pair : pairs) {
            Role player = getPlayer(pair.getFirst());
            if (player == null || pair.getSecond() == 0) {
                continue;
            }
            PhaseCounter phaseCounter = new PhaseCounter(0);
            player.setRoleState(phaseCounter);
            if (pair.getFirst() == MasterManager.getMasterId()) {
                getMasterPlayer().setRoleState(phaseCounter);
            }
        }
    }

    /**
     * A null list resets every player to not ready with role state value 0. Otherwise only listed
     * players change, and their counter value is set only when a counter exists.
     */
    public void applyPlayerTurns(List<PlayerTurn> turns) {
        if (turns == null) {
            for (int i = 0; i < players.size(); i++) {
                Role player = players.valueAt(i);
                if (player != null) {
                    player.setReady(false);
                    player.getRoleState().setValue(0);
                }
            }
            return;
        }

        for (PlayerTurn turn : turns) {
            Role player = getPlayer(turn.getSeat());
            if (player != null) {
                player.setReady(false);
                CounterBase phaseCounter = player.getRoleState();
                if (phaseCounter != null) {
                    phaseCounter.setValue(turn.getValue());
                }
            }
        }
    }

    /**
     * Passes each record's team to addWins on the listed player's stats; unknown seats are
     * ignored.
     */
    public void applyPlayerTags(List<RoleRecord> records) {
        if (records == null) {
            return;
        }

        for (RoleRecord record : records) {
            Role player = getPlayer(record.getSeat());
            if (player != null) {
                player.getWolfUser().addWins(record.getTeam());
            }
        }
    }

    /**
     * The transformTo result is stored through addPlayer, replacing the old object and rerunning
     * the speaker and master rules; an unknown seat only logs an error.
     */
    public void applyPlayerReplacements(List<PlayerReplacement> replacements) {
        for (PlayerReplacement replacement : replacements) {
            Role player = getPlayer(replacement.getSeat());
            if (player != null) {
                Role tempPlayer = player.transformTo(replacement.getRoleType());
                addPlayer(replacement.getSeat(), tempPlayer);
            } else {
                AppLogger.e("\u4e0d\u5e94\u8be5\u5e7f\u64ad\u4e0d\u5b58\u5728\u7684\u6210\u5458");
            }
        }
    }

    /**
     * Before the stage's turn is over, any result removes the player. After it, 1 and 2 remove; 3
     * sets votes to 4 if the player is active, else 3; 4 sets votes to 2; other values do nothing.
     * Votes above 1 make resetAllPlayers remove the player at the next reset.
     */
    public void handleActionResult(int playerId, int actionResult) {
        if (!getGameStage().isTurnOver()) {
            removePlayer(playerId);
            return;
        }

        switch (actionResult) {
            case 1:
            case 2:
                removePlayer(playerId);
                break;
            case 3: {
                Role player = getPlayer(playerId);
                if (player != null) {
                    if (player.isActive()) {
                        player.getWolfUser().setVotes(4);
                    } else {
                        player.getWolfUser().setVotes(3);
                    }
                }
                break;
            }
            case 4: {
                Role player = getPlayer(playerId);
                if (player != null) {
                    player.getWolfUser().setVotes(2);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Vote marks on every player are cleared first, so a null list or a rejected type still wipes
     * old marks. Null returns true; types other than 1, 6, 8 and 9 return false. Each entry adds
     * its voter seat to the target's set.
     */
    public boolean applyVoteTargets(int voteType, List<VoteTarget> targets) {
        // 清空被投标记
        SparseArray<Role> all = copyPlayers();
        for (int i = 0; i < all.size(); i++) {
            Role member = all.valueAt(i);
            if (member != null) {
                member.getVoteMeSet().clear();
            }
        }

        if (targets == null) {
            return true;
        }

        if (voteType != 1 && voteType != 6 && voteType != 8 && voteType != 9) {
            return false;
        }

        // 设置被投标记
        for (VoteTarget entry : targets) {
            Role target = getPlayer(entry.getTargetSeat());
            // In type 8 the voter is also marked contesting and quits when the target seat is 0:
            // entry (voter 3, target 0) sets player 3 contesting and quit, and adds no mark unless
            // a player is stored under key 0.
            if (voteType == 8) {
                Role voter = getPlayer(entry.getVoterSeat());
                if (voter != null) {
                    voter.setContesting(true);
                    if (entry.getTargetSeat() == 0) {
                        voter.setQuitedContest(true);
                    } else {
                        voter.setQuitedContest(false);
                    }
                }
            }
            if (target != null) {
                target.getVoteMeSet().add(entry.getVoterSeat());
            }
        }

        return true;
    }

    /**
     * forced sets extra 0 on everyone; otherwise only active players get extra 1 and the rest keep
     * their value.
     */
    public void setAllMicStates(boolean forced) {
        SparseArray<Role> all = copyPlayers();
        for (int i = 0; i < all.size(); i++) {
            Role player = all.valueAt(i);
            if (player != null) {
                if (forced) {
                    player.setExtra(0);
                } else if (player.isActive()) {
                    player.setExtra(1);
                }
            }
        }
    }

    /**
     * Unpausing is skipped while WerewolfManager reports music playing, leaving the mic paused;
     * pausing always goes through. The flag is stored before AudioControl is told, then an empty
     * message is sent through MessageProxy.
     */
    public void setMicPaused(boolean pause) {
        if (!pause) {
            if (WerewolfManager.isPlayingMusic()) {
                return;
            }
        }

        AppLogger.i("before pauseMic mIsMicPause = " + micPaused + ", pause=" + pause);
        micPaused = pause;
        AudioControl.setMicPaused(micPaused);
        MessageProxy.sendEmptyMessage(40290029);
    }

    /**
     * Walks a clone so addPlayer and removePlayer can change the live map mid-loop. Players with
     * votes 0 or 1 stay and are reset; all others, such as those given votes 2 to 4 by
     * handleActionResult, are removed. A null slot stops the pass early, before the stage is
     * replaced.
     */
    public void resetAllPlayers(boolean isNewRole) {
        SparseArray<Role> all = copyPlayers();
        for (int i = 0; i < all.size(); i++) {
            Role member = all.valueAt(i);
            if (member == null) {
                AppLogger.e("resetAllMembers member == null");
                return;
            }

            if (member.getWolfUser().getVotes() == 0 || member.getWolfUser().getVotes() == 1) {
                if (isNewRole) {
                    member = member.transformTo(0);
                }
                member.setRoleState(new PlayerSign(0));
                member.setReady(false);
                member.getVoteMeSet().clear();
                // Re-storing puts any object returned by transformTo into the map under its player
                // id and reruns addPlayer's speaker and master rules.
                addPlayer(member.getWolfUser().getPlayerId(), member);
            } else {
                removePlayer(member.getWolfUser().getPlayerId());
            }
        }

        // setGameStage links the master to this stage if the stage reports no game.
        setGameStage(new AlwaysActiveRole(null));
    }

    /**
     * The type is stored at once, so getMiddleActionType reflects it even while the message is
     * still delayed; a time of 0 or less sends immediately.
     */
    public void updateMiddleActionType(int newType, int time) {
        AppLogger.d("werewolf", "updateMiddleActionType: " + newType);
        setMiddleActionType(newType);
        if (time <= 0) {
            MessageProxy.sendMessage(40290023, newType);
        } else {
            MessageProxy.sendMessageDelay(40290023, newType, time);
        }
    }

    /**
     * Same pattern as updateMiddleActionType, with its own field and message id.
     */
    public void updateLeftActionType(int actionType, int delay) {
        AppLogger.d("werewolf", "updateLeftActionType: " + actionType);
        setLeftActionType(actionType);
        if (delay <= 0) {
            MessageProxy.sendMessage(40290044, actionType);
        } else {
            MessageProxy.sendMessageDelay(40290044, actionType, delay);
        }
    }

    private void setLeftActionType(int type) {
        leftActionType = type;
    }

    /**
     * newState is used as the player key and targetId as the new speak state. Outside the
     * speaking, voting, sheriff speech, hunter and badge stages, extra becomes 0; inside them,
     * speak state 0 gives extra 2 (the mark findCandidatePlayer looks for) and anything else gives
     * 3.
     */
    public void updateMemberStatus(int newState, int targetId, int actionType) {
        // 更新麦序状态
        Role player = getPlayer(newState);
        if (player != null) {
            player.setSpeakState(targetId);

            if (!(getGameStage() instanceof SpeakTurnRole) && !(getGameStage() instanceof VoteRole)
                    && !(getGameStage() instanceof SheriffSpeechRole) && !(getGameStage() instanceof HunterRole)
                    && !(getGameStage() instanceof BadgeRole)) {
                player.setExtra(0);
            } else if (targetId == 0) {
                player.setExtra(2);
                // For the master with speak state 0, the middle action is 4 if contesting and
                // dead, else 1 if role type 5 and inactive, else 2; an empty message follows.
                if (newState == MasterManager.getMasterId()) {
                    if (player.isContesting() && player.isDead()) {
                        updateMiddleActionType(4, 0);
                    } else if (player.getRoleType() == 5 && !player.isActive()) {
                        updateMiddleActionType(1, 0);
                    } else {
                        updateMiddleActionType(2, 0);
                    }
                    MessageProxy.sendMessage(40290026);
                }
            } else {
                player.setExtra(3);
            }

            // For the master with speak state 1, the middle action resets to 0 except in the
            // sheriff candidate, sheriff vote and vote stages; role type 5 also clears every vote
            // mark through applyVoteTargets(0, null).
            if (newState == MasterManager.getMasterId() && targetId == 1) {
                if (!(getGameStage() instanceof SheriffCandidateRole)
                        && !(getGameStage() instanceof SheriffVoteRole)
                        && !(getGameStage() instanceof VoteRole)) {
                    updateMiddleActionType(0, 0);
                }

                if (player.getRoleType() == 5) {
                    applyVoteTargets(0, null);
                }
            }
        }

        // Runs even when no player is stored under newState, recording it and actionType.
        if (targetId == 0) {
            setNightActionResult(newState);
            setLeftAction(actionType);
        }
    }

    public int getRoomId() {
        return roomId;
    }

    public werewolf.role2.Role getGameStage() {
        return gameStage;
    }

    /**
     * A stage that reports no game is given the master; an existing game link is left alone.
     */
    public void setGameStage(werewolf.role2.Role gameStage) {
        this.gameStage = gameStage;
        if (this.gameStage != null && this.gameStage.getGame() == null && masterPlayer != null) {
            AppLogger.e("func(setGameStage), stage = " + gameStage.getClass().getName());
            this.gameStage.setGame(masterPlayer);
        }
    }

    /**
     * Falls back to the player stored under the master id only after the master was set to null;
     * otherwise the constructor's placeholder prevents the lookup.
     */
    public Role getMasterPlayer() {
        if (masterPlayer == null) {
            masterPlayer = getPlayer(MasterManager.getMasterId());
        }
        return masterPlayer;
    }

    /**
     * Re-links the current stage to the new master, unlike setGameStage, which only fills an empty
     * link.
     */
    public void setMasterPlayer(Role masterPlayer) {
        this.masterPlayer = masterPlayer;
        if (this.gameStage != null && this.masterPlayer != null) {
            this.gameStage.setGame(this.masterPlayer);
        }
    }

    public int getSpeakerId() {
        return speakerId;
    }

    /**
     * The new speaker is marked not ready if stored; the previous speaker's flag is not restored.
     */
    public void setSpeakerId(int speaker) {
        this.speakerId = speaker;

        Role player = getPlayer(speakerId);
        if (player != null) {
            player.setReady(false);
        }
    }

    public SparseArray<RoleTypeInfo> getRoleStates() {
        return roleStates == null ? new SparseArray<>() : roleStates;
    }

    public void setRoleStates(SparseArray<RoleTypeInfo> roleStates) {
        this.roleStates = roleStates;
    }

    /**
     * Shallow SparseArray clone: the array is new but the Role objects are shared, so changes to
     * them show in the live map.
     */
    public SparseArray<Role> copyPlayers() {
        return players.clone();
    }

    public SparseArray<Role> loadPlayers() {
        return copyPlayers();
    }

    /**
     * FIFO: pollAction returns the oldest entry, and peekAction and pollAction return null when
     * the queue is empty.
     */
    public void enqueueAction(ActionEntry entry) {
        actionQueue.add(entry);
    }

    public ActionEntry peekAction() {
        return actionQueue != null ? actionQueue.peek() : null;
    }

    public ActionEntry pollAction() {
        return actionQueue != null ? actionQueue.poll() : null;
    }

    /**
     * Gift notices follow the same FIFO rules as actions.
     */
    public void enqueueMessage(GiftNotifyData message) {
        messageQueue.add(message);
    }

    public GiftNotifyData peekMessage() {
        return messageQueue != null ? messageQueue.peek() : null;
    }

    public GiftNotifyData pollMessage() {
        return messageQueue != null ? messageQueue.poll() : null;
    }

    public boolean isMicPaused() {
        return micPaused;
    }

    public void setSheriffElectionActive(boolean active) {
        sheriffElectionActive = active;
    }

    public boolean isSheriffElectionActive() {
        return sheriffElectionActive;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setMiddleActionType(int actionType) {
        this.middleActionType = actionType;
    }

    public int getMiddleActionType() {
        return this.middleActionType;
    }

    public int getNightActionResult() {
        return nightActionResult;
    }

    public void setNightActionResult(int nightActionResult) {
        this.nightActionResult = nightActionResult;
    }

    public int getLeftAction() {
        return leftAction;
    }

    public void setLeftAction(int leftAction) {
        this.leftAction = leftAction;
    }

    public int getGameType() {
        return gameType;
    }

    public void setSpeechOrderPending(boolean enqueue) {
        this.speechOrderPending = enqueue;
    }

    public boolean isSpeechOrderPending() {
        return speechOrderPending;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public SparseArray<String> getPlayerNames() {
        return playerNames;
    }

    /**
     * Clears every player's contesting and quit flags and makes only the player whose id equals
     * seat a candidate; a seat matching no id leaves no candidate.
     */
    public void setPoliceMember(int seat) {
        for (int j = 0; j < players.size(); j++) {
            Role member = players.get(players.keyAt(j));
            if (member != null) {
                member.setContesting(false);
                member.setQuitedContest(false);
                if (seat == member.getWolfUser().getPlayerId()) {
                    AppLogger.v("werewolf", "setMemberPolice: " + seat);
                    member.setCandidate(true);
                } else {
                    member.setCandidate(false);
                }
            }
        }
    }

    public int getLeftActionType() {
        return leftActionType;
    }

    /**
     * Returns the first stored player with extra 2, in ascending key order, or null.
     */
    public Role findCandidatePlayer() {
        for (int i = 0; i < players.size(); i++) {
            Role player = players.valueAt(i);
            if (player.getExtra() == 2) {
                return player;
            }
        }

        return null;
    }

    /**
     * Seat scan like findPlayer; returns the first match in key order or null.
     */
    public Role getRoleBySeat(int seat) {
        for (int i = 0; i < players.size(); i++) {
            Role player = players.valueAt(i);
            if (player.getSeat() == seat) {
                return player;
            }
        }
        return null;
    }

    /**
     * The owner may start once every seat is taken and every seated player but the owner is ready.
     */
    public boolean canStart() {
        // Unseated players (seat 0) are neither counted nor checked. Example: maxMembers 6 with
        // six seated players, all ready except the current speaker, returns true; with five seated
        // it returns false.
        int seated = 0;
        for (int i = 0; i < players.size(); i++) {
            Role player = players.valueAt(i);
            if (player.getSeat() == 0) {
                continue;
            }
            seated++;
            if (!player.isReady() && !isCurrentSpeaker(player.getWolfUser().getPlayerId())) {
                return false;
            }
        }
        return seated >= maxMembers;
    }

    /**
     * Empties the map but leaves masterPlayer, speakerId and the stage as they were.
     */
    public void clearPlayers() {
        players.clear();
    }

}
