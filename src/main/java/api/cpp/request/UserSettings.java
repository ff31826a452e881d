/*
 * Sends settings and account requests, such as sensitive-word checks, privacy, notification
 * options, login IP and gender change, each by handing a command name and an argument map to
 * AppBootstrap.requestWithParams. Values are converted where the request is built, booleans into 0
 * or 1. clearTrack also reads the client version from VersionManager and the master's VIP state
 * from MasterManager at that point.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import common.util.VersionManager;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

public class UserSettings {

    public static void checkSensitiveWord(int _taskID, String _checkStr) {
        // Any exception while building or sending the request is printed and swallowed, so the
        // caller gets no sign of failure.
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("_taskID", _taskID);
            param.put("_checkStr", _checkStr);
            AppBootstrap.requestWithParams("checkSensitiveWord", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPrivacy(short privacy) {
        // The value is logged before sending, and the short is boxed as a Short in the map.
        AppLogger.d("privacy_test setPrivacy privacy=" + privacy);
        Map<String, Object> param = new HashMap<>();
        param.put("_privacy", privacy);
        AppBootstrap.requestWithParams("setPrivacy", param);
    }

    public static void queryPrivacy(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryPrivacy", param);
    }

    public static void getApproachSetting() {
        Map<String, Object> param = new HashMap<>();
        AppBootstrap.requestWithParams("getApproachSetting", param);
    }

    public static void getGiftWeekRankShow() {
        Map<String, Object> param = new HashMap<>();
        AppBootstrap.requestWithParams("getGiftWeekRankShow", param);
    }

    public static void setGiftWeekRankShow(int isShow) {
        Map<String, Object> param = new HashMap<>();
        param.put("_isShow", isShow);
        AppBootstrap.requestWithParams("setGiftWeekRankShow", param);
    }

    public static void closeAll() {
        Map<String, Object> param = new HashMap<>();
        // Sends an empty map under "closeAllMgr", and no reply is read.
        AppBootstrap.requestWithParams("closeAllMgr", param);
    }

    public static void clearTrack(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        // The client version comes from VersionManager, and _memberShipState is 1 when the master
        // is a VIP and 0 otherwise.
        param.put("_clientVersion", VersionManager.getMinVersionCode());
        param.put("_memberShipState", MasterManager.getMaster().isVip() ? 1 : 0);
        AppBootstrap.requestWithParams("clearTrack", param);
    }

    public static void setMsgSetting(boolean remind_setting) {
        Map<String, Object> param = new HashMap<>();
        // true is sent as 0 and false as 1, the reverse of setInteractNotifySetting.
        param.put("_remindSetting", remind_setting ? 0 : 1);
        AppBootstrap.requestWithParams("setMsgSetting", param);
    }

    public static void getMsgSetting() {
        AppBootstrap.requestWithParams("getMsgSetting", null);
    }

    public static void setInteractNotifySetting(boolean setting) {
        Map<String, Object> param = new HashMap<>();
        // true is sent as 1 and false as 0.
        param.put("_setting", setting ? 1 : 0);
        AppBootstrap.requestWithParams("updInteractNotifySetting", param);
    }

    public static void queryInteractNotifySetting() {
        AppBootstrap.requestWithParams("queryInteractNotifySetting", null);
    }

    public static void setLoginIp(long clientIp) {
        Map<String, Object> param = new HashMap<>();
        // The IP travels unchanged as a long under _clientIP.
        param.put("_clientIP", clientIp);
        AppBootstrap.requestWithParams("setLoginIP", param);
    }

    public static void queryChangeGender() {
        AppBootstrap.requestWithParams("queryChangeGender", null);
    }

    public static void changeGender(int gender) {
        Map<String, Object> param = new HashMap<>();
        param.put("_gender", gender);
        AppBootstrap.requestWithParams("changeGender", param);
    }
}
