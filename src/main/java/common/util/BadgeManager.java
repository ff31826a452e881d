/*
 * Keeps the red-dot flags in RedDotSettings in step with unread message counts, notice flags and
 * moment lists. After updating them it broadcasts message 40000024 through MessageProxy so
 * listeners can redraw badges. Most event methods set or clear one flag and then recompute the
 * derived values. The Me flag is the OR of nine notice flags, the circle message count is the sum
 * of seven SessionManager counters, and the moment flag comes from MomentManager's lists.
 * updateForActivity clears the flag tied to the screen being shown. All state lives in
 * RedDotSettings; the class holds none itself.
 */
package common.util;

import android.app.Activity;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.withu.ui.WithuUI;

import common.prefs.RedDotSettings;

import gift.GiftNotifyUI;
import gift.MyGiftUI;

import group.GroupListUI;

import invitation.ui.InvitationUI;

import message.list.SessionManager;

import moment.data.MomentManager;

import privilege.PrivilegeUI;

import profile.VisitorNewUI;

import setting.AboutUI;
import setting.SettingUI;

import task.MedalUI;

public class BadgeManager {

    /**
     * Recomputes all three derived values from their sources, so it can be called at any time to
     * resync badges after flags or counts change elsewhere.
     */
    public static void refreshAll() {
        RedDotSettings.setMoment(hasPendingMoments());
        RedDotSettings.setCircleMessage(countUnread());
        RedDotSettings.setMe(hasPendingNotice());
        notifyBadgeUpdated();
    }

    /**
     * Medal, privilege, gift-notify, about, group and message flags are not part of this OR, so
     * raising only one of them leaves the Me dot unchanged.
     */
    private static boolean hasPendingNotice() {
        return RedDotSettings.isSettings()
                || RedDotSettings.isTask()
                || RedDotSettings.isAccompany()
                || RedDotSettings.isVisitor()
                || RedDotSettings.isGift()
                || RedDotSettings.isFollow()
                || RedDotSettings.isInvite()
                || RedDotSettings.isCoin()
                || RedDotSettings.isPet();
    }

    /**
     * Example: 2 unread in the group session plus 3 friend and 1 system unread gives 6; every
     * other counter contributes 0.
     */
    private static int countUnread() {
        int unreadCount = 0;
        unreadCount += SessionManager.getGroupSession().getUnreadCount();
        unreadCount += SessionManager.getOfficialUnreadCount();
        unreadCount += SessionManager.getGreetUnreadCount();
        unreadCount += SessionManager.getNoticeUnreadCount();
        unreadCount += SessionManager.getFriendUnreadCount();
        unreadCount += SessionManager.getSystemUnreadCount();
        unreadCount += SessionManager.getStrangerUnreadCount();
        return unreadCount;
    }

    /**
     * No payload is sent, so listeners must re-read RedDotSettings to learn what changed.
     */
    private static void notifyBadgeUpdated() {
        MessageProxy.sendEmptyMessage(40000024);
    }

    /**
     * The instanceof checks run in order and the first match wins. An activity of any other type,
     * including InvitationUI, leaves every flag untouched.
     */
    public static void updateForActivity(Activity activity) {
        if (activity instanceof WithuUI) {
            clearWithuBadge();
        } else if (activity instanceof AboutUI) {
            clearAboutBadge();
        } else if (activity instanceof SettingUI) {
            clearSettingBadge();
        } else if (activity instanceof GroupListUI) {
            clearGroupBadge();
        } else if (activity instanceof GiftNotifyUI) {
            clearGiftBadge();
        } else if (activity instanceof MedalUI) {
            clearMedalBadge();
        } else if (activity instanceof PrivilegeUI) {
            clearPrivilegeBadge();
        } else if (activity instanceof VisitorNewUI) {
            onVisitorNotice();
        } else if (activity instanceof InvitationUI) {
        }
    }

    /**
     * Me is recomputed here and again inside refreshMomentBadge, which also notifies, so listeners
     * get the update message twice per call.
     */
    public static void refreshMessageBadge() {
        RedDotSettings.setMe(hasPendingNotice());
        refreshMomentBadge();
        notifyBadgeUpdated();
    }

    public static void onNewMessage() {
        RedDotSettings.setMessage(true);
        RedDotSettings.setCircleMessage(countUnread());
        notifyBadgeUpdated();
    }

    public static void onFriendNotice() {
        RedDotSettings.setInvite(true);
        refreshMessageBadge();
    }

    /**
     * The gift flag is raised only when the gift screen is not already showing, so a notice seen
     * live leaves no dot. Because it is set before refreshMessageBadge runs, the recomputed Me
     * flag includes it.
     */
    public static void onGiftNotice() {
        if (!(AppUtils.getCurrentActivity() instanceof MyGiftUI)) {
            RedDotSettings.setGift(true);
            notifyBadgeUpdated();
        }
        refreshMessageBadge();
    }

