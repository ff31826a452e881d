/*
 * Builds friend, blacklist and login-notify requests and passes each, with a command name, to
 * AppBootstrap.requestWithParams without returning a reply. The three friend edits share the
 * "updFriend" command and differ only in which keys they write into a JSON object sent as the
 * _friendInfo string. The master's name or ID is read from MasterManager when a request is built.
 */
package api.cpp.request;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import booter.AppBootstrap;

public class Friends {

    /**
     * The module is sent twice: as _applyModule and, together with applyMsg, inside the _remark
     * JSON string under "md" and "apply_msg". For example, module 2 and message "hi" give a remark
     * holding {"md":2,"apply_msg":"hi"}, with key order not fixed.
     */
    public static void addFriend(int friendId, int applyModule, String applyMsg, long wealth, int grade, int charm) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_friendID", friendId);
        param.put("_applyModule", applyModule);
        param.put("_wealth", wealth);
        param.put("_grade", grade);
        param.put("_charm", charm);
        Map<String, Object> remarkMap = new HashMap<>();
        remarkMap.put("md", applyModule);
        remarkMap.put("apply_msg", applyMsg);
        JSONObject remarkObj = new JSONObject(remarkMap);
        param.put("_remark", remarkObj.toString());
        AppBootstrap.requestWithParams("addFriend", param);
    }

    public static void deleteFriend(int friendId) {
        // Removal is marked under the "dangerous-op" tag before the request is built, as
        // deleteCouple and addBlackList also do.
        AppLogger.printCallStatck("dangerous-op", true);
        Map<String, Object> param = new HashMap<>();
        param.put("_friendID", friendId);
        AppBootstrap.requestWithParams("delFriend", param);
    }

    public static void updateFriend(int friendId, Friend friend){
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", MasterManager.getMasterId());
        param.put("_friendID", friendId);
        JSONObject fromObj = new JSONObject();
        try {
            // fgid and rt are written on every call, while fn and rr are added only when their
            // text is non-empty and the relation type is not 0. A friend with relation type 0
            // therefore sends only fgid and rt.
            fromObj.put("fgid", friend.getIsXingFriend());
            if (!TextUtils.isEmpty(friend.getUserName()) && friend.getRelationType() != 0){
                fromObj.put("fn",friend.getUserName());
            }
            fromObj.put("rt",friend.getRelationType());
            if (!TextUtils.isEmpty(friend.getRelationRemark()) && friend.getRelationType() != 0){
                fromObj.put("rr",friend.getRelationRemark());
            }
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so whatever keys were put before it are
            // still sent.
            e.printStackTrace();
        }
        param.put("_friendInfo", fromObj.toString());
        AppBootstrap.requestWithParams("updFriend", param);
    }

    /**
     * Writes only fgid into _friendInfo, so no other friend field is part of this update.
     */
    public static void updateFriendGroup(int friendId, int groupId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", MasterManager.getMasterId());
        param.put("_friendID", friendId);
        JSONObject fromObj = new JSONObject();
        try {
            fromObj.put("fgid", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("_friendInfo", fromObj.toString());
        AppBootstrap.requestWithParams("updFriend", param);
    }

    /**
     * Writes only fn, without the emptiness and relation-type check that updateFriend applies to
     * the name.
     */
    public static void updateFriendName(int friendId, String name) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", MasterManager.getMasterId());
        param.put("_friendID", friendId);
        JSONObject fromObj = new JSONObject();
        try {
            fromObj.put("fn", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("_friendInfo", fromObj.toString());
        AppBootstrap.requestWithParams("updFriend", param);
    }

    public static void querySpecialFriends(int beQueryId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", MasterManager.getMasterId());
        param.put("_beQueryID", beQueryId);
        AppBootstrap.requestWithParams("querySpecialFriendsList", param);
    }

    public static void addBlackList(int peerId) {
        AppLogger.printCallStatck("dangerous-op", true);
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("addBlackList", param);
    }

    /**
     * Unlike addBlackList, removal from the blacklist skips the "dangerous-op" call-stack log.
     */
    public static void deleteBlackList(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("delBlackList", param);
    }

    public static void getBlackList() {
        AppBootstrap.requestWithParams("getBlackList", null);
    }

    public static void getFriendList() {
        AppBootstrap.requestWithParams("getFriendList", null);
    }

    public static void getFriendApplyList() {
        AppBootstrap.requestWithParams("getFriendApplyList", null);
    }

    public static void getLoginNotifyList() {
        AppBootstrap.requestWithParams("getLoginNotifyList", null);
    }

    /**
     * userId comes from the caller here rather than from MasterManager.
     */
    public static void setLoginNotify(int userId, int opType) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", userId);
        param.put("_opType", opType);
        AppBootstrap.requestWithParams("setLoginNotify", param);
    }

    public static void dealFriendApply(int friendId, String friendName, boolean applyResult, int module) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        param.put("_friendID", friendId);
        param.put("_friendName", friendName);
        // An accepted application sends _reason 0, and a refused one sends 1.
        param.put("_reason", applyResult ? 0 : 1);
        param.put("_module", module);
        AppBootstrap.requestWithParams("dealFriendApply", param);
    }

    public static void getFriendPropertyCache() {
        AppBootstrap.requestWithParams("getFriendPropertyCache", null);
    }

    public static void getFriendOnlineState(int friendId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", MasterManager.getMasterId());
        param.put("_friendID", friendId);
        AppBootstrap.requestWithParams("getFriendOnlineState", param);
    }

    public static void getFriendWithDynamic() {
        AppBootstrap.requestWithParams("getFriendWithDynamic", null);
    }

    public static void getFriendLastUpdCache() {
        AppBootstrap.requestWithParams("getFriendLastUpdCache", null);
    }

    /**
     * Only the queried ID is sent; the master is not named in this request.
     */
    public static void queryUserRelation(int beQueryId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_beQueryID", beQueryId);
        AppBootstrap.requestWithParams("queryUserRelation", param);
    }

    @Deprecated
    public static void queryUsersByIds(List<Integer> ids) {
        // Each id becomes a {"user_id": id} object in the JSONArray, and a null list leaves the
        // array empty.
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (int id : ids) {
                try {
                    JSONObject inJsonObject = new JSONObject();
                    inJsonObject.put("user_id", id);
                    array.put(inJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Map<String, Object> param = new HashMap<>();
        param.put("_list", array);
    }
}
