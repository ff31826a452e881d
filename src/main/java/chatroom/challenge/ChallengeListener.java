/*
 * Callback contract for challenge events. It covers score queries, the result of sending a
 * challenge, notices of a challenge started against this member, response and result reports, and
 * bulk state updates in a SparseIntArray keyed by user id. ChallengeEventHandler implements it by
 * forwarding into ChallengeManager.
 */
package chatroom.challenge;

import android.util.SparseIntArray;

import gift.model.GiftCount;

import java.util.List;

public interface ChallengeListener {
    void onQueryChallengeInfo(int result, int userId, int wins, int draws, int losses);

    void onSelfSendChallenge(int result, long challengeId, int requesterId, int targetId, int type, int rounds);

    void onMemberChallengeNotify(long challengeId, int coins, int winnerId, int type, int forceStopFlag, int hostScore, int guestScore);

    void onSelfChallengeResponse(int result, long challengeId, int state, int uidA, String nickA, int rankA, int uidB, String nickB, int rankB, int bonusCoins, List<GiftCount> giftCounts);

    void onMemberChallengeResult(long challengeId, int state, int uidA, String nickA, int rankA, int uidB, String nickB, int rankB, int bonusCoins, List<GiftCount> giftCounts);

    void onMemberChallengeState(SparseIntArray updates);
}
