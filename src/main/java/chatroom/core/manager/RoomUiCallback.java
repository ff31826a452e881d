/*
 * Declares the per-room event callbacks for joining and leaving, seat and speaking state, gifts,
 * games, video, expressions, graffiti, seat locks, transfers and reconnects. It has no default
 * methods, so every implementer must provide each one, even for events it ignores. Payloads mix
 * plain ints, Android SparseIntArray and SparseArray maps keyed by int, and model objects.
 */
package chatroom.core.manager;

import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.core.model.GiftMessage;
import chatroom.core.model.GiftMessageBulletin;
import chatroom.core.model.JoinRoomResult;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberWealthInfo;
import chatroom.core.model.PeerPairInfo;
import chatroom.core.model.PowerInfo;
import chatroom.core.model.PraiseGiftCntModel;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomOrnamentInfo;
import chatroom.core.model.ScrawlStartModel;
import chatroom.core.model.SeatPosition;
import chatroom.core.model.lock.SeatLock;
import chatroom.video.info.VideoStateChangeInfo;
import message.data.GiftNotifyData;

import java.util.List;
import java.util.Set;

/**
 * Per-room UI events, named after the server callbacks that ChatRoomResponse receives. Methods
 * starting with onSelf report the result of the current user's own requests. Most methods carry a
 * request id or error code as their first argument.
 */
public interface RoomUiCallback {

    void onSelfJoinChatRoom(int result, JoinRoomResult info);

    void onStartMedia();

    void onSelfGetMemberList(int result, List<MemberInfo> members, int memberType, int opType, boolean finished);

    /**
     * Takes only an exit reason, with no separate result code.
     */
    void onSelfExitChatRoom(int exitReason);

    void onSelfChangeSeatState(int result, int seatIndex, int orderId, int orderCount);

    void onSelfKickOut(int result, int uid);

    /**
     * isOnSeat is an int here, as in onMemberSeatStateChanged, onMemberKickToListen and
     * onSelfSetTimeLimitSpeakState, but a boolean in onSetTimeLimitSpeakState.
     */
    void onSelfForbidSpeak(int result, int uid, int seatIndex, int isOnSeat);

    /**
     * Unlike the onSelf methods around it, the first argument is uid, not a result code.
     */
    void onSelfSetBlackList(int uid, int opType, int speakState);

    void onSelfApplyCancelForbid(int result);

    void onSelfUnApplyCancelForbidSpeak(int result);

    /**
     * The joining member arrives as separate arguments plus wealth and ornament models, not as a
     * MemberInfo.
     */
    void onMemberJoinChatRoom(int userId, String name, int memberCount, int roomRole, int luckyId, String avatar, MemberWealthInfo wealthInfo, RoomOrnamentInfo ornamentInfo);

    void onMemberExitChatRoom(int userId, String name, int memberCount);

    void onMemberSeatStateChanged(int uid, int isOnSeat, MemberWealthInfo wealthInfo);

    void onMemberSettingChange(int userId, String adminName, String notice);

    void onMemberKickOut(int uid, String userName, int memberNum, int reason, int times, String path);

    /**
     * Despite the parameter name array, this is a Set, so it holds each value at most once and has
     * no guaranteed order.
     */
    void onMemberSpeaking(Set<Integer> array);

    void onMemberRankParam(int userId, int roomState, int memberNum, int type);

    void onChatRoomShutDown(int timeout, int reason);

    void onChatRoomRestore();

    void onTipsChanged(String index, int war_type, String type, String time);

    void onForbidSpeak(int uid, int type, int speakState, int channel, int times, String reason);

    void onSelfPlayDiceGame(int result, int flag);

    /**
     * SparseIntArray maps int keys to int values without boxing them.
     */
    void onPlayDiceGame(SparseIntArray array, int flag);

    void onApplyCancelForbid(int uid);

    void onMemberUnApplyCancelForbidSpeak(int uid);

    void onSetChatRoomWarn(String warning, int seconds);

    void onSelfSetEnterLimit(int result, int userId, int adminLevel, int oper);

    /**
     * onSelfQuerySpeakOrderList and onSpeakOrderListChg share the same shape, a result plus a list
     * of Integer.
     */
    void onSelfQuerySpeakOrderList(int result, List<Integer> array);

    void onSpeakOrderListChg(int result, List<Integer> array);

    void onSelfOperateSpeakOrder(int result, int roomId, int uid, int opType);

    void onMemberReceiveGift(GiftNotifyData info, int userId);

    /**
     * Takes the same GiftMessageBulletin type that GiftBulletinManager2 queues and sorts.
     */
    void onMusicRoomGift(GiftMessageBulletin message);

    void onThumbUpFlowerGift(int result, GiftNotifyData info);

    void onMemberGiftInfo(boolean dealAll, List<SeatPosition> members);

    void onMemberReceiveBestGift(GiftNotifyData info);

    void onSelfSendNotification(int userId);

    void onMemberNotification(int userId, String userName);

    void onSelfKickMemberToListen(int result, int seatIndex);

    void onMemberKickToListen(int result, int Gameflag, int uid, int isOnSeat, String name);

    void onSelfSetTimeLimitSpeakState(int result, int type, int isOnSeat);

    /**
     * Here seatPid and uid are Strings and isOnSeat is a boolean, unlike the int forms used by the
     * other methods that take them.
     */
    void onSetTimeLimitSpeakState(int result, int Gameflag, String seatPid, int seatIndex, String uid, boolean isOnSeat);

    void onSetEnterLimit(int isOnSeat);

    void onSelfSetAction(int result, int seatIndex, int expressionIndex);

    void onMemberAction(SparseIntArray mics, boolean pingFlag);

