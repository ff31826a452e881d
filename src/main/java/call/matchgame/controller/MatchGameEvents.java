/*
 * Callback contract for match-game events, split into families of notify, confirm, cancel, reset
 * and single pair callbacks that differ only in their argument lists. Every method except
 * notifyStart, notifyMessage, flagPair and scorePair takes a result code as its first argument.
 * Parameters carry ids, countdowns, counts, voice settings or model objects as the signatures
 * show.
 */
package call.matchgame.controller;

import call.model.MessageItem;
import call.matchgame.model.MaskedBallChoice;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;

import java.util.List;

import message.data.GiftNotifyData;

public interface MatchGameEvents {

    void notifyStart();
    void notifyCode(int result);
    void notifyPair(int result, int peerId);
    void notifyTriple(int result, int countDownType, int countDown);
    void notifyQuad(int result, int singleMatchCount, int multiMatchCount, int matchTotal);
    void notifyQuint(int result, int userId, int peerId, int realUserId, int realPeerId);
    /**
     * The only method here that delivers a whole member list together with scene and room ids.
     */
    void notifyUserList(int result, int sceneId, int roomId, int mark, int durationAdmin, List<MatchGameMember> members);

    void notifyTimed(int result, long seqId);
    void notifyWithData(int result, MessageItem data);
    void notifyWithPlayer(int result, MatchGameMember player);
    void notifyWithRoom(int result, MatchGameRoundInfo room);
    void notifyWithItems(int result, List<MaskedBallChoice> items);

    void notifyMessage(GiftNotifyData data);

    void confirmPair(int result, int peerId);
    void confirmTriple(int result, int maskId, int reason);
    void confirmQuad(int result, int userId, int chooseUserId, int countDown);

    void confirmWithRoom(int result, MatchGameRoundInfo room);
    void confirmWithIds(int result, List<Integer> ids);

    void cancelPair(int result, int reason);
    void cancelTriple(int result, int pitch, int reverb);
    void cancelQuad(int result, int uid, int pitch, int reverb);

    void resetPair(int result, int seatNum);
    void resetTriple(int result, int userId, int peerId);
    void resetQuad(int result, int userId, int gender, int avatarId);

    void syncPair(int result, int delay);
    void updatePair(int result, int reason);
    /**
     * flagPair and scorePair take a user id first instead of a result code.
     */
    void flagPair(int userId, int callerId);
    void scorePair(int userId, int calleeId);
    void rankPair(int result, int peerId);
    void timePair(int result, int avatarId);
    void roundPair(int result, int peerId);
}
