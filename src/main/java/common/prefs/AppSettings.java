/*
 * Exposes app-wide preferences as static get/set pairs over one shared SettingsObject backed by
 * the "app_settings" store. Each getter reads a fixed key with a default that applies when nothing
 * has been stored, and the matching setter writes the same key, so both strings must stay
 * identical for a value to round-trip. A few setters guard or derive their writes (keyboard
 * height, tab bar info, counters), and some keys carry a user ID suffix. The final four methods
 * map alternate names onto the danmaku and room-list settings.
 */
package common.prefs;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.Map;
import java.util.Set;

public class AppSettings {
    /**
     * Created once when the class is first loaded, using the context AppUtils returns at that
     * moment; every accessor below shares this instance.
     */
    private static SettingsObject settings = new SettingsObject(AppUtils.getContext(), "app_settings");

    public static SettingsObject getSettings() {
        return settings;
    }

    /**
     * Lists every stored entry as "key: value", with a newline before each one. So
     * {login_once=true} gives "\nlogin_once: true", and an empty store gives an empty string.
     */
    public static String dumpAll() {
        StringBuilder builder = new StringBuilder();
        Set<? extends Map.Entry<String, ?>> entries = settings.getAll().entrySet();

        for (Map.Entry<String, ?> entry : entries) {
            builder.append("\n");
            builder.append(entry.getKey());
            builder.append(": ");
            builder.append(entry.getValue());
        }

        return builder.toString();
    }

    public static boolean isLoginOnce() {
        return getSettings().getBoolean("login_once", false);
    }

    public static void setLoginOnce(boolean value) {
        getSettings().setBoolean("login_once", value);
    }

    // 狼人杀月排行月份
    public static int getWerewolfRankMonth() {
        // Returns 0 when no month has been stored, so callers cannot tell that apart from an
        // explicit 0.
        return getSettings().getInt("werewolf_rank_month", 0);
    }

    public static void setWerewolfRankMonth(int month) {
        getSettings().setInt("werewolf_rank_month", month);
    }

    // 视频的orientaion模式
    public static void setVideoOrientationMode(int isAutoRotate) {
        getSettings().setInt("video_orientation_mode", isAutoRotate);
    }

    public static int getVideoOrientationMode() {
        return getSettings().getInt("video_orientation_mode", 0);
    }

    //软键盘高度
    public static void setKeyBoardHeight(int height) {
        //如果数据一样就不写入
        if (getKeyBoardHeight() != height) {
            // Because the value is read first, a call with the stored height (or with 0 when
            // nothing is stored) leaves the store untouched.
            getSettings().setInt("key_board_height", height);
        }
    }

    public static int getKeyBoardHeight() {
        return getSettings().getInt("key_board_height", 0);
    }

    //弹幕开关
    public static boolean isDanmakuDisplay() {
        // Danmaku display, grid room list and sign-in reminders all default to true until a value
        // is stored.
        return getSettings().getBoolean("danmaku_display", true);
    }

    public static void setDanmakuDisplay(boolean isDisplay) {
        getSettings().setBoolean("danmaku_display", isDisplay);
    }

    //房间列表是否以网格显示
    public static boolean isRoomListDisplayGrid() {
        return getSettings().getBoolean("room_list_display_grid", true);
    }

    public static void setRoomListDisplayGrid(boolean isDisplay) {
        getSettings().setBoolean("room_list_display_grid", isDisplay);
    }

    //签到提醒
    public static boolean isSignInRemind() {
        return getSettings().getBoolean("sign_in_remind", true);
    }

    public static void setSignInRemind(boolean isSignInRemind) {
        getSettings().setBoolean("sign_in_remind", isSignInRemind);
    }

    public static void setMarketGradeHasShown(boolean shown) {
        getSettings().setBoolean("market_grade_has_shown", shown);
    }

    public static boolean isMarketGradeHasShown() {
        return getSettings().getBoolean("market_grade_has_shown", false);
    }

    public static void setMarketGradeRejectTimes(int times) {
        getSettings().setInt("market_grade_reject_times", times);
    }

    public static void incrementMarketGradeRejectTimes() {
        // Read-then-write: a stored 2 becomes 3, and an absent key counts up from the default 0,
        // storing 1.
        getSettings().setInt("market_grade_reject_times", getMarketGradeRejectTimes() + 1);
    }

    public static int getMarketGradeRejectTimes() {
        return getSettings().getInt("market_grade_reject_times", 0);
    }

    public static void setMarketGradeState(int state) {
        getSettings().setInt("market_grade_state", state);
    }

