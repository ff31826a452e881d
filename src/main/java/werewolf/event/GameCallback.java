/*
 * Declares the receiver for werewolf game events, which an implementer supplies to react to room,
 * seat, role, vote, speech, death, toy and gift updates. Many methods take an int result first,
 * next to request-style names such as join, exit, change seat or throw toy, and then the outcome
 * data; others carry member ids, reasons, durations or lists of model objects describing the room
 * and its players. The interface sets no order of calls and holds no state; any sequencing follows
 * from whatever delivers the events.
 */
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

public interface GameCallback {
    void onWerewolfMemberThrowToy(int toyId,int peerId,int userId);
    void onWerewolfResult(int reason, List<RoleRecord> profiles);
    void onWerewolfCountdown(int duration, List<Integer> players);
    void onExitWerewolf(int result);
    void onWerewolfGameReady(int result,int opType);
    void onWerewolfGameOperate(int result,int opType,int peerId);
    /**
     * Brings the join outcome together with the room's id, version, master, durations and the list
     * of Role players in one call, so an implementer can build the whole room view from it.
     */
    void onJoinWerewolf(int result, int roomId, int gameVersion, int maxWolfUser, int masterId, int durationAdmin, int durationRun, List<Role> players);
    void onQueryUserGamePlayInfo(int result, int peerId, int point, int winCnt, int allCnt, int curWinCnt, int maxWinCnt, int star, int starDt);
    void onChangeWerewolfSeat(int result,int seat);
    /**
     * Carries the stage type and its argument, a countdown in seconds, a reason and the list of
     * PlayerTurn entries in one call.
     */
    void onWerewolfOperationTips(int stageType, int stageArg, int seconds,int reason, List<PlayerTurn> turns);
    void onWerewolfMemberRole(int duration,int reason,List<PlayerReplacement> actors);
    void onSendWerewolfSms(int result,long messageId);
    void onWerewolfGameStart(int duration,List<PlayerReplacement> replacements);
    void onWerewolfMemberGivePet(int result,PetBaseInfo baseInfo);
    void onQueryWerewolfInfo(int result,WerewolfRoomInfo info);
    void onGrabWerewolfRole(int roleType,boolean success);
    void onWerewolfSpeakInfoList(List<PlayerStatusUpdate> players);
    void onWerewolfMemberGrabRole(List<RoleConfig> types,int duration);
    void onGetWerewolfListenList(List<Integer> listenIds,long lastSeqId);
    void onWerewolfRecvSms(Message2 message);
    void onWerewolfMemberJoin(Role player);
    void onWerewolfMasterSetPwd(boolean isPwd);
    void onWerewolfStopSpeak(int result);
    void onWerewolfMemberSeatChg(int memberId,int seat);
    void onWerewolfMemberSpeak(int memberId,int opType,int duration);
    void onWerewolfInfo(int runPoint, int isKillAll,List<RoleTypeInfo> counts);
    void onWerewolfMemberVote(int opType,List<VoteTarget> targets);
    void onWerewolfMemberSpeaking(List<Integer> ids);
    void onWerewolfMasterID(int masterId);
    /**
     * Pairs with onWerewolfMemberThrowToy: this one has a result for a throw, while the member
     * variant names both the peer and the user involved.
     */
    void onThrowWerewolfToy(int result, int toyId, int peerId);
    void onWerewolfMemberDeath(int reason, List<IntPair> deaths);
    void onWerewolfShutDown(int reason);
    void onWerewolfMemberReady(int memberId, int opType);
    void onWerewolfMemberReceiveGift(int productId,int peerId,int userId);
    void onWerewolfMemberListenerCnt(int listenerCnt);
    void onWerewolfKickOut(int result,int peerId);
    void onWerewolfMusicEnd();
    void onWerewolfMemberSheriffID(int sheriffId, int reason);
    void onWerewolfMemberLeave(int memberId,int reason);
    /**
     * Reports the outcome for a peer id; like the other result-first methods, the meaning of each
     * result value is left to the implementer.
     */
    void onReportWerewolfPlayer(int result,int peerId);
}
