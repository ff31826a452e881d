/*
 * Applies invite server responses to the shared InvitationConfig state, the badges and the message
 * bus; every callback except onInviteNotifyID acts only when result is 0 and does nothing
 * otherwise.
 */
package invitation.listener;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.prefs.RedDotSettings;
import common.util.BadgeManager;
import common.util.UserCardManager;

import invitation.model.item.InvitationEntry;
import invitation.model.item.InvitationInfo;
import invitation.model.item.InvitationPage;
import invitation.model.item.RewardLevel;

import java.util.List;

public class DefaultInvitationListener implements InvitationListener {

    @Override
    public void onGetInviteUserRewardList(int result, long lastTradeId, List<InvitationEntry> list) {
        if (result == 0) {
            // lastTradeId goes into the page's total field, and the page is handed over as the
            // result that ends the "loadMissionList" transaction.
            InvitationPage page = new InvitationPage();
            page.total = lastTradeId;
            page.entries = list;
            TransactionManager.endTransaction("loadMissionList", page);
        }
    }

    @Override
    public void onGetInviteList(int result, int fetchedCoin, int maxCnt, int peerId, int unFetchedCoin, List<RewardLevel> list) {
        if (result == 0) {
            // The model is reloaded from the new levels before the values below are set on it; a
            // null list keeps the old levels, but those values are still updated.
            InvitationConfig.setInvitations(list);
            InvitationConfig.getModel().setCoins(fetchedCoin);
            InvitationConfig.getModel().setSelectedId(peerId);
            InvitationConfig.getModel().setCount(maxCnt);
            // Message 40400004 carries the fetched coin count.
            MessageProxy.sendMessage(40400004, fetchedCoin);

            // The red dot follows unFetchedCoin alone, not the item counts.
            RedDotSettings.setInvite(unFetchedCoin > 0);
            // InvitationConfig.addCount later sets the same red-dot setting from item counts
            // instead, so whichever call runs last decides the dot.
            BadgeManager.refreshMomentBadge();
        }
    }

    @Override
    public void onGetInviteUserInfo(int result, final int peerId, InvitationInfo info) {
        if (result == 0) {
            // The info's text is replaced with the name looked up for its user id before the model
            // receives it.
            info.setText(UserCardManager.getUserName(info.getUserId()));
            InvitationConfig.loadTabData(peerId, info);
        }
    }

    @Override
    public void onGetInviteReward(int result, int peerId, int rewardCnt) {
        if (result == 0) {
            InvitationConfig.addCount(peerId, rewardCnt);
        }
    }

    @Override
    public void onDelInviteUser(int result, int peerId) {
        if (result == 0) {
            InvitationConfig.removeInvitation(peerId);
        }
    }

    @Override
    public void onInviteNotifyID() {
        BadgeManager.onFriendNotice();
    }

}