    public static int getMarketGradeState() {
        return getSettings().getInt("market_grade_state", 0);
    }

    public static void setMarketGradeAppStart(int start) {
        getSettings().setInt("market_grade_app_start", start);
    }

    public static void incrementMarketGradeAppStart() {
        // Same read-then-write pattern as the reject counter, under its own key.
        getSettings().setInt("market_grade_app_start", getMarketGradeAppStart() + 1);
    }

    public static int getMarketGradeAppStart() {
        return getSettings().getInt("market_grade_app_start", 0);
    }

    //app版本
    public static int getClientVersion() {
        // Defaults to -1 rather than 0, so a version that was never stored is distinguishable from
        // a stored 0.
        return getSettings().getInt("client_version", -1);
    }

    public static void setClientVersion(int clientVersion) {
        getSettings().setInt("client_version", clientVersion);
    }

    public static void setCreateShort(boolean have) {
        getSettings().setBoolean("create_short", have);
    }

    public static boolean isCreateShort() {
        return getSettings().getBoolean("create_short", false);
    }

    //开屏页广告
    public static String getStartPageAdInfo() {
        return getSettings().getString("start_page_ad_info", "");
    }

    /**
     * Ad info and splash info are separate keys, each defaulting to an empty string.
     */
    public static void setStartPageAdInfo(String splashinfo) {
        getSettings().setString("start_page_ad_info", splashinfo);
    }

    //启动页信息
    public static String getSplashInfo() {
        return getSettings().getString("splash_info", "");
    }

    public static void setSplashInfo(String splashinfo) {
        getSettings().setString("splash_info", splashinfo);
    }

    //语音房是否显示离开邀请提示
    public static boolean isShowChatRoomLeftInviteTip() {
        return getSettings().getBoolean("show_chat_room_left_invite_tip", true);
    }

    public static void setShowChatRoomLeftInviteTip(boolean isShow) {
        getSettings().setBoolean("show_chat_room_left_invite_tip", isShow);
    }

    //是否在注册中
    public static boolean isInRegister() {
        return getSettings().getBoolean("in_register", false);
    }

    public static void setInRegister(boolean isInRegistering) {
        getSettings().setBoolean("in_register", isInRegistering);
    }

    //是否在开发环境测试心跳错误代码上报
    public static boolean isSendHeartbeatErrReportTest() {
        // All three heartbeat error-report flags default to true when unset.
        return getSettings().getBoolean("send_heartbeat_err_report_test", true);
    }

    public static void setSendHeartbeatErrReportTest(boolean sendHeartbeatErrReportTest) {
        getSettings().setBoolean("send_heartbeat_err_report_test", sendHeartbeatErrReportTest);
    }

    //是否正式环境测试心跳错误代码上报
    public static boolean isSendHeartbeatErrReportNormal() {
        return getSettings().getBoolean("send_heartbeat_err_report_normal", true);
    }

    public static void setSendHeartbeatErrReportNormal(boolean sendHeartbeatErrReportNormal) {
        getSettings().setBoolean("send_heartbeat_err_report_normal", sendHeartbeatErrReportNormal);
    }
    //是否需要发送心跳上报

    public static boolean isSendHeartbeatErrReport() {
        return getSettings().getBoolean("send_heartbeat_err_report", true);
    }

    public static void setSendHeartbeatErrReport(boolean sendHeartbeatErrReport) {
        getSettings().setBoolean("send_heartbeat_err_report", sendHeartbeatErrReport);
    }

    //MiPush订阅状态
    public static boolean isMipushSubscribed(int userId) {
        // The key embeds the user ID, so user 42 reads "mipush_subscribe_42"; each user has a
        // separate flag that defaults to false.
        return getSettings().getBoolean("mipush_subscribe_" + userId, false);
    }

    public static void setMipushSubscribed(int userId) {
        // Only ever writes true; no method in this class clears the flag.
        getSettings().setBoolean("mipush_subscribe_" + userId, true);
    }

    //app崩溃日志信息
    public static void setLastCrashTime(long time) {
        getSettings().setLong("last_crash_time", time);
    }

    public static long getLastCrashTime() {
        return getSettings().getLong("last_crash_time", 0);
    }

    public static void setAppCrashWasHappened(boolean crashed) {
        // The key is spelled "app_crash_was_happend" here and in the getter, and changing either
        // spelling would orphan stored values.
        getSettings().setBoolean("app_crash_was_happend", crashed);
    }

    public static boolean isAppCrashWasHappened() {
        return getSettings().getBoolean("app_crash_was_happend", false);
    }

