/*
 * Declares the result codes and the callbacks that deliver room, member, round, chat and gift
 * responses of the game; ValbeVoResponseHandler implements it. Most methods take a result code
 * first, and that implementation compares it with RESULT_OK before using the payload.
 */
package valbevo.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import valbevo.model.ChatMessage;
import valbevo.model.ValbeVoResultItem;
import valbevo.model.PlayerScore;
import valbevo.model.ResultInfo;
import valbevo.model.RoundInfo;
import valbevo.model.UserInfo2;
import valbevo.model.VipGoldInfo;
import message.data.Message2;
import pet.model.PetBaseInfo;

public interface ValbeVoCallback {

    /**
     * Success. In ValbeVoResponseHandler.onJoinValbeVo, each code below gets its own case, and any
     * other failure code falls to a generic message.
     */
    int RESULT_OK = 0;
    int RESULT_USER_INFINITE_BLACK_LIST = 1100018;
    int RESULT_USER_IN_BLACK_LIST = 1100020;
    int RESULT_ROOM_NOT_FOUND = 1100000;
    int RESULT_GAME_ROOM_FULL = 1100012;
    int RESULT_IN_RUNAWAY_PUNISHMENT = 1100021;
    /**
     * Shares one toast with RESULT_ROOM_CLIENT_VERSION_LOW in ValbeVoResponseHandler.
     */
    int RESULT_ACTION_CLIENT_VERSION_LOW = 1020005;
    int RESULT_ROOM_CLIENT_VERSION_LOW = 1100019;
    int RESULT_CHALLENGE_PEER_CLIENT_VERSION_LOW = 1020052;
    int RESULT_ROOM_STATE_NOT_JOIN = 1020014;
    int RESULT_PEER_NOT_IN_BLACK_LIST = 1020032;

    void onExitValbeVo(int result);

    void onStartMedia();

    void onKickOut(int result, int peerId);

    void onMemberRoomInfo(int result, int speakerSize, List<Integer> list);

    /**
     * On failure durationRun and durationAdmin carry values for the punishment toast rather than
     * game state.
     */
    void onJoinValbeVo(int result, int roomId, int masterId, int durationAdmin, int durationRun, int gameVersion, List<VipGoldInfo> members);

    void onMemberCountDown(int result, int duration, List<Integer> list);

    void onSeatChange(int result, int roomId);

    /**
     * Carries no result code, so the set is handled exactly as received.
     */
    void onMemberSpeaking(Set<Integer> ids);

    void onMemberDynamicExpression(int result, int expressionId, int userId);

    void onMemberLeave(int result, int memberId, int reason);

    void onShutDown(int result, int reason);

    void onGameReady(int result, int opType);

    void onMemberSeatChange(int result, int memberId, int seatNum);

    void onMemberGameReady(int result, int opType, int memberId);

    void onMemberJoin(int result, VipGoldInfo info);

    void onMasterIdChange(int result, int masterId);

    void onMemberSendSms(int result, Message2 msg);

    void onSendSms(int result, int seqId);

    void onReport(int result, int peerId);

    void onDynamicExpression(int result, int expressionId);

    /**
     * wordChoices is typed as ArrayList here, while onWordChoices takes a List.
     */
    void onMemberStartChoice(int result, int userId, int secondsToDraw, int secondsToChoose, int hintCost, ArrayList<String> wordChoices);

    void onWordChoices(int result, List<String> list);

    void onChoice(int result, String word);

    void onMemberQuestion(int result, UserInfo2 info);

    void onAnswer(int result, int point, String word);

    void onMemberAnswer(int result, RoundInfo info);

    void onMemberAnswerResult(int result, ChatMessage chatMessage);

    void onPointResult(int result, List<ValbeVoResultItem> items);

    void onMemberThrowToy(int result, int userId, int peerId, int toyId);

    void onMusicEnd();

    void onMemberReceiveGift(int result, int sendFromId, int sendToId, int productId, int charm, int point);

    void onThrowToy(int result, int toyId, int peerId);

    void onMemberGivePet(int result, PetBaseInfo info);

    void onQueryPoint(int result, PlayerScore score);

    void onQueryInfo(int result, ResultInfo info);
}
