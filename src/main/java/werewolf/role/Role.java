/*
 * Base for each seat's role in a werewolf game. It holds seat, role type, alive status, received
 * votes and sheriff-contest flags. It routes stage events from dispatch to per-stage hooks that
 * subclasses override, and turns player actions into WerewolfRequests calls. dispatch runs
 * beforeEvent first, which clears the local player's middle and left action controls, so a stage
 * hook can set them afresh. UI updates run only for the role whose user is the local master
 * (isMine). transformTo swaps a seat to another role type while keeping most of its state.
 */
package werewolf.role;

import android.text.TextUtils;

import api.cpp.request.WerewolfRequests;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import werewolf.game.StatusHolder;
import werewolf.game.WerewolfGame;
import werewolf.model.PlayerStats;
import werewolf.model.PlayerTurn;
import werewolf.role2.SheriffVoteRole;
import werewolf.role2.VoteRole;
import werewolf.counter.CounterBase;
import werewolf.counter.PlayerSign;
import werewolf.event.WerewolfManager;
import werewolf.display.RoleDescriptions;

public abstract class Role implements StatusHolder {
    /**
     * Maps role types 0 to 6 to their subclasses; any other value returns null.
     */
    private static Role createRole(int roleType, int seat) {
        AppLogger.d("werewolf createRole roleType=" + roleType);
        Role role = null;
        switch (roleType) {
            case 0:
                role = new CivilianRole(seat);
                break;
            case 1:
                role = new WerewolfRole(seat);
                break;
            case 2:
                role = new VillagerRole(seat);
                break;
            case 3:
                role = new SeerRole(seat);
                break;
            case 4:
                role = new WitchRole(seat);
                break;
            case 5:
                role = new HunterRole(seat);
                break;
            case 6:
                role = new GuardRole(seat);
                break;
        }
        return role;
    }

    private int mSeat;
    private int mRoleType;
    /**
     * Alive or dead status lives in this counter: isActive and isDead both read it, and getStatus
     * forwards to it. It starts as PlayerSign(0).
     */
    private CounterBase mRoleState;
    private int mVoteSeat;
    private PlayerStats mWereWolfUser;
    private int mSpeakState;
    private boolean mIsReady;
    /**
     * Seats that voted for this player. It starts as a TreeSet, so getVoteMeList comes out in
     * ascending order unless setVoteMeSet installs an unsorted set.
     */
    private Set<Integer> mVoteMeSet;
    private int extra;
    private List<String> logs;
    private boolean candidate;
    private boolean contesting;
    private boolean quitedContest;

    public Role(int seat) {
        this.mSeat = seat;
        // The single-argument constructor leaves the role type at 0, which is what CivilianRole
        // relies on.
        this.mRoleType = 0;
        this.mRoleState = new PlayerSign(0);
        this.mVoteMeSet = new TreeSet<>();
        this.logs = new ArrayList<>();
    }

    public Role(int seat, int roleType) {
        this(seat);
        this.mRoleType = roleType;
    }

    public final void dispatch(int id, List<PlayerTurn> turns) {
        // beforeEvent must run before the stage hook, because it resets the action controls that
        // the hook may then set. Ids without a case, such as 6, 7 or 103, stop after beforeEvent.
        beforeEvent(id, turns);
        switch (id) {
            case 1:
                onWolfTurn(turns);
                break;
            case 2:
                onSeerTurn(turns);
                break;
            case 3:
                onGuardTurn(turns);
                break;
            case 4:
                onWitchTurn(turns);
                break;
            case 5:
                onPoliceSignUp(turns);
                break;
            case 8:
                onPoliceContest(turns);
                break;
            case 9:
                onPoliceSpeakInTurn(turns);
                break;
            case 10:
                onPoliceVote(turns);
                break;
            case 11:
                onVillagerTurn(turns);
                break;
            case 101:
                onNightStart(turns);
                break;
            case 102:
                onDayStart(turns);
                break;
            case 104:
                onDayEnd(turns);
                break;
            case 105:
                onCandidateQuit(turns);
                break;
            default:
                break;
        }
    }

    // onRoleAction is invoked when the player takes an action on a target seat.
    public void onRoleAction(int to, int id) {
        AppLogger.d("werewolf", RoleDescriptions.describePlayer(this) + " -> " + RoleDescriptions.describeAction(id) + " -> " + to);
        // A dead player can still send id 10 if a candidate, and target 0 stops their speech;
        // nothing else is sent and the method returns early.
        if (isDead()) {
            if (isCandidate() && id == 10) {
                WerewolfRequests.operateGame(id, to);
            }

            if (to == 0) {
                WerewolfRequests.stopSpeak();
            }

            return;
        }

        // For a living player, id 0 with target 0 only stops speech. Ids 6, 8 and 9 go out with
        // any target, and any other id goes out only with target 0. For example, id 1 to seat 3
        // from a base Role sends nothing, while id 1 to seat 0 sends operateGame(1, 0).
        if (id == 0 && to == 0) {
            WerewolfRequests.stopSpeak();
        } else if (id == 6 || id == 8
                || id == 9 || to == 0) {
            WerewolfRequests.operateGame(id, to);
        }
    }