    public static void setNewVersionDlgState(boolean state) {
        getSettings().setBoolean("new_version_dlg_state", state);
    }

    public static void setLimitVersion(int limitVersion) {
        getSettings().setInt("limit_version", limitVersion);
    }

    public static void setNewVersionName(String newVersion) {
        getSettings().setString("new_version_name", newVersion);
    }

    public static void setFeature(String feature) {
        getSettings().setString("feature", feature);
    }

    public static void setNewVersionCode(int newVersionCode) {
        getSettings().setInt("new_version_code", newVersionCode);
    }

    /**
     * new_version_code is the only field in this update group with a getter; it returns 0 when
     * unset.
     */
    public static int getNewVersionCode() {
        return getSettings().getInt("new_version_code", 0);
    }

    public static void setApkSize(long newSize) {
        getSettings().setLong("apk_size", newSize);
    }

    public static void setMd5(String md5) {
        getSettings().setString("md5", md5);
    }

    public static String getLastLoginName() {
        return getSettings().getString("last_login_name", "");
    }

    public static void setLastLoginName(String value) {
        getSettings().setString("last_login_name", value);
    }


    /**
     * 记录是否开启内存监控
     */
    public static void setEnableMemoryMonitor(boolean isMemond) {
        getSettings().setBoolean("is_enable_memory_monitor", isMemond);
    }

    public static boolean isEnableMemoryMonitor() {
        return getSettings().getBoolean("is_enable_memory_monitor", false);
    }

    /**
     * 标记为已上报APP启动日志
     */
    public static void markAppStartSent() {
        // Writes only true; nothing in this class resets is_app_start_sent.
        getSettings().setBoolean("is_app_start_sent", true);
    }

    /**
     * 查询是否已上报APP启动日志
     *
     * @return 是否已上报
     */
    public static boolean isAppStartSent() {
        return getSettings().getBoolean("is_app_start_sent", false);
    }

    /**
     * 最后一次登陆的ID
     */
    public static int getLastLoginId() {
        // Each read and write of the ID is logged at error level through AppLogger. The getter
        // returns 0 when no login ID is stored.
        int id = getSettings().getInt("last_login_id", 0);
        AppLogger.e("getLastLoginID id:" + id);
        return id;
    }

    public static void setLastLoginId(int id) {
        AppLogger.e("setLastLoginID id:" + id);
        getSettings().setInt("last_login_id", id);
    }

    // 基准消息序列ID
    public static int getBaseMessageSeqId() {
        // Returns 0 when no base sequence ID has been stored.
        return getSettings().getInt("base_message_seq_id", 0);
    }

    public static void setBaseMessageSeqId(int id) {
        getSettings().setInt("base_message_seq_id", id);
    }
    public static String getTabbarModuleInfo(){
        return getSettings().getString("tabbar_module_info","");
    }

    public static void setTabbarModuleInfo(String info){
        // Null or empty info is ignored, so the previous value survives and this method cannot
        // clear the key; the getter returns "" until something is stored.
        if(!TextUtils.isEmpty(info)){
            getSettings().setString("tabbar_module_info",info);
        }
    }

    public static void setStringByKey(String key,String value) {
        // Writes any key into the same store, so a caller can overwrite a value that the named
        // accessors above manage.
        getSettings().setString(key, value);
    }

    //标记可以查询喊TA
    public static boolean isCanQueryCountSayHello(int userId){
        // Per-user key like the MiPush flag: user 7 maps to "can_query_count_say_hello_7", default
        // false.
        return getSettings().getBoolean("can_query_count_say_hello_" + userId, false);
    }

    public static void setCanQueryCountSayHello(int userId,boolean isCan){
        getSettings().setBoolean("can_query_count_say_hello_" + userId, isCan);
    }

    /* Other names that the plug-in settings page uses for the settings above. */
    public static boolean isDanmakuEnabled() { return isDanmakuDisplay(); }
    /**
     * Passes straight through to the danmaku_display setting, so both names read and write one
     * value.
     */
    public static void setDanmakuEnabled(boolean enabled) { setDanmakuDisplay(enabled); }
    /**
     * Inverts the grid flag: setRoomListModeDisabled(true) stores false under
     * room_list_display_grid. With nothing stored, isRoomListModeDisabled returns false, because
     * grid defaults to true.
     */
    public static boolean isRoomListModeDisabled() { return !isRoomListDisplayGrid(); }
    public static void setRoomListModeDisabled(boolean disabled) { setRoomListDisplayGrid(!disabled); }
}
