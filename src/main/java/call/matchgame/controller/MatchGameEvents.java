package call.matchgame.controller;

import call.model.MessageItem;
import call.matchgame.model.MaskedBallChoice;
import call.matchgame.model.MatchGameMember;
import call.matchgame.model.MatchGameRoundInfo;

import java.util.List;

import message.data.GiftNotifyData;

/**
 * Callback set for match-game server pushes; arguments are passed through as received, so their
 * meaning is fixed by the sender, not by this interface.
 */
public interface MatchGameEvents {

    void notifyStart();
    void notifyCode(int roomId);
    void notifyPair(int m1, int m2);
    void notifyTriple(int m1, int m2, int m3);
    void notifyQuad(int m1, int m2, int m3, int m4);
    void notifyQuint(int m1, int m2, int m3, int m4, int m5);
    /**
     * Carries four raw values beside the member list; keep their order identical to the caller's.
     */
    void notifyUserList(int roomId, int m1, int m2, int m3, int m4, List<MatchGameMember> members);

    void notifyTimed(int event, long timestamp);
    void notifyWithData(int event, MessageItem data);
    void notifyWithPlayer(int event, MatchGameMember player);
    void notifyWithRoom(int event, MatchGameRoundInfo room);
    void notifyWithItems(int event, List<MaskedBallChoice> items);

    void notifyMessage(GiftNotifyData data);

    void confirmPair(int m1, int m2);
    void confirmTriple(int m1, int m2, int m3);
    /**
     * Unlike the other confirm variants, the first argument is an event code and only three values
     * follow.
     */
    void confirmQuad(int event, int m1, int m2, int m3);

    void confirmWithRoom(int event, MatchGameRoundInfo room);
    void confirmWithIds(int event, List<Integer> ids);

    void cancelPair(int m1, int m2);
    void cancelTriple(int m1, int m2, int m3);
    void cancelQuad(int m1, int m2, int m3, int m4);

    void resetPair(int m1, int m2);
    void resetTriple(int m1, int m2, int m3);
    void resetQuad(int m1, int m2, int m3, int m4);

    void syncPair(int event, int roomId);
    void updatePair(int roomId, int round);
    void flagPair(int roomId, int userId);
    void scorePair(int roomId, int score);
    void rankPair(int roomId, int rank);
    void timePair(int roomId, int time);
    /**
     * The first argument is an event code, not a room id as in the neighbouring pair methods.
     */
    void roundPair(int event, int roundNo);
}
