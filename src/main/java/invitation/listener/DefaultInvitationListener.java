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
    public void onMissionListLoaded(int result, long coins, List<InvitationEntry> ranking) {
        // Only success ends loadMissionList, passing the page to whoever waits on it.
        if (result == 0) {
            InvitationPage page = new InvitationPage();
            page.total = coins;
            page.entries = ranking;
            TransactionManager.endTransaction("loadMissionList", page);
        }
    }

    @Override
    public void onInvitationsLoaded(int result, int code, int count, int total, int done, List<RewardLevel> list) {
        if (result == 0) {
            // The list is stored, which reloads the model, before coins, selected id and count are
            // set.
            InvitationConfig.setInvitations(list);
            InvitationConfig.getModel().setCoins(code);
            InvitationConfig.getModel().setSelectedId(total);
            InvitationConfig.getModel().setCount(count);
            MessageProxy.sendMessage(40400004, code);

            // The red dot follows done alone, not the item counts.
            RedDotSettings.setInvite(done > 0);
            BadgeManager.refreshMomentBadge();
        }
    }

    @Override
    public void onInvitationDetailLoaded(int result, final int tabId, InvitationInfo info) {
        if (result == 0) {
            // The user name is written into info before it reaches the model.
            info.setText(UserCardManager.getUserName2(info.getUserId()));
            InvitationConfig.loadTabData(tabId, info);
        }
    }

    @Override
    public void onRewardClaimed(int result, int level, int coins) {
        if (result == 0) {
            InvitationConfig.addCount(level, coins);
        }
    }

    @Override
    public void onInvitationDeleted(int result, int tabId) {
        if (result == 0) {
            InvitationConfig.removeInvitation(tabId);
        }
    }

    @Override
    public void onReset() {
        BadgeManager.onFriendNotice();
    }

}