    /**
     * The medal flag does not feed hasPendingNotice, so here only its own dot changes; Me is
     * recomputed from the other flags.
     */
    public static void onMedalNotice() {
        if (!(AppUtils.getCurrentActivity() instanceof MedalUI)) {
            RedDotSettings.setMedal(true);
            notifyBadgeUpdated();
        }
        refreshMessageBadge();
    }

    public static void onGiftNoticeRead() {
        if (!(AppUtils.getCurrentActivity() instanceof GiftNotifyUI)) {
            RedDotSettings.setGiftNotify(true);
            notifyBadgeUpdated();
        }
        refreshMessageBadge();
    }

    public static void onPrivilegeNotice() {
        if (!(AppUtils.getCurrentActivity() instanceof PrivilegeUI)) {
            RedDotSettings.setPrivilege(true);
            notifyBadgeUpdated();
        }
        refreshMessageBadge();
    }

    public static void onCommentNotice() {
        RedDotSettings.setVisitor(true);
        refreshMomentBadge();
    }

    /**
     * Acts only while the privilege flag is set and otherwise sends nothing.
     */
    public static void refreshIfVisible() {
        if (RedDotSettings.isPrivilege()) {
            refreshMessageBadge();
        }
    }

    public static void onVisitorNotice() {
        RedDotSettings.setVisitor(false);
        refreshMomentBadge();
    }

    /**
     * With the count now 0, refreshDiscoverBadge clears the discover flag if it was set.
     */
    public static void clearVisitorCount() {
        RedDotSettings.setDiscoverMomentCount(0);
        refreshDiscoverBadge();
    }

    public static void refreshMomentBadge() {
        RedDotSettings.setMe(hasPendingNotice());
        notifyBadgeUpdated();
    }

    /**
     * The circle flag looks only at group-session unread, while the circle message count still
     * sums all seven counters.
     */
    public static void refreshGroupBadge() {
        RedDotSettings.setCircle(SessionManager.getGroupSession().getUnreadCount() > 0);
        RedDotSettings.setCircleMessage(countUnread());
        notifyBadgeUpdated();
    }

    /**
     * The message flag checks six counters and leaves out the group session. Example: 4 unread
     * only in groups gives a count of 4 but a message flag of false.
     */
    public static void refreshFlagsBadge() {
        RedDotSettings.setCircleMessage(countUnread());
        boolean hasNotice = SessionManager.getFriendUnreadCount() > 0
                || SessionManager.getStrangerUnreadCount() > 0
                || SessionManager.getSystemUnreadCount() > 0
                || SessionManager.getOfficialUnreadCount() > 0
                || SessionManager.getGreetUnreadCount() > 0
                || SessionManager.getNoticeUnreadCount() > 0;
        RedDotSettings.setMessage(hasNotice);
        notifyBadgeUpdated();
    }

    public static void onPrivilegeRead() {
        RedDotSettings.setMoment(hasPendingMoments());
        notifyBadgeUpdated();
    }

    public static void clearNotify() {
        RedDotSettings.setPet(true);
        refreshMomentBadge();
        notifyBadgeUpdated();
    }

    public static void onMomentRead() {
        RedDotSettings.setPet(false);
        refreshMomentBadge();
        notifyBadgeUpdated();
    }

    private static void clearSettingBadge() {
        RedDotSettings.setSettings(false);
        refreshMomentBadge();
    }

    private static void clearAboutBadge() {
        RedDotSettings.setAbout(false);
        refreshMomentBadge();
    }

    private static void clearGiftBadge() {
        RedDotSettings.setGift(false);
        refreshMomentBadge();
    }

    private static void clearMedalBadge() {
        RedDotSettings.setMedal(false);
        refreshMomentBadge();
    }

    private static void clearPrivilegeBadge() {
        RedDotSettings.setPrivilege(false);
    }

    private static void clearWithuBadge() {
        RedDotSettings.setAccompany(false);
        refreshMomentBadge();
    }

    /**
     * Goes through refreshGroupBadge rather than refreshMomentBadge, so the circle flag and count
     * are recomputed from current session counts.
     */
    private static void clearGroupBadge() {
        RedDotSettings.setGroup(false);
        refreshGroupBadge();
    }

    /**
     * Can only lower the flag, never raise it. Example: flag on with count 3 stays on, flag on
     * with count 0 turns off, and flag off stays off whatever the count.
     */
    private static void refreshDiscoverBadge() {
        if (RedDotSettings.isDiscover()) {
            RedDotSettings.setDiscover(RedDotSettings.getDiscoverMomentCount() > 0);
        }
        notifyBadgeUpdated();
    }

    /**
     * True when there are moment news items, the moment-friend flag is set, or pending moments
     * exist.
     */
    private static boolean hasPendingMoments() {
        return MomentManager.getMomentNews().size() > 0
                || RedDotSettings.isMomentFriend()
                || MomentManager.getPendingMoments().size() > 0;
    }

    public static void setFlagAndRefresh(boolean flag) {
        RedDotSettings.setTask(flag);
        refreshMomentBadge();
    }
}
