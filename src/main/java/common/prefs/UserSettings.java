/*
 * Keeps per-account preferences, one-off guide flags, counters and last-seen values as key/value
 * pairs in a SettingsObject file that is chosen by the current master id. Stored values are read
 * and written only through getSettings. It opens the file named after MasterManager's id and opens
 * it again whenever that id changes or reload has dropped the cached handle, so calls made after
 * an account switch go to the new account's file with no extra step. Getters pass a default that
 * is returned while a key has never been written, and setters write straight through. Some keys
 * append a room, user or item id to hold one value per entity, and a block of alias methods
 * forwards to the main accessors.
 */
package common.prefs;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.Map;

/**
 * 账户相关的设置
 * 用户相关的设置项
 */
public class UserSettings  {

    /**
     * Cached handle for the active account's file. It is null until the first access and null
     * again after reload, and either case makes getSettings open a fresh one.
     */
    private static SettingsObject settings;
    /**
     * Master id the cached handle was opened for, compared on every access. Its initial 0 never
     * causes a wrong match, because settings starts null and the null check forces the first open.
     */
    private static int cachedMasterId;

    /**
     * Key names held in fields. Each matching getter and setter reads the same field at call time,
     * so the pair always uses one key.
     */
    private static String showVideoFirstAtGuideKey = "show_video_first_at_guide";
    private static String showLocationOpenDialogKey = "showLocationOpenDialog";
    private static String roomScreenRecordGuideShownKey = "roomScreenRecordGuideShown";

    /**
     * Opens a handle when none is cached or when the master id has changed since the last open.
     * Example: the cache holds the handle for id 42 and MasterManager now reports 43, so
     * "43_user_settings" is opened, cachedMasterId becomes 43 and the next call with 43 reuses
     * that handle. The id is fetched once per call, so the check and the file name always use the
     * same value.
     */
    private static SettingsObject getSettings() {
        int masterId = MasterManager.getMasterId();
        if (settings == null || cachedMasterId != masterId) {
            settings = new SettingsObject(AppUtils.getContext(), masterId + "_user_settings");
            cachedMasterId = masterId;
            // Logs only when a file is actually opened, not on cached hits.
            AppLogger.d("load setting file, userId:" + cachedMasterId);
        }
        return settings;
    }

