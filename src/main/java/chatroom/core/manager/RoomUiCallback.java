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
 * Per-room UI events. Methods ending in 2 or starting with onSelf report the result of the current
 * user's own requests. Most methods carry a request id or error code as their first argument.
 */
public interface RoomUiCallback {

    void onSelfPlayDiceGame2(int errCode,int code);

    void onRoomEvent(int event);

    void onRoomEventWithValue(int event,int value);

    void onRoomEventWithRange(int event,int index,int max,int remain);

    void onStartMedia2();

    void onForbidSpeak2(int roomId,int audioUrl,int audioId,int msgId, int errCode, String errMsg);

    void onSelfKickOut2(int errCode,int roomId);

    void onSetChatRoomWarn2(String decodeStr,int roomId);

    void onDeliveryUpdated(PeerPairInfo peerPairInfo);

    void onDeliveryCreated(PeerPairInfo peerPairInfo);

    void onDeliveryRejected(PeerPairInfo peerPairInfo);

    void onDeliveryRedirect(PeerPairInfo peerPairInfo);

    /**
     * The sparse array is keyed by int, so there is no boxing on this path.
     */
    void onMicListUpdated(boolean isChange, SparseIntArray sdiuidsCount);

    void onMemberInfoUpdated(int errCode,MemberInfo memberInfo);

    void onSpeakOrderListChanged(int errCode, List<Integer> speak);

    void onMicOrderUpdated(List<Integer> memberIdList);

    void onSelfStateChanged(int errCode);

    void onChatRoomShutDown2(int errCode,int roomId);

    void onBlacklistUpdated(Set<Integer> blackIdList);

    void onRoomTypeChanged(int roomType);

    void onRoomGoldChanged(int roomId,int gold,int arg2);

    void onRecordPermissionChanged(int errCode);

    void onSeatIndexChanged(int userId,int seatIndex);

    void onSelfGetMemberList2(int errCode,List<MemberInfo> memberInfos,int roomId,int size,boolean hasData);

    void onSelfOperateSpeakOrder2(int errCode, int speak, int roomId, int arg3);

    void onRoomAnnouncementChanged(int roomId, String desc);

    void onSelfMicStateChanged(int request);

    void onRoomStatusChanged(int roomId,int audioId,int activeCount,int memberCount);

    void onSelfExitRoom(int roomId);

    void onDeliveryRequest(PeerPairInfo peerPairInfo);

    void onMicStateUpdated(int requestId, int micIndex, SparseIntArray micFlags);

    void onSeatUpdated(int requestId, int errCode,int arg1,int arg2,String url);

    void onSelfSeatOperated(int requestId, int errCode, int seatIndex, int status);

    void onMemberInfoChanged(int requestId, int errCode, MemberWealthInfo infoList);

    void onMemberNamesUpdated(int requestId,int errCode,List<String> memberList);

    void onSeatOrderListReceived(int requestId,ScrawlStartModel scrawlStartModel);

    void onRoomMemberNotice(int requestId,String memberNamesStr);

    void onMemberExitRoom(int requestId, String decodeStr,int roomId);

    /**
     * One call carries the whole entry event: the member text, gold, the new member count and the
     * display extras.
     */
    void onMemberEnterRoom(int errCode,String decodeStr,int roomId,int gold,int memberCount,String source,MemberWealthInfo richLevelList,RoomOrnamentInfo decorationInfos);

    void onRoomNoticeChanged(int requestId,String decodeStr,String content);

    void onRoomMusicAdded(int requestId);

    void onSelfSetBackground(int requestId,int bgIndex);

    void onExpressionUpdated(int requestId,int errCode,int memberId);

    void onScreenVideoStateChanged(int requestId, int errCode,int memberId,int videoState,String videoUrl);

    void onAdminStateChanged(int requestId, int errCode, int resType,int permission);

    void onVideoMembersUpdated(int errCode,List<VideoStateChangeInfo> memberList,boolean startMedia);

    void onScreenVideoMembersUpdated(int  requestId,List<VideoStateChangeInfo> screenVideoList,boolean startMedia);

    void onSpeakLimitChanged(int requestId,boolean isLimit);

    void onSpeakOrderCountChanged(int requestId,int reqCount);

    void onRoomHeatUpdated(int requestId,int heat);

    void onRoomHeatAdded(int requestId,int heat);

    void onDecorationsUpdated(int requestId, boolean ornamentInfo, SparseArray<SeatLock> umSpecialWatch);