    // Sends a default operation for the current stage on the player's behalf.
    public boolean tryAutoAction() {
        // Returns true only for a dead candidate after sending 10 with target 0. The stage votes
        // below send 9 or 6 with target 0 but still return false, so subclass overrides go on to
        // send their own default.
        if (isCandidate() && isDead()) {
            WerewolfRequests.operateGame(10, 0);
            return true;
        } else {
            WerewolfGame game = WerewolfManager.getGame();
            if (game != null) {
                // In a SheriffVoteRole stage only non-contestants cast the automatic vote; a
                // contestant falls through to the VoteRole check.
                if (game.getGameStage() instanceof SheriffVoteRole && !isContesting()) {
                    WerewolfRequests.operateGame(9, 0);
                    return false;
                } else if (game.getGameStage() instanceof VoteRole) {
                    WerewolfRequests.operateGame(6, 0);
                    return false;
                }
            }
            return false;
        }
    }

    public void reset() {
        WerewolfRequests.stopSpeak();
    }

    public void clearWerewolfVotes() {
        // Only the local player's game view is touched: the player turns are cleared with null and
        // both action controls are reset.
        if (isMine()) {
            WerewolfManager.getGame().applyPlayerTurns(null);
            WerewolfManager.getGame().updateMiddleActionType(0, 0);
            WerewolfManager.getGame().updateLeftActionType(0, 0);
        }
    }

    @Override
    public boolean isActive() {
        return mRoleState.isActive();
    }

    public boolean isDead() {
        return !mRoleState.isActive();
    }

    boolean isMine() {
        // getWolfUser never returns null; a role without an assigned user compares a placeholder
        // id of 0 against the master id.
        return getWolfUser().getPlayerId() == MasterManager.getMasterId();
    }

    @Override
    public int getStatus() {
        return mRoleState.getStatus();
    }

    public Role transformTo(int roleType) {
        // The same type returns this object unchanged, so callers must use the returned role
        // either way.
        if (roleType == getRoleType())
            return this;

        Role trans = createRole(roleType, getSeat());
        // The new role receives the same PlayerStats, counter and vote-set objects by reference,
        // so both roles see later changes. Speak state and logs are not carried over and restart
        // at 0 and empty.
        trans.setWolfUser(getWolfUser());
        trans.setRoleState(getRoleState());
        trans.setVoteSeat(getVoteSeat());
        trans.setReady(isReady());
        trans.setExtra(getExtra());
        trans.setVoteMeSet(getVoteMeSet());
        trans.setCandidate(candidate);
        trans.setContesting(contesting);
        trans.setQuitedContest(quitedContest);
        return trans;
    }

    public void addLog(String log) {
        // Null or empty strings are dropped, so logs only holds non-empty entries.
        if (!TextUtils.isEmpty(log)) {
            logs.add(log);
        }
    }

    public int getSeat() {
        return mSeat;
    }

    public void setSeat(int seat) {
        mSeat = seat;
    }

    public PlayerStats getWolfUser() {
        // Lazily creates a placeholder user with id 0, so callers such as isMine never see null.
        if (mWereWolfUser == null) {
            mWereWolfUser = new PlayerStats(0);
        }
        return mWereWolfUser;
    }

    public void setWolfUser(PlayerStats u) {
        this.mWereWolfUser = u;
    }

    public int getRoleType() {
        return mRoleType;
    }

    public CounterBase getRoleState() {
        return mRoleState;
    }

    public void setRoleState(CounterBase roleState) {
        mRoleState = roleState;
    }

    public int getVoteSeat() {
        return mVoteSeat;
    }

    public void setVoteSeat(int voteSeat) {
        mVoteSeat = voteSeat;
    }

    public int getSpeakState() {
        return mSpeakState;
    }

