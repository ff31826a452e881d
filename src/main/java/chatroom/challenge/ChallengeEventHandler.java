/*
 * Receives challenge callbacks as a ChallengeListener, writes their data into the static state
 * kept by ChallengeManager, and posts MessageProxy messages so other code can react. Most branches
 * act only on a result of 0. A failed response with code 1020017 shows a toast about the peer's
 * coins. When a result arrives, member uidA is present and room messages are disabled, a gift
 * notice from uidB to uidA is also queued through RoomUIManager.
 */
package chatroom.challenge;

import android.util.SparseIntArray;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MemberInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import gift.model.GiftCount;

import java.util.List;

import message.data.GiftNotifyData;

public class ChallengeEventHandler implements ChallengeListener {
	@Override
	public void onQueryChallengeInfo(int result, int userId, int wins, int draws, int losses) {
		// Scores are stored only for a successful query, and updateScores ignores any user other
		// than the current account.
		if (result == 0) {
			ChallengeManager.updateScores(userId, wins, draws, losses);
			MemberInfo info = new MemberInfo();
			info.setUserId(userId);
			MessageProxy.sendEmptyMessage(40120226);
			MessageProxy.sendMessage(40120228, info);
		}
	}

	@Override
	public void onSelfSendChallenge(int result, long challengeId, int requesterId, int targetId, int type, int rounds) {
		if (result == 0) {
			// The challenge type goes into setupChallenge's first parameter and rounds into its
			// second. The result message below is posted even on failure, so listeners also
			// receive error codes.
			ChallengeManager.setupChallenge(type, rounds, challengeId);
		}
		MessageProxy.sendMessage(40120214, result);
	}

	@Override
	public void onMemberChallengeNotify(long challengeId, int coins, int winnerId, int type, int forceStopFlag, int hostScore, int guestScore) {
		// While the seat manager reports speaking, a response is sent through timeoutChallenge
		// before the new challenge is begun.
		if(ChatRoomManager.getSeatManager().isSpeaking()){
			ChallengeManager.timeoutChallenge();
		}
		// This is the host's share of the total: host 3 and guest 1 give 3 / 4 = 0.75. A total of
		// zero yields 0, so there is no 0/0 division.
		int sum = guestScore + hostScore;
		ChallengeManager.beginChallenge(challengeId, coins, winnerId, sum == 0 ? 0 : (float) hostScore / sum, forceStopFlag);
	}

	@Override
	public void onSelfChallengeResponse(int result, long challengeId, int state, int uidA, String nickA, int rankA, int uidB, String nickB, int rankB, int bonusCoins, List<GiftCount> giftCounts) {
		switch (result) {
			case 0:
				ChallengeManager.updateChallengeResult(challengeId, state, uidA, nickA, rankA, uidB, nickB, rankB, bonusCoins);
				MessageProxy.sendMessage(40120217, state);
				// giftCounts must not be null; only a non-empty list triggers the notice.
				if (giftCounts.size() > 0 && ChatRoomManager.isMemberPresent(uidA) && !RoomUIManager.isMessagesEnabled()) {
					GiftNotifyData giftNotifyData = new GiftNotifyData();
					giftNotifyData.setGiverId(uidB);
					giftNotifyData.setReceiverId(uidA);
					giftNotifyData.setProductId(-199);
					RoomUIManager.enqueueGift(giftNotifyData);
					MessageProxy.sendMessage(40120077, 0);
				}
				break;
			// Any other non-zero result falls through the switch with no action.
			case 1020017:
				AppUtils.showToast(R.string.chat_room_challenge_peer_coin_not_enough);
				break;
		}
	}

	@Override
	public void onMemberChallengeResult(long challengeId, int state, int uidA, String nickA, int rankA, int uidB, String nickB, int rankB, int bonusCoins, List<GiftCount> giftCounts) {
		ChallengeManager.updateChallengeResult(challengeId, state, uidA, nickA, rankA, uidB, nickB, rankB, bonusCoins);
		// The state message is posted only for the challenge this client tracks.
		// updateChallengeResult still runs for any id and refreshes the room gift info.
		if (ChallengeManager.getChallengeId() == challengeId) {
			MessageProxy.sendMessage(40120219, state);
		}
		if (giftCounts.size() > 0 && ChatRoomManager.isMemberPresent(uidA) && !RoomUIManager.isMessagesEnabled()) {
			GiftNotifyData giftNotifyData = new GiftNotifyData();
			giftNotifyData.setGiverId(uidB);
			giftNotifyData.setReceiverId(uidA);
			giftNotifyData.setProductId(-199);
			RoomUIManager.enqueueGift(giftNotifyData);
			MessageProxy.sendMessage(40120077, 0);
		}
	}

	@Override
	public void onMemberChallengeState(SparseIntArray updates) {
		// 2 is the default when the current account has no entry, so only an explicit value of 1
		// ends the challenge.
		if (updates.get(MasterManager.getMasterId(), 2) == 1) {
			ChallengeManager.finishChallenge();
		}
	}
}
