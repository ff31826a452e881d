/*
 * Static helpers that supply share texts and build share URLs. Titles and contents come either
 * from remote config keys, with string resources as fallback, or from resources directly. URLs are
 * assembled by putting parameters into a map, often seeded with the current user id by
 * buildParams, and joining them onto a base URL with toQueryString. The static URL fields are
 * fixed when the class loads, so they reflect the signed-in user and config at that moment.
 */
package share;

import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.pengpeng.wxapi.WXAPI;

import chatroom.core.manager.ChatRoomManager;
import common.ApiUrls;
import common.config2.ConfigKey;
import common.file.FileUriHelper;
import moment.model.MomentInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeProvider {

    /**
     * Chosen once at class load: with user id 0 the link has no uid, otherwise uid is the master
     * id, and a later login does not change it.
     */
    public static final String inviteUrl = MasterManager.getMaster().getUserId() == 0 ? "http://share.example" : "http://share.example?uid=" + MasterManager.getMasterId();
    /**
     * The version name is prefixed straight onto the file name with no separator between them.
     */
    public static final String appIconPath = PackageHelper.getVersionName(AppUtils.getContext()) + "app_icon.png";
    public static final String serverBaseUrl = ApiUrls.getWwwHomeUrl();
    public static final String webBaseUrl = ApiUrls.getClientBaseUrl();


    public static boolean isWeChatUsable(){
        return WXAPI.isUsable();
    }

    public static String getInviteFriendTitle(){
        return ConfigKey.getString(ConfigKey.INVITE_FRIEND_TITLE, AppUtils.getContext().getString(R.string.share_invite_friend_title));
    }
    public static String getInviteFriendContent(){
        return ConfigKey.getString(ConfigKey.INVITE_FRIEND_CONTENT, AppUtils.getContext().getString(R.string.share_invite_friend_content));
    }
    public static String getRoomTitle(){
        return AppUtils.getContext().getString(R.string.share_room_title);
    }
    public static String getRoomContent(){
        return AppUtils.getContext().getString(R.string.share_room_content);
    }
    public static String getMusicRoomTitle(){
        return AppUtils.getContext().getString(R.string.share_music_room_title);
    }
    public static String getMusicRoomContent(){
        return AppUtils.getContext().getString(R.string.share_music_room_content);
    }
    public static String getAccompanyRoomTitle() {
        return AppUtils.getContext().getString(R.string.share_accompany_room_title);
    }

    public static String getAccompanyRoomContent() {
        return AppUtils.getContext().getString(R.string.share_accompany_room_content);
    }
    public static String getGroupShareTitle(){
        return ConfigKey.getString(ConfigKey.GROUP_SHARE_TEXT_TITLE, AppUtils.getContext().getString(R.string.share_invite_group_title));
    }
    public static String getGroupShareContent(){
        return ConfigKey.getString(ConfigKey.GROUP_SHARE_TEXT_CONTENT, AppUtils.getContext().getString(R.string.share_invite_group_content));
    }

    public static String resolveImageUrl(String imagePath) {
        // This configured default image is returned when imagePath is null or empty.
        String url = ConfigKey.getString(ConfigKey.SHARE_WEIBO_IMG, "");
        if (TextUtils.isEmpty(imagePath))
            return url;
        // Remote and file URLs pass through unchanged, and any other string is taken as a local
        // file path and turned into a URI string by FileUriHelper, e.g. "/sdcard/a.png" becomes
        // the URI for that file.
        if (imagePath.startsWith("http://") || imagePath.startsWith("https://") || imagePath.startsWith("file://")) {
            url = imagePath;
        } else {
            url = FileUriHelper.getUriForFile(AppUtils.getContext(), new File(imagePath)).toString();
        }
        return url;
    }

    public static String getAppTitle(){
        return AppUtils.getContext().getString(R.string.share_app_title);
    }
    public static String getAppContent(){
        String content = ConfigKey.getString(ConfigKey.SHARE_CONTENT_DEFAULT, AppUtils.getContext().getString(R.string.share_app_content));
        return content;
    }

    public static void showToast(int msg){
        AppUtils.showToast(msg);
    }
    public static String getShareDetailUrl(String id){
        return ApiUrls.getActivityMouldUrl() +"?id="+id;
    }

    public static String getMusicRoomUrl(int roomId) {
        // HashMap gives no fixed order, so userid and room_id may appear in the query in either
        // order.
        Map<String, Object> param = buildParams(3, true);
        param.put("room_id", roomId);
        // The query follows "#/?", so it sits in the URL fragment, which the browser keeps on the
        // client and does not send to the server.
        String musicRoomUrl = serverBaseUrl + "music_room/dist/index.html#/?" + toQueryString(param);
        return musicRoomUrl;
    }

    public static String getShareRecordUrl(String shareId) {
        Map<String, Object> param = new HashMap<>();
        param.put("share_id", shareId);
        param.put("ywuid", MasterManager.getMasterId());
        // url_from is the current chat room id, so this expects ChatRoomManager to hold room info.
        param.put("url_from", ChatRoomManager.getRoomInfo().getRoomId());
        param.put("user_name", MasterManager.getMasterName());

        String shareRecordUrl = null;
        try {
            // This replaces the raw name put above with its UTF-8 encoded form; if encoding fails
            // the raw name stays and the URL is still built.
            param.put("user_name", URLEncoder.encode(MasterManager.getMasterName(), "UTF-8"));
            shareRecordUrl = serverBaseUrl + "share_record?" + toQueryString(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            shareRecordUrl = serverBaseUrl + "share_record?" + toQueryString(param);
        }
        return shareRecordUrl;
    }

    /**
     * The room page shows the given background image; an empty one leaves the page's own.
     */
    public static String buildPublicRoomImageUrl(String backgroundImageUrl) {
        Map<String, Object> param = buildParams(3, true);
        param.put("room_id", ChatRoomManager.getRoomInfo().getRoomId());
        try {
            param.put("bg", URLEncoder.encode(backgroundImageUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return serverBaseUrl + "room/dist/index.html#/?" + toQueryString(param);
    }

    public static String getWerewolfJoinUrl(int gameId) {
        Map<String, Object> param = buildParams(3, true);
        param.put("werewolfid", gameId);
        String url = serverBaseUrl + "joinwerewolf?" + toQueryString(param);
        return url;
    }
    public static String getValbeVoJoinUrl(int gameId){
        Map<String, Object> param = buildParams(3, true);
        param.put("drawguessfid", gameId);
        String url = serverBaseUrl  + "joindrawguess?" + toQueryString(param);
        return url;
    }
    public static String getGroupJoinUrl(int groupId) {
        Map<String, Object> param = buildParams(4, true);
        param.put("groupid", groupId);
        // Group links use the www root URL rather than serverBaseUrl.
        String url = ApiUrls.getWwwRootUrl() + "joingroup?" + toQueryString(param);
        return url;
    }

    public static String getInviteFriendUrl() {
        Map<String, Object> param = buildParams(2, true);

        return serverBaseUrl + "invitefriend?" + toQueryString(param);
    }

    /**
     * With login true the map starts with userid set to the current master id; otherwise it starts
     * empty.
     */
    private static Map<String, Object> buildParams(int type, boolean login) {
        Map<String, Object> params = new HashMap<>();
        if (login) {
            params.put("userid", MasterManager.getMasterId());
        }
        return params;
    }
    private static Map<String, Object> buildUserParams(boolean login) {
        Map<String, Object> params = new HashMap<>();
        if (login) {
            params.put("userid", MasterManager.getMasterId());
        }
        return params;
    }
    public static String getShareTorvedorUrl() {
        Map<String, Object> param = buildParams(4, true);
        return ApiUrls.getWwwRootUrl() + "shareyuwan?" + toQueryString(param);
    }

    /**
     * Entries from extra are added after code, ywuid and ctype, so an extra with one of those keys
     * overrides it, while user_name is put last and wins over any extra.
     */
    public static String getSpecialInviteUrl(String code, HashMap<String, Object> extra) {
        Map<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("ywuid", MasterManager.getMasterId());
        param.put("ctype", 1);
        if (extra != null){
            param.putAll(extra);
        }

        try {
            param.put("user_name", URLEncoder.encode(MasterManager.getMasterName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so a URL is returned even when encoding failed; user_name is then
            // absent unless extra supplied it.
            String inviteUrl = webBaseUrl + "help/SpecialInviteCode?" + toQueryString(param);
            return inviteUrl;
        }

    }

    /**
     * Joins entries as "&key=value" and drops the leading "&", e.g. {a=1, b=2} gives "a=1&b=2" in
     * map order. Values are appended as their string form without encoding, so callers encode
     * where needed. The map needs at least one entry, since substring(1, 0) on an empty builder
     * throws.
     */
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            builder.append("&");
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
        }
        return builder.substring(1, builder.length());
    }

    /**
     * Undoes URL encoding in a link handed over as an action address, e.g. "a%2Fb" gives "a/b".
     */
    public static String decode(String addr) throws UnsupportedEncodingException {
        return URLDecoder.decode(addr, "UTF-8");
    }

    /**
     * Produces a string such as {"tid":5,"addr":"x"}; on a JSONException the failing key is left
     * out and the partial object is returned.
     */
    public static String buildTidAddrJson(int tid, String addr) {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", tid);
            json.put("addr", addr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String getMomentShareUrl(MomentInfo item) {
        return buildMomentShareUrl(item);
    }

    public static String buildMomentShareUrl(MomentInfo item) {
        // userid is the current user sharing the moment, while user_id added below is the moment's
        // author.
        Map<String, Object> param = buildUserParams(true);
        param.put("threadId", item.getMomentId());
        param.put("user_id", item.getUserId());
        String query = toQueryString(param);
        String momentShareUrl = ApiUrls.getWwwHomeUrl() + "web-moment-share/dist/?" + query;
        return momentShareUrl;
    }
}
