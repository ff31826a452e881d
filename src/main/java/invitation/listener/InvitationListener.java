/*
 * Callback contract for invite server responses; DefaultInvitationListener treats a result of 0 as
 * success and ignores other results, and onInviteNotifyID carries no data.
 */
package invitation.listener;

import invitation.model.item.InvitationEntry;
import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;

import java.util.List;

public interface InvitationListener {

    void onGetInviteUserRewardList(int result, long lastTradeId, List<InvitationEntry> list);
    void onGetInviteList(int result, int fetchedCoin, int maxCnt, int peerId, int unFetchedCoin, List<RewardLevel> list);
    void onGetInviteUserInfo(int result, int peerId, InvitationInfo info);
    void onGetInviteReward(int result, int peerId, int rewardCnt);
    void onDelInviteUser(int result, int peerId);
    void onInviteNotifyID();
}
