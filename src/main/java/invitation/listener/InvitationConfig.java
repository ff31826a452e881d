/*
 * Holds the invite feature's process-wide state in static fields: the reward levels from the
 * server, a RewardManager model built from them, and a list of ranking gift entries. Server
 * callbacks feed it through setInvitations, loadTabData, addCount and removeInvitation, and
 * changes are announced as MessageProxy messages and shown through the invite red dot and the
 * moment badge. Only the ranking list is a concurrent collection, so getRankingList can copy it
 * while user-info callbacks add entries.
 */
package invitation.listener;

import android.content.Context;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.InviteApi;
import api.cpp.request.InviteRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserInfoCallback;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ApiUrls;
import common.model2.InviteReward;
import common.config.InviteRewardConfig;
import common.prefs.RedDotSettings;
import common.config.table.ConfigTableManager;
import common.ui.BrowserUI;
import common.ui.UserViewHelper;
import common.util.BadgeManager;
import common.util.UserCardManager;
import common.util.VersionManager;

import invitation.model.RewardItem;
import invitation.model.RewardManager;
import invitation.model.item.InvitationGift;
import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;
import invitation.model.item.ShareText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InvitationConfig {

    /**
     * Loaded from ConfigTableManager on the first getRankService call and reused after that.
     */
    private static InviteRewardConfig rankService;
    private static List<RewardLevel> invitations = new ArrayList<>();
    private static RewardManager invitationModel = new RewardManager();
    private static List<InvitationGift> inviteeList = new CopyOnWriteArrayList<>();
    private static final List<ShareText> tabList = new ArrayList<>();

    public static void initEngine() {
        InviteRequest.getInviteList();
    }

    public static InviteReward getRankService(int i) {
        if (rankService == null) {
            rankService = ConfigTableManager.getTable(InviteRewardConfig.class);
        }
        return rankService.getReward(i);
    }

    //刷新
    public static void reloadData() {
        invitationModel.reload();
        invitationModel.loadAll();
    }

    /**
     * The parameter hides the static tabList field; a null list leaves the current levels and the
     * model untouched.
     */
    public static void setInvitations(List<RewardLevel> tabList) {
        if (tabList != null) {
            invitations.clear();
            // Copied into the shared list, so later changes to the caller's list do not reach it.
            invitations.addAll(tabList);
            reloadData();
        }
    }


    public static List<RewardLevel> getInvitations() {
        return invitations;
    }

    /**
     * Only info is used; the model updates its matching item from it.
     */
    public static void loadTabData(int tabId, InvitationInfo info) {
        // sync data
        if (invitationModel != null) {
            invitationModel.updateItem(info);
        }
    }

    public static void clearTabs() {
        if (invitationModel != null) {
            invitationModel.requestFrequencies();
        }
    }

    public static RewardManager getModel() {
        return invitationModel;
    }

    public static void addCount(int tabId, int coins) {
        // Zero coins return before anything changes, red dot included.
        if (coins == 0) {
            return;
        }
        // Tab id 0 syncs the whole model and sends 40400002 and then 40400003 with 0; any other id
        // updates that one tab's progress and sends 40400003 with the id.
        if (tabId == 0) {
            invitationModel.syncItems();
            MessageProxy.sendMessage(40400002);

            MessageProxy.sendMessage(40400003, 0);
            invitationModel.addCoins(coins);
        } else {
            RewardItem item = getTab(tabId);
            // An unknown tab, or one without info, adds no coins, but the red dot is still
            // refreshed below.
            if (item != null && item.getInfo() != null) {
                item.updateProgress(coins);
                MessageProxy.sendMessage(40400003, tabId);
                invitationModel.addCoins(coins);
            }
        }
        refreshRedDot();
    }

    public static void refreshRedDot() {
        boolean hasDone = false;
        // The dot is on when any item's info count is above 0; every item must have non-null info
        // at this point.
        List<RewardItem> items = getModel().getItems();
        for (RewardItem item : items) {
            if (item.getInfo().getCount() > 0) {
                hasDone = true;
                break;
            }
        }

        RedDotSettings.setInvite(hasDone);
        BadgeManager.refreshMomentBadge();
    }

    public static RewardItem getTab(int level) {
        if (invitationModel != null) {
            return invitationModel.getItem(level);
        }
        return null;
    }

    public static void showHelp(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.getClientUrl());
        // Help page path appended to the client base URL.
        builder.append("/help/MasterStrategy");
        BrowserUI.startBrowser(context, builder.toString(), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    public static void removeInvitation(int level) {

        // Removes list entries whose level matches; the model item is removed and 40400002 is sent
        // whether or not an entry matched.
        for (int index = 0; index < invitations.size(); index++) {
            RewardLevel rewardLevel = invitations.get(index);
            if (rewardLevel.getLevel() == level) {
                invitations.remove(index);
            }
        }

        invitationModel.removeItem(level);
        MessageProxy.sendEmptyMessage(40400002);
    }

    public static List<InvitationGift> getRankingList() {
        // Returns a copy, so callers can read or change it without affecting the shared list.
        List<InvitationGift> inviteeList = new ArrayList<>();
        if (invitations != null) {
            inviteeList.addAll(InvitationConfig.inviteeList);
        }
        return inviteeList;
    }

    public static void loadRanking() {
        InviteApi.getInvitationHornList(new CompletionCallback<List<InvitationGift>>() {
            @Override
            public void onCompleted(ApiResult2<List<InvitationGift>> result) {
                if (result.isSuccess()) {
                    List<InvitationGift> ranking = result.getData();
                    if (ranking != null) {
                        // Cleared only after a successful response; on failure the old list stays
                        // and no message is sent.
                        inviteeList.clear();
                        for (final InvitationGift e : ranking) {
                            // Only gifts whose user lookup returns a card are added, titled with
                            // that user's name, in the order the lookups answer.
                            UserViewHelper.queryUserInfo(e.getGiftId(), new UserInfoCallback() {
                                @Override
                                public void onQueryUserInfo(UserCard card, UserHonor userHonor) {
                                    if (card != null) {
                                        e.setTitle(card.getUserName());
                                        inviteeList.add(e);
                                    }
                                }
                            }, false);
                        }
                    }
                    // Sent as soon as the lookups are issued; entries whose lookup has not
                    // answered yet are not in the list at that moment.
                    MessageProxy.sendMessage(40400009);
                }
            }
        });
    }
}
