package chatroom.challenge;

import android.util.SparseIntArray;

import gift.model.GiftCount;

import java.util.List;

/**
 * Callbacks for challenge events; result 0 means success where a result is given.
 */
public interface ChallengeListener {
    void onRoomUpdate(int result, int userId, int wins, int draws, int losses);

    void onChallengeStart(int result, long challengeId, int peerCoins, int opponentId, int type, int rounds);

    void onChallengeResult(int result, long challengeId, int state, int myUserId, String opponentName, int rounds, int score, String nickname, int opponentRank, int bonusCoins, List<GiftCount> giftCounts);

    /**
     * forceStopFlag, hostScore and guestScore come with the end of a match.
     */
    void onChallengeFinish(long challengeId, int coins, int winnerId, int type, int forceStopFlag, int hostScore, int guestScore);

    void onChallengeSettle(long challengeId, int state, int myUserId, String opponentName, int rounds, int score, String nickname, int opponentRank, int bonusCoins, List<GiftCount> giftCounts);

    /**
     * Keyed by user id; a value of 1 for the master ends the challenge.
     */
    void onCoinsUpdate(SparseIntArray updates);
}
