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

/**
 * Callbacks from the draw-and-guess room layer; each result code is checked against RESULT_OK or
 * one of the failure codes below.
 */
public interface ValbeVoCallback {

    int RESULT_OK = 0;
    /**
     * Failure codes from onJoinResult; each maps to its own message or toast in the handler.
     */
    int RESULT_USER_INFINITE_BLACK_LIST = 1100018;
    int RESULT_USER_IN_BLACK_LIST = 1100020;
    int RESULT_ROOM_NOT_FOUND = 1100000;
    int RESULT_GAME_ROOM_FULL = 1100012;
    int RESULT_IN_RUNAWAY_PUNISHMENT = 1100021;
    /**
     * Both version-low codes show the same toast.
     */
    int RESULT_ACTION_CLIENT_VERSION_LOW = 1020005;
    int RESULT_ROOM_CLIENT_VERSION_LOW = 1100019;
    int RESULT_CHALLENGE_PEER_CLIENT_VERSION_LOW = 1020052;
    int RESULT_ROOM_STATE_NOT_JOIN = 1020014;
    int RESULT_PEER_NOT_IN_BLACK_LIST = 1020032;

    void onRoomEntered(int result);

    void onRoomLeft();

    void onKickOut(int result, int roomId);

    void onMemberRoomInfo(int result, int roomId, List<Integer> list);

    /**
     * On failure runawayState and painterState carry values for the punishment toast rather than
     * game state.
     */
    void onJoinValbeVo(int result, int roomId, int painterId, int painterState, int runawayState, int duration, List<VipGoldInfo> members);

    void onMemberCountDown(int result, int roomId, List<Integer> list);

    void onSeatChange(int result, int roomId);

    /**
     * No result code; an empty set is valid and is still delivered.
     */
    void onOnlineUsers(Set<Integer> sets);

    void onMemberDynamicExpression(int result, int roomId, int uid);

    void onMemberLeave(int result, int roomId, int uid);

    void onShutDown(int result, int roomId);

    void onGameReady(int result, int roomId);

    void onMemberSeatChange(int result, int roomId, int uid);

    void onMemberGameReady(int result, int state, int roomId);

    void onMemberJoin(int result, VipGoldInfo info);

    void onMasterIdChange(int result, int uid);

    void onMemberSendSms(int result, Message2 msg);

    void onSendSms(int result, int uid);

    void onReport(int result, int uid);

    void onDynamicExpression(int result, int uid);

    /**
     * The handler stores these arguments in swapped fields; keep that in mind when reordering
     * them.
     */
    void onMemberStartChoice(int result, int rank, int score, int combo, int gold, ArrayList<String> gifts);

    void onWordChoices(int result, List<String> list);

    void onChoice(int result, String answer);

    void onMemberQuestion(int result, UserInfo2 info);

    void onAnswer(int result, int state, String info);

    void onMemberAnswer(int result, RoundInfo info);

    void onMemberAnswerResult(int result, ChatMessage chatMessage);

    void onPointResult(int result, List<ValbeVoResultItem> items);

    void onMemberThrowToy(int result, int roomId, int userId, int value);

    void onRoomRefresh();

    void onMemberReceiveGift(int result, int sendFromId, int sendToId, int productId, int giftCount, int luckyMultiple);

    void onThrowToy(int result, int sendFromId, int sendToId);

    void onMemberGivePet(int result, PetBaseInfo info);

    void onQueryPoint(int result, PlayerScore score);

    void onQueryInfo(int result, ResultInfo info);
}