    void onQueryUserGiftInfo(int uid, MemberInfo info);

    /**
     * time is a long, the only long argument in this interface.
     */
    void onMemberSpreadFlowers(int result, int senderId, String senderName, int receiverId, String content, long time, int count, int source, int type);

    void onSelfSupportSpeaker(int result, int index, SparseIntArray status);

    /**
     * result is a boolean here, while every other parameter named result in this interface is an
     * int.
     */
    void onMemberSupportSpeaker(boolean result, SparseIntArray status);

    void onMemberChallengeState(SparseIntArray array);

    void onSelfQuerySpeakOrderListSize(int gold, int roomId);

    void onSelfStartSolo(int result, int seatIndex);

    void onSelfStopSolo(int result, int seatIndex);

    void onMemberStartSolo(int result, int addSeat, String seatType);

    void onMemberStopSolo(int seatIndex);

    void onMemberAdminKickOut(int roomId, String answer);

    void onQueryMagicInfo(int members, MemberInfo heart);

    /**
     * Camera and screen video changes use the same argument shape (a result, a list of
     * VideoStateChangeInfo and an isFinished flag) but separate methods.
     */
    void onMemberVideoStateChange(int result, List<VideoStateChangeInfo> infoList, boolean isFinished);

    void onVideoInvite(int result, int addSeat, int setSpeakOrderId, int spunqueuRing, String temseatId);

    void onMemberScreenVideoStateChange(int result, List<VideoStateChangeInfo> infoList, boolean isFinished);

    void onScreenVideoInvite(int result, int seatIndex, int memberUid, int switchMainFlag, String examId);

    void onSetCostRoomCoin(int isOpen);

    void onQueryRoomCoin(int result, int coin, int isOpen);

    void onSelfChatroomShake(int result, int playState);

    void onMemberShakeState(int control, int mainUid);

    void onSelfShakeResponse(int uid, int seatIndex);

    void onMemberShakeResponse(List<Integer> seatid);

    void onMemberShakeResult(List<MemberInfo> members);

    void onSelfSetBackground(int result, int bgId);

    void onNotifySettingChg(int result, int bgId, int timeLimit, PraiseGiftCntModel giftCnt, int source);

    void onSelfLockSeat(int retCode, int seatIndex, SeatLock seatLock);

    void onSelfUnlockSeat(int retCode, int seatIndex);

    /**
     * SparseArray maps int keys to SeatLock objects, and isAll is passed alongside as a separate
     * flag.
     */
    void onMemberLockSeat(int retCode, boolean isAll, SparseArray<SeatLock> seatDecoration);

    void onSelfSetPraiseCost(int result, int roomId, PraiseGiftCntModel model);

    void onMemberDynamicExpression(int result, int expressionId, int userId);

    void onMemberRandomExpression(int result, int storePosition, int currentStorePosition, int seatIndex);

    /**
     * onPcsAliveDelay and onMdsAliveDelay have identical signatures, so only the method that is
     * called tells them apart.
     */
    void onPcsAliveDelay(int result, int storePosition);

    void onMdsAliveDelay(int result, int storePosition);

    void onMemberStartGraffiti(int result, ScrawlStartModel scrawlStartModel);

    void onMemberStopGraffiti(int result, int position, int type);

    void onMemberTips(int result, String announcement);

    void onMemberGraffitiColourChg(int result, int seatIndex, int index);

    void onSelfStartMagicFinger(int result, int roomId, int answer);

    void onMemberMagicFinger(int result, AccompanyItemInfo user, int storePosition);

    void onSelfSetSubsSpeakerOrderState(int result, boolean permission);

    void onMemberSpeakerOrderCnt(int result, int seatIndex);

    void onSelfGetRoomPraiseList(int result, RoomLikeModel roomLikeModel);

    void onSelfSetManager(int result, int oper);

    void onSelfReceiveBeckonGift(int result, int seatIndex, int seatLock);

    void onMemberBeckonGift(int originResult, int deviceId, int hand_count, int result);

    void onMemberAllRoomGift(int result, GiftMessage giftMessage);

    void onMemberRoomSpecialPower(int result, List<PowerInfo> list);

    /**
     * This and the next four transfer and join notifications each take a single PeerPairInfo and
     * no result code.
     */
    void onSelfTransferAccompanyRoom(PeerPairInfo peerPairInfo);

    void onMemberRequestTransfer(PeerPairInfo peerPairInfo);

    void onSelfDealTransfer(PeerPairInfo peerPairInfo);

    void onMemberTransferRoom(PeerPairInfo peerPairInfo);

    void onNotifyJoinChatroom(PeerPairInfo peerPairInfo);

    void onNotifyChatroomOpen(int result, int senderId, int channel, int time, String content);

    void onAudioRecordErrorNotify(int result);

    void onMemberNotifyMsg(String title, int channel, int messageCode);

    /**
     * One of three methods here with no arguments, with onStartMedia and onChatRoomRestore.
     */
    void onNotifyDisconnectChatroom();

    /**
     * uid is a List of String here, while most uid parameters elsewhere in this interface are a
     * single int.
     */
    void onReconnectChatroomSyncFinish(int result, int reg, List<String> uid);

    void onNotifyReconnectChatroom(String seatInfo, int flavor, List<MemberInfo> members);

    void onSelfSetRandomExpression(int result, int Gameflag, int uid, int freshVersion, int freshMsgCount);

    void onRoomCoinNotifyID(int badgeNumber);

    void onClearSupport(int hand_count);

    /**
     * Although named onSelf, its first argument is userId, not a result code.
     */
    void onSelfSetDynamicExpression(int userId, int fromOtherSeat);
}
