/*
 * Declares the handlers a listener implements to receive chat-scene, tutor and rookie,
 * room-recommendation, send, read, call and incoming-message events. Seventeen of the twenty
 * handlers take an int result first. onMaxReceivedMessageId, onMessageReceived and onCallRecord
 * carry only their payload.
 */
package message.manager;

import java.util.List;

import message.data.CallInfo;
import message.data.Message2;
import message.data.RecommendRoomInfo;
import message.data.RoomDetailData;

/**
 * Each callback passes on one reply or notification parsed by MessageResponse, with the values
 * it read from the JSON.
 */
public interface MessageCallback {
    void onSayHelloResult(int result);

    void onAddAccompanyInviteResult(int result, int rookieId);

    void onDealAccompanyInviteResult(int result, int tutorId, int opType);

    void onSetChatSceneResult(int result, int peerId, int chatSceneId, int reason);

    void onChatSceneActionNotified(int result, int sendDt, int module, int peerId, int actionId);

    void onReadNotificationResult(int result, int userId, int senderId, int seqId, long msgId);

    void onRecommendRoomList(int result, int type, int userId, int count, List<RecommendRoomInfo> list);

    /**
     * seqId is an int, the same type that MessageUtils.generateSeqId returns, while msgId is a
     * long.
     */
    void onSendMessageResult(int result, int seqId, long msgId, int sendTime);

    void onCardPraiseNotified(int result, int praiseId, String praiseName, int praiseDt);

    void onChatSceneIdNotified(int result, String peerName, int peerId, int chatSceneId, int reason);

    void onTutorStep(int result, RoomDetailData roomDetailData);

    /**
     * Message ids here are long, as in onReadNotificationResult and onSendMessageResult.
     */
    void onMaxReceivedMessageId(long maxMsgId);

    void onMessageReceived(Message2 message2);

    void onCallRecord(CallInfo callInfo);

    void onTutorTaskStart(int result, RoomDetailData roomDetailData);

    void onGiveUpRookieResult(int result, int rookieId);

    void onTutorGiveUpNotified(int result, int rookieId, int sendDt);

    void onTutorTaskEnd(int result, RoomDetailData roomDetailData);

    void onQueryChatSceneResult(int result, int peerId, int chatSceneId);

    void onRookieTaskStart(int result, RoomDetailData roomDetailData);
}
