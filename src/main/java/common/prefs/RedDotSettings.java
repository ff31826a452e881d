/*
 * Keeps red-dot flags and counts for the signed-in user, with each user in a separate preferences
 * file. Every accessor first calls loadSettings, which compares the current master ID with the
 * cached one and opens that user's store when they differ. Reads and writes therefore land in the
 * current user's file without callers switching files themselves. Flags default to false except
 * task, and the two counters default to 0.
 */
package common.prefs;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 红点状态设置，按当前用户分文件保存
 */
public class RedDotSettings {
    /**
     * Both fields are static and replaced together in loadSettings; cachedUserId records which
     * user's file settings points at.
     */
    private static SettingsObject settings;
    private static int cachedUserId;

    private static SettingsObject loadSettings() {
        int userId = MasterManager.getMasterId();
        // The null check covers the first call: cachedUserId starts at 0, so a master ID of 0
        // would otherwise match and skip loading.
        if (settings == null || cachedUserId != userId) {
            // The file name is prefixed with the user ID, so user 1001 gets
            // "1001_user_red_dot_settings". Switching to another user and back opens a new object
            // for the earlier file.
            settings = new SettingsObject(AppUtils.getContext(), userId +"_user_red_dot_settings");
            cachedUserId = userId;
            // Logs only when the file changes, not on every accessor call.
            AppLogger.d("load setting file, userId:" + cachedUserId);
        }
        return settings;
    }

    //Mine
    public static boolean isMe() {
        // Each call re-resolves the store, so a value set before a user switch is not visible
        // afterwards under the new user.
        return loadSettings().getBoolean("me", false);
    }

    public static void setMe(boolean isMe) {
        loadSettings().setBoolean("me", isMe);
    }

    public static boolean isSettings() {
        return loadSettings().getBoolean("settings", false);
    }

    public static void setSettings(boolean isSettings) {
        loadSettings().setBoolean("settings", isSettings);
    }

    public static boolean isAbout() {
        return loadSettings().getBoolean("about", false);
    }

    public static void setAbout(boolean isAbout) {
        loadSettings().setBoolean("about", isAbout);
    }

    public static boolean isUpdate() {
        return loadSettings().getBoolean("update", false);
    }

    public static boolean isTask() {
        // task is the only flag that defaults to true, so it reads true until setTask(false) is
        // stored for that user.
        return loadSettings().getBoolean("task", true);
    }

    public static void setTask(boolean isTask) {
        loadSettings().setBoolean("task", isTask);
    }

    public static boolean isGift() {
        return loadSettings().getBoolean("gift", false);
    }

    public static void setGift(boolean isGift) {
        loadSettings().setBoolean("gift", isGift);
    }

    public static void setFollow(boolean isFollow) {
        loadSettings().setBoolean("follow", isFollow);
    }

    public static boolean isFollow() {
        return loadSettings().getBoolean("follow", false);

    }

    public static void setMedal(boolean isMedal) {
        loadSettings().setBoolean("medal", isMedal);
    }

    public static void setGiftNotify(boolean isGiftNotify) {
        loadSettings().setBoolean("gift_notify", isGiftNotify);
    }

    public static boolean isAccompany() {
        return loadSettings().getBoolean("accompany", false);

    }

    public static void setAccompany(boolean isAccompany) {
        loadSettings().setBoolean("accompany", isAccompany);
    }

    public static boolean isMessage() {
        return loadSettings().getBoolean("message", false);
    }

    public static void setMessage(boolean isMessage) {
        loadSettings().setBoolean("message", isMessage);
    }

    public static boolean isCircle() {
        return loadSettings().getBoolean("circle", false);
    }

    public static boolean isInteractionNotify() {
        return loadSettings().getBoolean("interaction_notify", false);
    }

    public static void setCircle(boolean isCircle) {
        loadSettings().setBoolean("circle", isCircle);
    }

    public static void setInteractionNotify(boolean isInteractionNotify) {
        loadSettings().setBoolean("interaction_notify", isInteractionNotify);
    }

    public static boolean isCircleAccompany() {
        // The key is spelled "circle_acconpany" in both accessors, and renaming it in one place
        // would orphan stored values.
        return loadSettings().getBoolean("circle_acconpany", false);
    }

    public static void setCircleAccompany(boolean isAccoPany) {
        loadSettings().setBoolean("circle_acconpany", isAccoPany);
    }

    public static void setGroup(boolean isGroup) {
        loadSettings().setBoolean("group", isGroup);
    }

    public static int getDiscoverMomentCount() {
        // These are counts rather than flags: discover_moment_count and circle_message store ints
        // that default to 0.
        return loadSettings().getInt("discover_moment_count", 0);
    }

    public static void setDiscoverMomentCount(int momentCount) {
        loadSettings().setInt("discover_moment_count", momentCount);
    }

    public static boolean isDiscover() {
        return loadSettings().getBoolean("discover", false);
    }

    public static void setDiscover(boolean isDiscover) {
        loadSettings().setBoolean("discover", isDiscover);
    }

    public static boolean isPrivilege() {
        return loadSettings().getBoolean("privilege", false);
    }

    public static void setPrivilege(boolean isPrivilege) {
        loadSettings().setBoolean("privilege", isPrivilege);
    }

    public static boolean isVisitor() {
        return loadSettings().getBoolean("visitor", false);
    }

    public static void setVisitor(boolean isVisitor) {
        loadSettings().setBoolean("visitor", isVisitor);
    }

    public static boolean isInvite() {
        return loadSettings().getBoolean("invite", false);
    }

    public static void setInvite(boolean isInvite) {
        loadSettings().setBoolean("invite", isInvite);
    }

    public static void setMoment(boolean isMoment) {
        loadSettings().setBoolean("moment", isMoment);
    }

    public static boolean isMoment() {
        return loadSettings().getBoolean("moment", false);
    }

    public static int getCircleMessage() {
        return loadSettings().getInt("circle_message", 0);
    }

    public static void setCircleMessage(int isCircleMessage) {
        loadSettings().setInt("circle_message", isCircleMessage);
    }


    public static void setMomentFriend(boolean momentFriend) {
        // moment and moment_friend are separate keys, so clearing one leaves the other set.
        loadSettings().setBoolean("moment_friend", momentFriend);
    }

    public static boolean isMomentFriend() {
        return loadSettings().getBoolean("moment_friend", false);
    }


    public static void setCoin(boolean coin) {
        // Like every accessor here, coin and pet go to the current user's file, so other users
        // keep their own values.
        loadSettings().setBoolean("coin", coin);
    }

    public static boolean isCoin() {
        return loadSettings().getBoolean("coin", false);
    }

    public static void setPet(boolean pet) {
        loadSettings().setBoolean("pet", pet);
    }

    public static boolean isPet() {
        return loadSettings().getBoolean("pet", false);
    }
}
