package werewolf.event;

import java.util.List;

import message.data.Message2;
import pet.model.PetBaseInfo;

import werewolf.model.IntPair;
import werewolf.model.PlayerReplacement;
import werewolf.model.PlayerStatusUpdate;
import werewolf.model.PlayerTurn;
import werewolf.model.RoleConfig;
import werewolf.model.RoleRecord;
import werewolf.model.RoleTypeInfo;
import werewolf.model.VoteTarget;
import werewolf.model.WerewolfRoomInfo;
import werewolf.role.Role;

/**
 * Every method is abstract, so each implementer must handle all of these game events. Most
 * parameters are positional ints whose meaning is set by the sender.
 */
public interface GameCallback {
    void onRoundEnd(int first,int second,int third);
    void onResultList(int round, List<RoleRecord> list);
    void onIdsList(int first, List<Integer> second);
    void onPhaseChange(int state);
    void onScoreChange(int uid,int score);
    void onVoteResult(int first,int second,int third);
    /**
     * The seven leading ints are carried alongside the role list, in this order.
     */
    void onRoleAssigned(int one, int two, int three, int four, int five, int six, int seven, List<Role> eight);
    /**
     * There are nine positional ints, and callers must keep the argument order.
     */
    void onNightResult(int one, int two, int three, int four, int five, int six, int seven, int eight, int nine);
    void onPlayerStatus(int uid,int addedState);
    void onPlayerList(int one, int two, int three,int four, List<PlayerTurn> five);
    void onSkillResult(int first,int second,List<PlayerReplacement> third);
    /**
     * The time is given in ms, while onCountdown takes seconds and onIdsTimed takes a long, so the
     * units differ between these methods.
     */
    void onTimeUpdate(int ms,long id);
    void onVoteList(int id,List<PlayerReplacement> list);
    void onPetEvent(int maTuid,PetBaseInfo petInfo);
    void onActionResult(int first,WerewolfRoomInfo second);
    void onFlagChange(int id,boolean flag);
    void onPlayersUpdate(List<PlayerStatusUpdate> list);
    void onCardsDealt(List<RoleConfig> list,int roundId);
    void onIdsTimed(List<Integer> playerIds,long time);
    void onMessage(Message2 msg);
    void onStateChange(Role role);
    void onEnabledChange(boolean enabled);
    void onPlayerLeave(int uid);
    void onSeatChange(int uid,int seatPos);
    void onRoomUpdate(int state,int timeLeft,int piao);
    void onProgressList(int uid, int targetUid,List<RoleTypeInfo> list);
    void onOrderUpdate(int uid,List<VoteTarget> order);
    void onIdsUpdate(List<Integer> uidList);
    void onHostChange(int hostUid);
    void onTurnChange(int skillRole, int masterID, int timeLeft);
    void onItemsList(int itemType, List<IntPair> idCountList);
    void onCountdown(int seconds);
    void onTargetSelected(int uid, int targetUid);
    void onSkip(int uid,int status,int killedCount);
    /**
     * The flag is an int rather than a boolean, unlike onEnabledChange.
     */
    void onMute(int enabled);
    void onWarn(int uid,int hasVoted);
    void onGameStart();
    void onSpeak(int uid, int flag);
    void onEmoji(int uid,int flag);
    void onVote(int uid,int flag);
}