    /**
     * Writes each stored entry of the current account as a "key: value" line, with the newline
     * placed before the entry. Example: one entry call_remind=false gives "\ncall_remind: false",
     * and an empty file gives "". String.valueOf prints a null value as "null" instead of
     * throwing.
     */
    public static String dumpAll() {
        StringBuilder sb = new StringBuilder();
        Map<String, ?> all = getSettings().getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            sb.append("\n").append(entry.getKey()).append(": ").append(String.valueOf(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Defaults to true, so the guide counts as due until false is stored.
     */
    public static boolean isShowSingleMatchVideoGuide() {
        return getSettings().getBoolean("is_show_single_match_video_guide", true);
    }

    public static void setShowSingleMatchVideoGuide(boolean show) {
        getSettings().setBoolean("is_show_single_match_video_guide", show);
    }

    /**
     * Both chat-more-guide flags default to false and are written as given. They use separate
     * keys, and nothing here keeps the two consistent.
     */
    public static void setAllowShowChatMoreGuide(boolean isAllow){
        getSettings().setBoolean("is_allow_show_chat_more_guide",isAllow);
    }

    public static boolean isAllowShowChatMoreGuide(){
        return getSettings().getBoolean("is_allow_show_chat_more_guide",false);
    }

    public static void setAlreadyShowChatMoreGuide(boolean isAllow){
        getSettings().setBoolean("is_already_show_chat_more_guide",isAllow);
    }

    public static boolean isAlreadyShowChatMoreGuide(){
        return getSettings().getBoolean("is_already_show_chat_more_guide",false);
    }

    /**
     * Call reminders are on until false is stored.
     */
    public static boolean isCallRemind() {
        return getSettings().getBoolean("call_remind", true);
    }

    public static void setCallRemind(boolean notify) {
        getSettings().setBoolean("call_remind", notify);
    }

    /**
     * Quiet mode is off by default. The aliases near the end (isCallQuietTimeEnabled,
     * isQuietModeEnabled, isTimeRangeEnabled) all read this same key.
     */
    public static boolean isCallQuietModeEnabled() {
        return getSettings().getBoolean("call_is_quietmode", false);
    }

    public static void setCallQuietModeEnabled(boolean enabled) {
        getSettings().setBoolean("call_is_quietmode", enabled);
    }

    /**
     * The time string is stored as given, with no format check, so a reader gets back exactly what
     * was written.
     */
    public static void setQuietModeStartTime(String time) {
        getSettings().setString("quietmode_start_time", time);
    }

    public static void setQuietModeEndTime(String time) {
        getSettings().setString("quietmode_end_time", time);
    }

    /**
     * When unset, start "23:00" and end "08:00" describe a window where the start is later than
     * the end, meaning it crosses midnight. Code that compares these values has to allow for that.
     */
    public static String getQuietModeStartTime() {
        return getSettings().getString("quietmode_start_time", "23:00");
    }

    public static String getQuietModeEndTime() {
        return getSettings().getString("quietmode_end_time", "08:00");
    }

    /**
     * Message reminder and vibration both default to true and use independent keys.
     */
    public static boolean isMsgRemind() {
        return getSettings().getBoolean("msg_remind", true);
    }

    public static void setMsgRemind(boolean remind) {
        getSettings().setBoolean("msg_remind", remind);
    }

    public static boolean isMsgVibrate() {
        return getSettings().getBoolean("msg_vibrate", true);
    }

    public static void setMsgVibrate(boolean vibrate) {
        getSettings().setBoolean("msg_vibrate", vibrate);
    }

    /**
     * Friend and stranger apply flags both default to false.
     */
    public static boolean isFriendApply() {
        return getSettings().getBoolean("friend_apply", false);
    }

    public static boolean isStrangerApply() {
        return getSettings().getBoolean("stranger_apply", false);
    }

    public static void setStrangerApply(boolean apply) {
        getSettings().setBoolean("stranger_apply", apply);
    }

    public static void setFriendApply(boolean apply) {
        getSettings().setBoolean("friend_apply", apply);
    }

    /**
     * Takes no argument and always writes true, so the flag cannot be cleared through this method.
     */
    public static void setFirstVoiceIntroShown() {
        getSettings().setBoolean("first_voice_intro", true);
    }

    public static boolean isFirstVoiceIntroShown() {
        return getSettings().getBoolean("first_voice_intro", false);
    }

    /**
     * Returns null, not an empty string, while no number is stored, so callers must handle null.
     */
    public static String getPhoneNumber() {
        return getSettings().getString("phone_number", null);
    }

    public static void setPhoneNumber(String strPhoneNumber) {
        getSettings().setString("phone_number", strPhoneNumber);
    }

    /**
     * Only a writer exists here. The value is stored under its own key as given.
     */
    public static void setMessageTipShowForMemberApply(boolean show) {
        getSettings().setBoolean("message_tip_show_for_member_apply", show);
    }

    public static boolean isMusicRoomSendFlower() {
        return getSettings().getBoolean("music_room_send_flower", true);
    }

    public static void setMusicRoomSendFlower(boolean send) {
        getSettings().setBoolean("music_room_send_flower", send);
    }

    /**
     * Defaults to false, so a password is only requested after true has been stored.
     */
    public static void setNeedSetPwd(boolean need) {
        getSettings().setBoolean("need_set_pwd", need);
    }

    public static boolean isNeedSetPwd() {
        return getSettings().getBoolean("need_set_pwd", false);
    }

    /**
     * Display type defaults to 1, while the order types below default to 0.
     */
    public static int getRenlaliaDisplayType() {
        return getSettings().getInt("renlalia_display_type", 1);
    }

    public static void setRenlaliaDisplayType(int type) {
        getSettings().setInt("renlalia_display_type", type);
    }

    public static int getRenlaliaOrderType() {
        return getSettings().getInt("renlalia_order_type", 0);
    }

    public static void setRenlaliaOrderType(int type) {
        getSettings().setInt("renlalia_order_type", type);
    }

    public static int getOnlineRoomOrderType() {
        return getSettings().getInt("online_room_order_type", 0);
    }

    public static void setOnlineRoomOrderType(int type) {
        getSettings().setInt("online_room_order_type", type);
    }

    public static int getRankingRoomOrderType() {
        return getSettings().getInt("ranking_room_order_type", 0);
    }

    public static void setRankingRoomOrderType(int type) {
        getSettings().setInt("ranking_room_order_type", type);
    }

    /**
     * The topic list is kept as one opaque string. Its reader, getRoomFilterTopicTypeList, sits
     * near the end and returns "" when unset.
     */
    public static void setRoomFilterTopicTypeList(String typeList) {
        getSettings().setString("room_filter_topic_type_list", typeList);
    }

    /**
     * Returns 0 while no read time has been stored.
     */
    public static long getCallLogReadDt() {
        return getSettings().getLong("call_log_read_dt", 0);
    }

    public static void setCallLogReadDt(long dt) {
        getSettings().setLong("call_log_read_dt", dt);
    }

    public static void setMessageListReadDt(long dt) {
        getSettings().setLong("message_list_read_dt", dt);
    }

    /**
     * Stores the boolean as passed. With no stored value it returns true.
     */
    public static boolean isMasterGender() {
        return getSettings().getBoolean("master_gender", true);
    }

    public static void setMasterGender(boolean isBoy) {
        getSettings().setBoolean("master_gender", isBoy);
    }

    public static boolean isRandomMatchSingleSpeaker() {
        return getSettings().getBoolean("random_match_single_speaker", true);
    }

    public static void setRandomMatchSingleSpeaker(boolean isSingle) {
        getSettings().setBoolean("random_match_single_speaker", isSingle);
    }

    /**
     * Music play order defaults to 0.
     */
    public static int getChatRoomMusicPlayOrder() {
        return getSettings().getInt("chat_room_music_play_order", 0);
    }

    public static void setChatRoomMusicPlayOrder(int order) {
        getSettings().setInt("chat_room_music_play_order", order);
    }

    /**
     * The recently viewed ids are kept as one string and returned as "" when absent. Splitting and
     * joining the ids is left to callers.
     */
    public static String getChatRoomRecentlyView() {
        return getSettings().getString("chat_room_recently_view", "");
    }

    public static void setChatRoomRecentlyView(String viewCollectIds) {
        getSettings().setString("chat_room_recently_view", viewCollectIds);
    }

    /**
     * Returns -1 when absent, so "nothing played yet" can be told apart from a real id, provided
     * -1 is never stored as an id. getMusicCollectId forwards here.
     */
    public static int getChatRoomMusicLastPlayMusicCollectId() {
        return getSettings().getInt("chat_room_music_last_play_music_collect_id", -1);
    }

    /**
     * The member collect id has its own key, also defaulting to -1.
     */
    public static int getChatRoomMusicLastPlayMusicMemberCollectId() {
        return getSettings().getInt("chat_room_music_last_play_music_member_collect_id", -1);
    }

    public static void setChatRoomMusicLastPlayMusicMemberCollectId(int collectId) {
        getSettings().setInt("chat_room_music_last_play_music_member_collect_id", collectId);
    }

    /**
     * The last path defaults to "". getLastMusicPath and setLastMusicPath forward to this pair.
     */
    public static String getChatRoomMusicLastPlayMusicPath() {
        return getSettings().getString("chat_room_music_last_play_music_path", "");
    }

    public static void setChatRoomMusicLastPlayMusicPath(String musicPath) {
        getSettings().setString("chat_room_music_last_play_music_path", musicPath);
    }

    public static void setLabelFristEnterTag(boolean isFirst) {
        getSettings().setBoolean("label_frist_enter_tag", isFirst);
    }

    /**
     * The proximity sensor and LBS flags both default to true.
     */
    public static boolean isEnableProximitySensor() {
        return getSettings().getBoolean("enable_proximity_sensor", true);
    }

    public static void setEnableProximitySensor(boolean enable) {
        getSettings().setBoolean("enable_proximity_sensor", enable);
    }

    public static boolean isEnableLbs() {
        return getSettings().getBoolean("enable_lbs", true);
    }

    public static void setEnableLbs(boolean enable) {
        getSettings().setBoolean("enable_lbs", enable);
    }

    public static void setPrivacySetting(int setting) {
        getSettings().setInt("privacy_setting", setting);
    }

    /**
     * The access token and its expiry are separate keys of different types (string and long), so
     * updating one does not touch the other.
     */
    public static void setSinaWeiboAccessToken(String accessToken) {
        getSettings().setString("sina_weibo_access_token", accessToken);
    }

    public static void setSinaWeiboAccessTokenExpiresIn(long expiresIn) {
        getSettings().setLong("sina_weibo_access_token_expires_in", expiresIn);
    }

    /**
     * Token, expiry and open id each use their own key and are written independently.
     */
    public static void setQqAccessToken(String accessToken) {
        getSettings().setString("qq_access_token", accessToken);
    }

    public static void setQqAccessExpiresIn(long expiresIn) {
        getSettings().setLong("qq_access_expires_in", expiresIn);
    }

    public static void setQqOpenId(String openId) {
        getSettings().setString("qq_open_id", openId);
    }

    public static void setFavoriteMaxCount(int maxCount) {
        getSettings().setInt("favorite_max_count", maxCount);
    }

    /**
     * Returns "auto" when no flash mode has been chosen. Any string stored is returned unchanged.
     */
    public static String getCameraFlashMode() {
        return getSettings().getString("camera_flash_mode", "auto");
    }

    public static void setCameraFlashMode(String mode) {
        getSettings().setString("camera_flash_mode", mode);
    }

    public static void setRandomMatchAvatar(int match) {
        getSettings().setInt("random_match_avatar", match);
    }

    /**
     * Emoji usage is kept as one string, "" when absent. Its format belongs to the callers.
     */
    public static String getEmojiUsedInfo() {
        return getSettings().getString("emoji_used_info", "");
    }

    public static void setEmojiUsedInfo(String info) {
        getSettings().setString("emoji_used_info", info);
    }

    /**
     * The key is spelled "voice_paly_mode". Changing the string would leave existing values
     * unread, and the getter would fall back to 0.
     */
    public static int getVoicePlayMode() {
        return getSettings().getInt("voice_paly_mode", 0);
    }

    /**
     * Sends a message carrying the new mode first and then stores it. Both setVoicePlayMode and
     * the setVoiceMode alias go through this path, so both send the message.
     */
    public static void setVoicePlayMode(int mode){
        MessageProxy.sendMessage(40070015, mode);
        getSettings().setInt("voice_paly_mode", mode);
    }

    /**
     * Defaults to true. The only writer here, clearOpenedTimeLimitSpeakMode, stores false.
     */
    public static boolean isOpenedTimeLimitSpeakMode() {
        return getSettings().getBoolean("opened_time_limit_speak_mode", true);
    }

    public static void clearOpenedTimeLimitSpeakMode() {
        getSettings().setBoolean("opened_time_limit_speak_mode", false);
    }

    /**
     * Only a writer exists here. The long is stored under "Last_SignIn_date".
     */
    public static void setLastSignInDate(long date) {
        getSettings().setLong("Last_SignIn_date", date);
    }

    /**
     * The invite URL defaults to "" when never stored.
     */
    public static String getInviteFriendUrl() {
        return getSettings().getString("invite_friend_url","");
    }

    public static void setInviteFriendUrl(String url) {
        getSettings().setString("invite_friend_url",url);
    }

    /**
     * The urgent-message time reads back as 0 when never stored.
     */
    public static void setUrgentMessageTime(long time) {
        getSettings().setLong("UrgentMessage_Time", time);
    }

    public static long getUrgentMessageTime() {
        return getSettings().getLong("UrgentMessage_Time", 0);
    }

    /**
     * Parameters come in the order (rank, userId). The user id is appended to the key with no
     * separator, so userId 7 writes "profile_accompany_rank_yesterday7". An id with no stored
     * value reads back as 0.
     */
    public static void setProfileAccompanyRankYesterday(int rank, int userId) {
        getSettings().setInt("profile_accompany_rank_yesterday" + userId, rank);
    }

    public static int getProfileAccompanyRankYesterday(int userId) {
        return getSettings().getInt("profile_accompany_rank_yesterday" + userId, 0);
    }

    /**
     * Today's rank follows the same scheme under the "profile_accompany_rank_today" prefix, so it
     * stays separate from yesterday's value for the same user.
     */
    public static void setProfileAccompanyRankToday(int rank, int userId) {
        getSettings().setInt("profile_accompany_rank_today" + userId, rank);
    }

    public static int getProfileAccompanyRankToday(int userId) {
        return getSettings().getInt("profile_accompany_rank_today" + userId, 0);
    }

    /**
     * The first-time flag defaults to true. The old-data flag below defaults to false.
     */
    public static boolean isProfileAccompanyFirst() {
        return getSettings().getBoolean("profile_accompany_first", true);
    }

    public static void setProfileAccompanyFirst(boolean isFirst) {
        getSettings().setBoolean("profile_accompany_first", isFirst);
    }

    public static boolean hasProfileAccompanyOldData() {
        return getSettings().getBoolean("profile_accompany_has_old_data", false);
    }

    public static void setProfileAccompanyHasOldData(boolean hasData) {
        getSettings().setBoolean("profile_accompany_has_old_data", hasData);
    }

    /**
     * 是否显示发布动态直播先锋指引
     *
     * @return true是，false否
     */
    public static boolean isShowVideoFirstAtGuide() {
        // Defaults to true when the key held in showVideoFirstAtGuideKey has never been written.
        return getSettings().getBoolean(showVideoFirstAtGuideKey, true);
    }

    /**
     * 设置是否显示发布动态直播先锋指引
     */
    public static void setShowVideoFirstAtGuide(boolean showGuide) {
        getSettings().setBoolean(showVideoFirstAtGuideKey, showGuide);
    }

    /**
     * An int rather than a boolean, so the -1 default can mean "no value stored" as distinct from
     * any value a caller writes.
     */
    public static void setHasPassword(int hasPassword) {
        getSettings().setInt("has_password", hasPassword);
    }

    public static int getHasPassword() {
        return getSettings().getInt("has_password", -1);
    }

    /**
     * Uses the same -1 convention for "not yet stored" as getHasPassword.
     */
    public static int getHasFirstBuy() {
        return getSettings().getInt("has_first_buy", -1);
    }

    public static void setHasFirstBuy(int hasFirstBuy) {
        getSettings().setInt("has_first_buy", hasFirstBuy);
    }

    /**
     * Defaults to true.
     */
    public static boolean isShowWithuAtGuide() {
        return getSettings().getBoolean("show_withu_at_guide", true);
    }

    public static void setShowWithuAtGuide(boolean showGuide) {
        getSettings().setBoolean("show_withu_at_guide", showGuide);
    }

    /**
     * Each red-dot flag has its own key. The readers shown here default to true, so a dot shows
     * until false is stored.
     */
    public static boolean isShowRedDotRoomTool() {
        return getSettings().getBoolean("show_red_dot_room_tool", true);
    }

    public static void setShowRedDotRoomTool(boolean show) {
        getSettings().setBoolean("show_red_dot_room_tool", show);
    }

    /**
     * Also reached through the setShowNewTagVideoInTools alias.
     */
    public static void setShowRedDotLiveVideoInTools(boolean show) {
        getSettings().setBoolean("show_red_dot_live_video_in_tools", show);
    }

    public static boolean isShowRedDotShareScreenInTools() {
        return getSettings().getBoolean("show_red_dot_share_screen_in_tools", true);
    }

    public static void setShowRedDotShareScreenInTools(boolean show) {
        getSettings().setBoolean("show_red_dot_share_screen_in_tools", show);
    }

    public static void setShowRedDotLiveVideoInMenu(boolean show) {
        getSettings().setBoolean("show_red_dot_live_video_in_menu", show);
    }

    /**
     * The warning shows until false is stored.
     */
    public static boolean isShowWarningWhileOpenLiveVideoNotInWifi() {
        return getSettings().getBoolean("show_warning_while_open_live_video_not_in_wifi", true);
    }

    public static void setShowWarningWhileOpenLiveVideoNotInWifi(boolean show) {
        getSettings().setBoolean("show_warning_while_open_live_video_not_in_wifi", show);
    }

    /**
     * The value lives under "show_red_dot_on_chat_hall". Renaming that string would reset every
     * account to the default, true.
     */
    public static boolean isShowRedDotOnZalviRa() {
        return getSettings().getBoolean("show_red_dot_on_chat_hall", true);
    }

    public static void setShowRedDotOnZalviRa(boolean show) {
        getSettings().setBoolean("show_red_dot_on_chat_hall", show);
    }

    /**
     * Defaults to false.
     */
    public static void setDidNotInviteTasks(boolean didNot) {
        getSettings().setBoolean("did_not_invite_tasks",didNot);
    }

    public static boolean isDidNotInviteTasks() {
        return getSettings().getBoolean("did_not_invite_tasks",false);
    }

    /**
     * Both counters default to 0 and are overwritten as given, with no increment logic here.
     */
    public static int getPersonalMomentNum() {
        return getSettings().getInt("personal_moment_num",0);
    }

    public static void setPersonalMomentNum(int num){
        getSettings().setInt("personal_moment_num",num);
    }

    public static int getVisitorNum() {
        return getSettings().getInt("visitor_num",0);
    }

    public static void setVisitorNum(int num){
        getSettings().setInt("visitor_num",num);
    }

    /**
     * The protocol tip shows until false is stored.
     */
    public static boolean isOfficialUserProtocolTips() {
        return getSettings().getBoolean("torvedor_official_user_protocol_tips", true);
    }

    public static void setOfficialUserProtocolTips(boolean show) {
        getSettings().setBoolean("torvedor_official_user_protocol_tips", show);
    }


    /**
     * The solo prompt shows until false is stored.
     */
    public static boolean isShowPromptWhenFirstStartSolo() {
        return getSettings().getBoolean("show_prompt_when_first_start_solo", true);
    }

    public static void setShowPromptWhenFirstStartSolo(boolean show) {
        getSettings().setBoolean("show_prompt_when_first_start_solo", show);
    }

    /**
     * The caller's value becomes the default. Example: getLastGenerateSmsId(5) on an account with
     * nothing stored returns 5, and after setLastGenerateSmsId(8) it returns 8 whatever is passed.
     */
    public static int getLastGenerateSmsId(int currentRes) {
        return getSettings().getInt("last_generate_sms_id",currentRes);
    }

    public static void setLastGenerateSmsId(int smsId){
        getSettings().setInt("last_generate_sms_id", smsId);
    }

    /**
     * 设置当前气泡id
     */
    public final static void setCurrentBubbleId(int id) {
        // The bubble id is stored as given.
        getSettings().setInt("current_bubble_id",id);
    }

    /**
     * 获取当前气泡id
     */
    public final static int getCurrentBubbleId() {
        // Returns 1 while no bubble has been chosen.
        return getSettings().getInt("current_bubble_id", 1);
    }

    public static void setShowClearTrackTips(boolean show) {
        getSettings().setBoolean("show_clear_track_tips", show);
    }

    /**
     * Defaults to true.
     */
    public static boolean isShowClearTrackTips() {
        return getSettings().getBoolean("show_clear_track_tips", true);
    }

    /**
     * Returns 0 when no visitor time is stored.
     */
    public static long getLastVisitorDt() {
        return getSettings().getLong("last_visitor_dt", 0);
    }

    public static void setLastVisitorDt(long dt) {
        getSettings().setLong("last_visitor_dt", dt);
    }


    /**
     * Defaults to false, so no sound is played until true is stored.
     */
    public static boolean isPlaySoundWhenEnterMatchGame() {
        return getSettings().getBoolean("is_play_sound_when_enter_match_game", false);
    }

    public static void setPlaySoundWhenEnterMatchGame(boolean playSound) {
        getSettings().setBoolean("is_play_sound_when_enter_match_game", playSound);
    }

    /**
     * The audio-mix tip shows until false is stored.
     */
    public static boolean isShowTipsWhileOpenAudioMix() {
        return getSettings().getBoolean("show_tips_while_open_audio_mix", true);
    }

    public static void setShowTipsWhileOpenAudioMix(boolean show) {
        getSettings().setBoolean("show_tips_while_open_audio_mix", show);
    }

    /**
     * Returns 0 while nothing is stored. The value is written as given, so storing a smaller id
     * replaces a larger one.
     */
    public static void setMaxRecvMsgId(long msgId){
        getSettings().setLong("max_recv_msg_id",msgId);
    }

    public static long getMaxRecvMsgId(){
        return getSettings().getLong("max_recv_msg_id",0);
    }

    /**
     * The key contains a capital A ("is_open_Audio_mix"). The getter and setter must keep the
     * identical string.
     */
    public static void setOpenAudioMix(boolean isOpen) {
        getSettings().setBoolean("is_open_Audio_mix", isOpen);
    }

    public static boolean isOpenAudioMix() {
        return getSettings().getBoolean("is_open_Audio_mix", false);
    }

    /**
     * Defaults to false.
     */
    public static void setOpenChatRoomOnPeopleEnter(boolean isOpenOrDisToast){
        getSettings().setBoolean("open_chat_room_on_people_enter",isOpenOrDisToast);
    }

    public static boolean isOpenChatRoomOnPeopleEnter(){
        return getSettings().getBoolean("open_chat_room_on_people_enter",false);
    }

    /**
     * Defaults to false.
     */
    public static boolean isRoomOwnerThumbUpFlowerTips() {
        return getSettings().getBoolean("room_owner_thumb_up_flower_tips", false);
    }

    public static void setRoomOwnerThumbUpFlowerTips(boolean roomOwnerThumbUpFlowerTips) {
        getSettings().setBoolean("room_owner_thumb_up_flower_tips", roomOwnerThumbUpFlowerTips);
    }

    /**
     * The video and GIF autoplay modes are separate ints, both defaulting to 0.
     */
    public static void setMomentVideoAutoPlay(int mode) {
        getSettings().setInt("moment_video_auto_play",mode);
    }

    public static int getMomentVideoAutoPlay() {
        return getSettings().getInt("moment_video_auto_play",0);
    }

    public static void setMomentGifAutoPlay(int mode) {
        getSettings().setInt("moment_gif_auto_play",mode);
    }


    public static int getMomentGifAutoPlay() {
        return getSettings().getInt("moment_gif_auto_play",0);
    }

    /**
     * Both thumb-up flags default to true and use independent keys.
     */
    public static void setFirstThumbUpFlower(boolean isFirstThumbUpFlower){
        getSettings().setBoolean("is_first_thumb_up_flower",isFirstThumbUpFlower);
    }

    public static boolean isFirstThumbUpFlower(){
        return getSettings().getBoolean("is_first_thumb_up_flower",true);
    }

    public static void setFirstRoomMemberThumbUpFlower(boolean isFirstRoomMemberThumbUpFlower){
        getSettings().setBoolean("is_first_room_member_thumb_up_flower",isFirstRoomMemberThumbUpFlower);
    }

    public static boolean isFirstRoomMemberThumbUpFlower(){
        return getSettings().getBoolean("is_first_room_member_thumb_up_flower",true);
    }

    /**
     * The setter's first parameter and the getter's single parameter build the same key. Writing
     * (3, 9) stores 9 under "new_label_token_3", and getNewLabelToken(3) returns it. Other ids
     * read back as 0.
     */
    public static void setNewLabelToken(int masterId,int newLabelToken){
        String key = "new_label_token_"+masterId;
        getSettings().setInt(key,newLabelToken);
    }

    public static int getNewLabelToken(int userId){
        String key = "new_label_token_"+userId;
        return getSettings().getInt(key,0);
    }

    /**
     * Returns a constant and touches no storage.
     */
    public static String getZero() {
        return "0";
    }

    /**
     * Defaults to true.
     */
    public static boolean isWerewolfFirstDanmaku() {
        return getSettings().getBoolean("werewolf_first_danmaku", true);
    }

    public static void setWerewolfFirstDanmaku(boolean isFirst) {
        getSettings().setBoolean("werewolf_first_danmaku", isFirst);
    }

    /**
     * Defaults to false.
     */
    public static boolean isWerewolfCanPlay12() {
        return getSettings().getBoolean("werewolf_can_play_12", false);
    }

    public static void setWerewolfCanPlay12(boolean canPlay12) {
        getSettings().setBoolean("werewolf_can_play_12", canPlay12);
    }

    /**
     * The point and time limits are strings returned as "" when absent. Parsing them is left to
     * callers.
     */
    public static String getWerewolfPointLimit() {
        return getSettings().getString("werewolf_point_limit", "");
    }

    public static void setWerewolfPointLimit(String pointLimit) {
        getSettings().setString("werewolf_point_limit", pointLimit);
    }

    /**
     * Only a writer exists here, under "werewolf_time_lock".
     */
    public static void setWerewolfTimeLock(boolean canUse) {
        getSettings().setBoolean("werewolf_time_lock", canUse);
    }

    public static String getWerewolfTimeLimit() {
        return getSettings().getString("werewolf_time_limit", "");
    }

    public static void setWerewolfTimeLimit(String timeLimit) {
        getSettings().setString("werewolf_time_limit", timeLimit);
    }

    /**
     * These methods use keys with the "draw_guess_" prefix. Renaming the strings would drop stored
     * values.
     */
    public static boolean isValbeVoHandsFree() {
        return getSettings().getBoolean("draw_guess_hands_free", true);
    }

    public static void setValbeVoHandsFree(boolean handsFree) {
        getSettings().setBoolean("draw_guess_hands_free", handsFree);
    }

    /**
     * The mic-mute value has only a writer here.
     */
    public static void setValbeVoMicMute(boolean micMute) {
        getSettings().setBoolean("draw_guess_mic_mute", micMute);
    }

    /**
     * Defaults to true.
     */
    public static boolean isValbeVoFirstThrowToy() {
        return getSettings().getBoolean("draw_guess_first_throw_toy", true);
    }

    public static void setValbeVoFirstThrowToy(boolean firstThrowToy) {
        getSettings().setBoolean("draw_guess_first_throw_toy", firstThrowToy);
    }

    /**
     * Only a writer exists here for "room_list_first_guide". That key is distinct from
     * "is_first_show_room_list_guide" used further down.
     */
    public static void setRoomListFirstGuide(boolean roomListFirstGuide) {
        getSettings().setBoolean("room_list_first_guide", roomListFirstGuide);
    }


    /**
     * The event count is overwritten as given and reads back as 0 when never written.
     */
    public static void setAnalyticsEventCount(int count) {
        getSettings().setInt("analytics_event_count", count);
    }

    public static int getAnalyticsEventCount() {
        return getSettings().getInt("analytics_event_count", 0);
    }

    /**
     * Stores the argument as given. The getter returns true until a value has been stored.
     */
    public static void setNotUpdateMessageSeqIdV800(boolean isFirstUpdateMessageSeqIdV800) {
        getSettings().setBoolean("not_update_message_seq_id_v800", isFirstUpdateMessageSeqIdV800);
    }

    public static boolean isNotUpdateMessageSeqIdV800() {
        return getSettings().getBoolean("not_update_message_seq_id_v800", true);
    }

    /**
     * Builds a per-id key such as "visited_ornament_12" and only ever stores true.
     */
    public static void markVisitedOrnament(int id){
        getSettings().setBoolean("visited_ornament_"+id,true);
    }

    /**
     * Bubble marks use the prefix "visited_bubble_". isVisitedBubble returns false for any id
     * never marked.
     */
    public static void markVisitedBubble(int id){
        getSettings().setBoolean("visited_bubble_"+id,true);
    }

    public static boolean isVisitedBubble(int id) {
        return getSettings().getBoolean("visited_bubble_"+id,false);
    }

    /**
     * The int "single_match_select_sex" and the boolean "single_match_is_boy" are separate keys
     * that are not kept in sync here. The int reads back as 0 when unset.
     */
    public static void setSingleMatchSelectSex(int selectSex) {
        getSettings().setInt("single_match_select_sex", selectSex);
    }

    public static void setSingleMatchIsBoy(boolean isChoseBoy) {
        getSettings().setBoolean("single_match_is_boy", isChoseBoy);
    }

    public static int getSingleMatchSelectSex() {
        return getSettings().getInt("single_match_select_sex", 0);
    }

    /**
     * Defaults to 0.
     */
    public static void setCircleMsgLastSelected(int lastSelected) {
        getSettings().setInt("circle_msg_last_selected", lastSelected);
    }

    public static int getCircleMsgLastSelected() {
        return getSettings().getInt("circle_msg_last_selected",0);
    }

    /**
     * Beauty level defaults to 2 when never set.
     */
    public static void setVideoBeautyLevel(int videoBeautyLevel) {
        getSettings().setInt("video_beauty_level", videoBeautyLevel);
    }

    public static int getVideoBeautyLevel() {
        return getSettings().getInt("video_beauty_level",2);
    }

    /**
     * Defaults to true.
     */
    public static boolean isShowVideoStickersBubbleView() {
        return getSettings().getBoolean("is_show_video_stickers_bubble_view", true);
    }

    public static void setShowVideoStickersBubbleView(boolean isShow) {
        getSettings().setBoolean("is_show_video_stickers_bubble_view", isShow);
    }

    /**
     * Returns true until false is stored. shouldShowRoomListGuide forwards here.
     */
    public static boolean isFirstShowRoomListGuide() {
        return getSettings().getBoolean("is_first_show_room_list_guide", true);
    }

    public static void setFirstShowRoomListGuide(boolean show) {
        getSettings().setBoolean("is_first_show_room_list_guide", show);
    }

    /**
     * Unlike most first-time flags in this class, this one defaults to false.
     */
    public static void setFirstSeeProfile(boolean isFirst){
        getSettings().setBoolean("is_first_see_profile", isFirst);
    }

    public static boolean isFirstSeeProfile(){
        return getSettings().getBoolean("is_first_see_profile", false);
    }

    /**
     * Stored as an int count of shows rather than a flag. It defaults to 0.
     */
    public static int getMatchGameMuteTips() {
        return getSettings().getInt("match_game_mute_tips",0);
    }

    public static void setMatchGameMuteTips(int showTimes) {
        getSettings().setInt("match_game_mute_tips", showTimes);
    }

    /**
     * The unread flag defaults to false.
     */
    public static void setPetHaveUnreadMessage(boolean isHaveUnreadMessage) {
        getSettings().setBoolean("pet_have_unread_message", isHaveUnreadMessage);
    }

    public static boolean isPetHaveUnreadMessage() {
        return getSettings().getBoolean("pet_have_unread_message",false);
    }

    /**
     * The combined user and pet info is stored as one raw string and returned as "" when absent.
     */
    public static void setPetBackNotifyInfo(String userIdAndPetInfo) {
        getSettings().setString("pet_back_notify_info", userIdAndPetInfo);
    }

    public static String getPetBackNotifyInfo() {
        return getSettings().getString("pet_back_notify_info","");
    }

    /**
     * The feed hint for one's own pet and for others' pets use separate keys, both defaulting to
     * true.
     */
    public static void setPetFirstFeedHint(boolean isFirst) {
        getSettings().setBoolean("pet_first_feed_hint", isFirst);
    }

    public static boolean isPetFirstFeedHint() {
        return getSettings().getBoolean("pet_first_feed_hint", true);
    }

    public static void setPetFirstFeedHintOthers(boolean isFirst) {
        getSettings().setBoolean("pet_first_feed_hint_others", isFirst);
    }

    public static boolean isPetFirstFeedHintOthers() {
        return getSettings().getBoolean("pet_first_feed_hint_others", true);
    }


    /**
     * Defaults to true. The key comes from showLocationOpenDialogKey.
     */
    public static boolean isShowLocationOpenDialog() {
        return getSettings().getBoolean(showLocationOpenDialogKey, true);
    }


    public static void setShowLocationOpenDialog( boolean isShow) {
        getSettings().setBoolean(showLocationOpenDialogKey, isShow);

    }


    /**
     * Defaults to false. The key comes from roomScreenRecordGuideShownKey.
     */
    public static boolean isRoomScreenRecordGuideShown() {
        return getSettings().getBoolean(roomScreenRecordGuideShownKey, false);
    }


    public static void setRoomScreenRecordGuideShown(boolean show) {
        getSettings().setBoolean(roomScreenRecordGuideShownKey, show);
    }

    /**
     * Both recommend states default to true and use independent keys.
     */
    public static boolean isMessageRecommendRoomState() {
        return getSettings().getBoolean("message_recommend_room_state", true);
    }

    public static void setMessageRecommendRoomState(boolean isRoomRecommend) {
        getSettings().setBoolean("message_recommend_room_state", isRoomRecommend);
    }

    public static boolean isMessageRecommendMomentState() {
        return getSettings().getBoolean("message_recommend_moment_state", true);
    }

    public static void setMessageRecommendMomentState(boolean isMomentRecommend) {
        getSettings().setBoolean("message_recommend_moment_state", isMomentRecommend);
    }


    /**
     * The custom tag is stored as one string, "" when absent.
     */
    public static void setRoomCustomTag(String roomTag) {
        getSettings().setString("room_custom_tag", roomTag);
    }


    public static String getRoomCustomTag() {
        return getSettings().getString("room_custom_tag", "");
    }


    /**
     * The click count defaults to 0.
     */
    public static void setAccompanyShowClickHeartCount(int count) {
        getSettings().setInt("accompany_show_click_heart_count", count);
    }


    public static int getAccompanyShowClickHeartCount() {
        return getSettings().getInt("accompany_show_click_heart_count", 0);
    }


    /**
     * The movie tip dialog shows until false is stored.
     */
    public static boolean isShowTipsDialogWhilePlayMovie() {
        return getSettings().getBoolean("show_tips_dialog_while_play_movie", true);
    }


    public static void setShowTipsDialogWhilePlayMovie(boolean showTipsDialog) {
        getSettings().setBoolean("show_tips_dialog_while_play_movie", showTipsDialog);
    }


    /**
     * Defaults to true, so a stored false is needed to report the cache as already handled.
     */
    public static void setClearGiftCache(boolean isClearGiftCache) {
        getSettings().setBoolean("clear_gift_cache", isClearGiftCache);
    }


    public static boolean isClearGiftCache() {
        return getSettings().getBoolean("clear_gift_cache", true);
    }

    /**
     * Returns 0 while no value has been stored.
     */
    public static long getUpdateMemberShipFlag(){
        return getSettings().getLong("update_member_ship_flag" , 0);
    }

    public static void setUpdateMemberShipFlag(long dt){
        getSettings().setLong("update_member_ship_flag", dt);
    }


    /**
     * Returns null while unset, so callers can tell "never set" apart from an empty tag. The
     * master id is appended to the key, for example "update_chat_scene_state_flag_id5".
     */
    public static String getUpdateChatSceneStateFlag(int masterId){
        return getSettings().getString("update_chat_scene_state_flag_id" + masterId,null);
    }

    public static void setUpdateChatSceneStateFlag(int masterId,String tag){
        getSettings().setString("update_chat_scene_state_flag_id" + masterId,tag);
    }


    /**
     * The master id is part of the key even though the file is already chosen per master, so the
     * id passed in, not only the active account, selects the value.
     */
    public static boolean isCpSetDialogShown(int masterId) {
        return getSettings().getBoolean("is_cp_set_dialog_show_id" + masterId, false);
    }


    public static void setCpSetDialogShown(int masterId, boolean isCpSetDialogShown) {
        getSettings().setBoolean("is_cp_set_dialog_show_id" + masterId, isCpSetDialogShown);
    }


    public static boolean canShowRedDot() {
        return getSettings().getBoolean("can_show_red_dot", true);
    }


    public static void setCanShowRedDot(boolean canShowRedDot) {
        getSettings().setBoolean("can_show_red_dot", canShowRedDot);
    }

    /**
     * Defaults to false. isSceneWelcomeShown and setSceneWelcomeShown forward to this pair.
     */
    public static boolean hasShownChatSceneWelcome() {
        return getSettings().getBoolean("have_show_chat_scene_welcome", false);
    }

    public static void setHaveShownChatSceneWelcome(boolean angShownChatSceneWelcome) {
        getSettings().setBoolean("have_show_chat_scene_welcome", angShownChatSceneWelcome);
    }

    /**
     * One announcement id per room. Room 100 maps to "group_chat_announcement_id100" and reads ""
     * until set.
     */
    public static String getGroupChatAnnouncementId(int roomId) {
        return getSettings().getString("group_chat_announcement_id" + roomId, "");
    }

    public static void setGroupChatAnnouncementId(int roomId, String announcementId) {
        getSettings().setString("group_chat_announcement_id" + roomId, announcementId);
    }

    /**
     * One gift type per room type, for example "send_gift_type2", defaulting to 0.
     */
    public static int getSendGiftType(int roomType) {
        return getSettings().getInt("send_gift_type" + roomType, 0);
    }

    public static void setSendGiftType(int roomType, int defaultGiftType) {
        getSettings().setInt("send_gift_type" + roomType, defaultGiftType);
    }

    /**
     * Raw key access. Passing a key used by a named accessor above reads or overwrites that same
     * setting. getBoolean and putBoolean near the end do the same.
     */
    public static void setBooleanByKey(String key, boolean value) {
        getSettings().setBoolean(key, value);
    }

    /**
     * The second parameter is the default returned when the key is absent, not a value to store.
     */
    public static boolean getBooleanByKey(String key, boolean value) {
        return getSettings().getBoolean(key, value);
    }

    /**
     * Per-id privacy flag, defaulting to false.
     */
    public static boolean isDynamicSetPrivacyFlag(int id) {
        return getSettings().getBoolean("dynamic_set_privacy_flag_id" + id, false);
    }

    public static void setDynamicSetPrivacyFlag(int id, boolean flag) {
        getSettings().setBoolean("dynamic_set_privacy_flag_id" + id, flag);
    }

    /**
     * Both ids go into the key. id 5 and userId 9 give
     * "chat_scene_music_state_flag_masterId5_userId9". The default is true, so music counts as on
     * until false is stored.
     */
    public static boolean isChatSceneMusicStateFlag(int id, int userId) {
        return getSettings().getBoolean("chat_scene_music_state_flag_masterId" + id + "_userId" + userId, true);
    }

    public static void setChatSceneMusicStateFlag(int id, int userId, boolean flag) {
        getSettings().setBoolean("chat_scene_music_state_flag_masterId" + id + "_userId" + userId, flag);
    }

    /**
     * The key takes the master id from MasterManager at call time. It therefore refers to the same
     * account as the file getSettings picks in that call.
     */
    public static boolean isChatSceneMusicHave(int userId){
        return getSettings().getBoolean("chat_scene_music_have_masterId" + MasterManager.getMasterId() + "_userId" + userId, false);
    }
    /**
     * Writes under the same per-master, per-user key that isChatSceneMusicHave reads.
     */
    public static void setChatSceneMusicHave(int userId, boolean have){
        getSettings().setBoolean("chat_scene_music_have_masterId" + MasterManager.getMasterId() + "_userId" + userId, have);
    }

    /* Other names that the callers use for the settings above. */
    public static String getQuietStartTime() { return getQuietModeStartTime(); }
    /**
     * One-line aliases that add no logic. Each one reads or writes exactly the key of the method
     * it calls.
     */
    public static String getQuietEndTime() { return getQuietModeEndTime(); }
    public static void setQuietStartTime(String time) { setQuietModeStartTime(time); }
    public static void setQuietEndTime(String time) { setQuietModeEndTime(time); }
    /**
     * These three boolean readers all return the "call_is_quietmode" value, so they can never
     * disagree.
     */
    public static boolean isCallQuietTimeEnabled() { return isCallQuietModeEnabled(); }
    public static void setCallQuietTimeEnabled(boolean enabled) { setCallQuietModeEnabled(enabled); }
    public static boolean isQuietModeEnabled() { return isCallQuietModeEnabled(); }
    public static String getTimeRangeStart() { return getQuietModeStartTime(); }
    public static String getTimeRangeEnd() { return getQuietModeEndTime(); }
    public static boolean isTimeRangeEnabled() { return isCallQuietModeEnabled(); }
    public static String getLastMusicPath() { return getChatRoomMusicLastPlayMusicPath(); }
    public static void setLastMusicPath(String path) { setChatRoomMusicLastPlayMusicPath(path); }
    /**
     * Returns -1 when nothing has been played, following getChatRoomMusicLastPlayMusicCollectId.
     */
    public static int getMusicCollectId() { return getChatRoomMusicLastPlayMusicCollectId(); }
    public static int getVoiceMode() { return getVoicePlayMode(); }
    /**
     * Goes through setVoicePlayMode, so the message is sent before the mode is stored.
     */
    public static void setVoiceMode(int mode) { setVoicePlayMode(mode); }
    /**
     * Writes the key "show_red_dot_live_video_in_tools".
     */
    public static void setShowNewTagVideoInTools(boolean show) { setShowRedDotLiveVideoInTools(show); }
    public static boolean shouldShowRoomListGuide() { return isFirstShowRoomListGuide(); }

    /**
     * Reads the topic list written by setRoomFilterTopicTypeList. Returns "" when unset.
     */
    public static String getRoomFilterTopicTypeList() {
        return getSettings().getString("room_filter_topic_type_list", "");
    }

    /**
     * Same behaviour as getBooleanByKey, and putBoolean matches setBooleanByKey.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSettings().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSettings().setBoolean(key, value);
    }

    /**
     * Opens the current account's file again on the next read.
     */
    public static void reload() {
        // cachedMasterId is left as it is, and the null handle alone makes the next getSettings
        // call open the file again, even when the master id has not changed.
        settings = null;
    }

    /**
     * Defaults to false.
     */
    public static boolean isGuideClosed() {
        return getSettings().getBoolean("room_guide_closed", false);
    }

    /**
     * The idle tip flag defaults to false.
     */
    public static boolean isIdleTipShown() {
        return getSettings().getBoolean("idle_tip_shown", false);
    }

    public static void setIdleTipShown(boolean shown) {
        getSettings().setBoolean("idle_tip_shown", shown);
    }

    /**
     * Reads "have_show_chat_scene_welcome" through hasShownChatSceneWelcome.
     */
    public static boolean isSceneWelcomeShown() {
        return hasShownChatSceneWelcome();
    }

    public static void setSceneWelcomeShown(boolean shown) {
        setHaveShownChatSceneWelcome(shown);
    }

    /**
     * Whether the chat scene's music icon shows in the chat with userId.
     */
    public static void setSceneMusicVisible(int userId, boolean visible) {
        // Stored per chat under a key that contains the current master id.
        setChatSceneMusicHave(userId, visible);
    }

    /**
     * Whether the scene music plays in masterId's chat with userId; on until turned off.
     */
    public static boolean isSceneMusicEnabled(int masterId, int userId) {
        // Defaults to true when the pair has never been written.
        return isChatSceneMusicStateFlag(masterId, userId);
    }

    /**
     * Writes the same masterId and userId key that isSceneMusicEnabled reads.
     */
    public static void setSceneMusicEnabled(int masterId, int userId, boolean enabled) {
        setChatSceneMusicStateFlag(masterId, userId, enabled);
    }
}