    void onDecorationRemoved(int roomId, int seatIndex);

    void onMicListClosed(SparseIntArray uidSeatList);

    void onMemberKickedByOfficer(int roomId, String cause);

    void onSelfSeatAssigned(int reqId, int seatIndex);

    void onMemberKickOut2(int reqId, String userName, int userId, int seatIndex, int gold, String cause);

    void onPlayDiceGame2(SparseIntArray playMembers,int matchId);

    void onSelfReconnect();

    void onTipsChanged2(String tips,int type,String strBtn,String url);

    void onSelfWheelStart(int reqId,int seatIndex);

    void onChatRoomRestore2();

    /**
     * The first argument is a String, not a boolean, so callers compare its text value.
     */
    void onRoomRestoreState(String roomRestoreIsSuc,int resType,List<MemberInfo> members);//房间恢复状态

    void onSeatAssigned(int roomId,int microColor,String requestStatus);

    void onMemberCharmChanged(int memberCharm);

    void onAccompanyStateChanged(int audioId, int state);

    /**
     * userId is a long here, while other member ids in this interface are int.
     */
    void onChatMessageReceived(int arg1,int chatId,String name,int code,String content,long userId,int arg2,int figure,int seatIndex);

    void onRoomLockChanged(int requestId, int errCode,String err,int roomId,String friendRoomId,boolean needPass);

    void onMemberReceiveGiftFromMusicRoom(GiftMessageBulletin giftMessageBulletin);

    void onMemberReceiveGift(GiftNotifyData giftNotifyData,int count);

    void onMemberReceiveBestGift(GiftNotifyData giftNotifyData);

    void onApplyCancelForbid2(int requestId);

    void onMemberGiftInfo(boolean isOrder, List<SeatPosition> seatPositions);

    void onMemberUnApplyCancelForbidSpeak2(int requestId);

    void onDaoDaoNotify(String openRoomUid,int sex,int roomId);

    void onMemberListUpdated(List<MemberInfo> memberInfos);

    void onDaoDaoAdminChanged(int adminChange,int reqCount);

    void onSelfChangeSeatState2(int reqId,int bgResId,int roomId,int roomResId);

    void onGameStartError(int micBgRes, int bgRoomId, int errCode);

    void onSelfQuerySpeakOrderList2(int requestId,List<Integer> speakMemberIds);

    void onVideoStateChanged(int requestId, int errCode, int errType, int userId, String deviceInfo);

    void onNotifySettingChanged(int reqId,int errCode,int bgRoomId,PraiseGiftCntModel instance,int figure);

    void onThumbUpFlowerResult(int errCode,int bgRoomId,PraiseGiftCntModel instance);

    void onGameItemUpdated(int bgItemId,int arg3,int roomId,int microId);

    void onSeatOrderCleared(int microId,int bgColor,int roomId);

    void onOrderedSeatChanged(int micSeat,int isChange);

    void onSeatReleased(int seatIndex);

    void onRoomGameStateChanged(int gameId,int duration);

    void onExpressionChanged(int event,int resId,int arg2);

    void onMemberRoomInfoUpdated(int roomFlags,MemberInfo memberInfo);

    void onChatMessageSaved(int miceStatus,int arg4,int figure,int miceSelf,String miceMaster);

    void onIgnoredSignal(int sendId,int arg1,int arg2,int arg3,int arg4);

    void onIgnoredPair(int status,int recId,int value);

    void onDaoDaoInfoUpdated(int code,RoomLikeModel roomLikeModel);

    void onRoomPopularityUpdated(int requestId, int popularity);

    void onGiftResult(int errCode, GiftNotifyData giftNotifyData);

    void onMasterMicStateChanged(int codeId, int microstate,int activeId);

    void onRoomCoinSwitched(int roomId);

    void onBlockChanged(int miceMasterId, int bgResId, int roomid);

    void onSeatLockUpdated(int microId,int locked,SeatLock seatLock);

    void onRoomRedEnvelopeReceived(int resultId, int bgResId, int count);

    void onExpressionsRefreshed(SparseIntArray sparseArray,boolean isChange);

    void onAccompanyMemberJoined(int roomId,AccompanyItemInfo accompanyInfo,int selfId);

    void onRoomItemUpdated(int roomId,GiftMessage giftMessage);

    void onRoomJoinResult(int code,JoinRoomResult result);

    void onPowerInfoListUpdated(int code,List<PowerInfo> powerInfos);

}