    public void setSpeakState(int speakState) {
        mSpeakState = speakState;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public void setReady(boolean isReady) {
        AppLogger.i("WerewolfRole.setReady:ready=" + isReady);
        mIsReady = isReady;
    }

    public void setVoteMeSet(Set<Integer> set) {
        mVoteMeSet = set;
    }

    public Set<Integer> getVoteMeSet() {
        return mVoteMeSet;
    }

    public List<Integer> getVoteMeList() {
        // Returns a fresh list, so callers may change it without touching the vote set.
        return new ArrayList<>(mVoteMeSet);
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public List<String> getLogs() {
        // Returns the live list; changes made by the caller affect this role's logs.
        return logs;
    }

    // onXXX methods are invoked by dispatch() for the matching stage id.

    public void beforeEvent(int id, List<PlayerTurn> turns) {
        // Runs before every dispatched stage. It resets both action controls for the local player
        // only; SeerRole extends it.
        if (isMine()) {
            WerewolfManager.getGame().updateMiddleActionType(0, 0);
            WerewolfManager.getGame().updateLeftActionType(0, 0);
        }
    }

    public void onVillagerTurn(List<PlayerTurn> turns) {}

    public void onPoliceSignUp(List<PlayerTurn> turns) {
        // Only the local, living player gets the sign-up prompt: middle type 1 with a second
        // argument of 50.
        if (isMine() && isActive()) {
            WerewolfManager.getGame().updateMiddleActionType(1, 50);
        }
    }

    public final void onPoliceContest(List<PlayerTurn> turns) {
        // Final, so no role can change the contest prompt: the local, living player gets middle
        // type 3 and left type 2.
        if (isMine() && isActive()) {
            AppLogger.e("Werewolf", "func(onContestPolice) for " + getSeat());
            WerewolfManager.getGame().updateMiddleActionType(3, 0);
            WerewolfManager.getGame().updateLeftActionType(2, 0);
        }
    }

    public final void onPoliceSpeakInTurn(List<PlayerTurn> turns) {
        // Only a local, living contestant is affected. The left control shows type 1 while still
        // in the contest and 0 once quitedContest is set.
        if (isMine() && isActive() && isContesting()) {
            AppLogger.e("Werewolf", "func(onContestPoliceSpeakInTurn) for " + getSeat() + " isContesting " + isContesting() + " isQuitedContest " + isQuitedContest());
            if (isQuitedContest()) {
                WerewolfManager.getGame().updateLeftActionType(0, 0);
            } else {
                WerewolfManager.getGame().updateLeftActionType(1, 0);
            }
        }
    }

    public final void onPoliceVote(List<PlayerTurn> turns) {
        if (isMine() && isActive()) {
            AppLogger.e("Werewolf", "func(onContestPoliceVote) for " + getSeat() + " isContesting " + isContesting() + " isQuitedContest " + isQuitedContest());
            // Contestants get no middle vote control, while everyone else gets type 1; the left
            // control is cleared in both cases.
            if (isContesting()) {
                WerewolfManager.getGame().updateMiddleActionType(0, 0);
            } else {
                WerewolfManager.getGame().updateMiddleActionType(1, 0);
            }
            WerewolfManager.getGame().updateLeftActionType(0, 0);
        }
    }

    public final void onCandidateQuit(List<PlayerTurn> turns) {
        // Only a dead candidate who is the local player gets middle type 4, matching the
        // dead-candidate id 10 path in onRoleAction.
        if (isMine() && isCandidate() && isDead()) {
            WerewolfManager.getGame().updateMiddleActionType(4, 50);
        }
    }

    public void onSeerTurn(List<PlayerTurn> turns) {}

    public void onWitchTurn(List<PlayerTurn> turns) {}

    public void onGuardTurn(List<PlayerTurn> turns) {}

    public void onWolfTurn(List<PlayerTurn> turns) {}

    public void onDayStart(List<PlayerTurn> turns) {}

    public void onNightStart(List<PlayerTurn> turns) {}

    public void onDayEnd(List<PlayerTurn> turns) {}

    @Override
    public String toString() {
        // Omits extra, logs and the contest flags, so those fields do not appear in log output.
        return "Role{" +
                "mSeat=" + mSeat +
                ", mRoleType=" + mRoleType +
                ", mRoleState=" + mRoleState +
                ", mVoteSeat=" + mVoteSeat +
                ", mWereWolfUser=" + mWereWolfUser +
                ", mSpeakState=" + mSpeakState +
                ", mIsReady=" + mIsReady +
                ", mVoteMeSet=" + mVoteMeSet +
                '}';
    }

    public boolean isCandidate() {
        // Candidate, contesting and quitedContest are set from outside this class and are carried
        // over by transformTo.
        return candidate;
    }

    public void setCandidate(boolean candidate) {
        this.candidate = candidate;
    }

    public void setContesting(boolean contesting) {
        this.contesting = contesting;
    }

    public void setQuitedContest(boolean quitedContest) {
        this.quitedContest = quitedContest;
    }

    public boolean isContesting() {
        return contesting;
    }

    public boolean isQuitedContest() {
        return quitedContest;
    }
}
