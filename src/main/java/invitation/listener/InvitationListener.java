package invitation.listener;

import invitation.model.item.InvitationEntry;
import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;

import java.util.List;

/**
 * Results of invitation requests; the default implementation acts only when result is 0.
 */
public interface InvitationListener {

    void onMissionListLoaded(int result, long total, List<InvitationEntry> missions);
    void onInvitationsLoaded(int result, int code, int count, int totalTabs, int doneTabs, List<RewardLevel> tabs);
    void onInvitationDetailLoaded(int result, int tabId, InvitationInfo info);
    void onRewardClaimed(int result, int tabId, int coins);
    void onInvitationDeleted(int result, int tabId);
    void onReset();
}
