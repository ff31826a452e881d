/*
 * Sends user-profile, label, chat-setting, follow and card-praise commands through
 * AppBootstrap.requestWithParams. Profile edits go through setProperty: setAvatar, setVoiceIntro,
 * setSignature and setUserCardInfo each build a small JSON object of changed fields, turn it into
 * a string and pass it with a user id. The property payload they produce is therefore JSON text
 * inside the outer parameter map. The other methods copy their arguments into a fresh map under
 * underscore-prefixed keys. queryUserHonorInfo and chatSetting also nest a JSON string of their
 * own.
 */
package api.cpp.request;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息相关请求
 */
public class UserRequest {

    public static void setAvatar(int userId, int avatar) {
        // The map becomes a one-key object such as {"avatar":5}, which setProperty sends as text.
        Map<String, Object> stringBuilder = new HashMap<>();
        stringBuilder.put("avatar", avatar);
        setProperty(userId, new JSONObject(stringBuilder).toString());
    }

    public static void setVoiceIntro(int userId, int voiceIntro) {
        Map<String, Object> stringBuilder = new HashMap<>();
        // Same pattern as setAvatar, using the voice_intro key.
        stringBuilder.put("voice_intro", voiceIntro);
        setProperty(userId, new JSONObject(stringBuilder).toString());
    }

    public static void setUserCardInfo(UserCard userCard) {
        Map<String, Object> inMap = new HashMap<>();
        // Only fields with a value are written. TextUtils.isEmpty treats null and "" as missing,
        // and gender and birthday count as missing when 0, so this path can never send 0 for them.
        if (!TextUtils.isEmpty(userCard.getUserName())) {
            inMap.put("name", userCard.getUserName());
        }
        if (userCard.getGenderType() != 0) {
            inMap.put("gender", userCard.getGenderType());
        }
        if (!TextUtils.isEmpty(userCard.getSignature())) {
            inMap.put("signature", userCard.getSignature());
        }
        if (userCard.getBirthday() != 0) {
            inMap.put("birthday", userCard.getBirthday());
        }

        if (!TextUtils.isEmpty(userCard.getBgUrl())) {
            inMap.put("bg_url", userCard.getBgUrl());
        }

        // With nothing to change, no request is sent at all. For example, a card with only a name
        // set yields {"name":"X"}, while a card with no fields set returns here.
        if (inMap.size() == 0) {
            return;
        }

        String json = new JSONObject(inMap).toString();
        // The target is the card's own user id, which need not be the master.
        setProperty(userCard.getUserId(), json);
    }

    /**
     * 设置用户自己签名
     *
     * @param signature 个性签名数据
     */
    public static void setSignature(String signature) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("signature", signature);
        String json = new JSONObject(inMap).toString();
        // Always targets the master's own id.
        setProperty(MasterManager.getMasterId(), json);
    }

    /**
     * 设置用户标签
     */
    public static void setUserLabel(JSONArray addList, JSONArray delList) {
        Map<String, Object> inMap = new HashMap<>();
        // Both JSONArray values go into the map as objects, not as strings.
        inMap.put("_delList", delList);
        inMap.put("_addList", addList);
        AppBootstrap.requestWithParams("setUserLabel", inMap);
    }

    /**
     * 查询用户标签
     */
    public static void queryUserLabel(int queryId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_queryID", queryId);
        AppBootstrap.requestWithParams("queryUserLabel", inMap);
    }

    /**
     * 设置用户的名片属性
     *
     * @param userId   要被操作的user id
     * @param property 原始 json 数据
     */
    public static void setProperty(int userId, String property) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_userID", userId);
        // property is passed as given and is not parsed or checked here. Callers in this class
        // supply serialized JSONObject text.
        inMap.put("_property", property);
        AppBootstrap.requestWithParams("setProperty", inMap);
    }

    public static void queryUserCard(int queryId, int propertyToken) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beQueryID", queryId);
        // The queried id is sent as _beQueryID together with propertyToken, and neither is
        // checked.
        inMap.put("_propertyToken", propertyToken);
        AppBootstrap.requestWithParams("queryUserCard", inMap);
    }

    /**
     * 查询用户的账号状态
     *
     * @param beQueryID 查询的id
     */
    public static void queryUserAccountState(int beQueryID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryUserAccountState", inMap);
    }

    /**
     * 提交查询的用户和自己的信息
     *
     * @param beQueryID     被查询的id
     */
    public static void queryUserHonorInfo(int beQueryID, long wealth, int userGender, int instantPower) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beQueryID", beQueryID);
        // Wealth, gender and instant power travel as a nested JSON string with the short keys uw,
        // ug and ip, for example {"uw":1200,"ug":1,"ip":30}. If a put fails, the keys set before
        // it are still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uw", wealth);
            jsonObject.put("ug", userGender);
            jsonObject.put("ip", instantPower);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inMap.put("_honorInfo", jsonObject.toString());

        AppBootstrap.requestWithParams("queryUserHonorInfo", inMap);
    }

    /**
     * 用户聊天设置
     * @param userID 用户id
     * @param open 开关设置
     */
    public static void chatSetting(int userID,int open){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_userID",userID);
        try {
            // The open flag is wrapped as {"open":n}. On a JSONException, _chatSetting is left out
            // entirely, but the request is still sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("open",open);
            inMap.put("_chatSetting",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppBootstrap.requestWithParams("chatSetting", inMap);
    }

    /**
     * 查询用户的聊天设置
     * @param userID 用户id
     * @param queryUserID 查询用户ID
     */
    public static void queryUserChatSetting(int userID,int queryUserID){
        Map<String, Object> inMap = new HashMap<>();
        // Both the requesting user's id and the queried user's id are sent, as _userID and
        // _queryUserID.
        inMap.put("_userID",userID);
        inMap.put("_queryUserID",queryUserID);
        AppBootstrap.requestWithParams("queryUserChatSetting", inMap);
    }

    /**
     * 查询 2 个用户之间的匹配度
     * @param peerId 对方用户id
     */
    public static void queryMatchingDegree(int peerId){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID",peerId);
        // Only the peer id is sent; no second user id is put in the map.
        AppBootstrap.requestWithParams("queryMatchingDegree", inMap);
    }

    /**
     * 查询用户所有相关信息
     */
    public static void queryAccountInfo(){
        AppBootstrap.requestWithParams("queryAccountInfo", null);
    }

    /**
     * 一次或多次用户名片查看次数统计
     * @param peerID 被查看用户的id
     * @param count 查看次数
     * @param type 统计类型
     */
    public static void infoViewStat(int peerID,int count,int type){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID",peerID);
        inMap.put("_count",count);
        inMap.put("_type",type);
        AppBootstrap.requestWithParams("infoViewStat", inMap);
    }

    /**
     * 关注和取消关注
     * @param peerID 被关注的会员ID
     * @param opType 操作类型
     * @param module 来源模块
     */
    public static void operationFocus(int peerID,int opType,int module){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID",peerID);
        inMap.put("_opType",opType);
        inMap.put("_module",module);
        AppBootstrap.requestWithParams("operationFocus", inMap);
    }

    /**
     * 修改关注提醒设置
     */
    public static void operationFocusRemind(int peerID,int opType){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID",peerID);
        inMap.put("_opType",opType);
        AppBootstrap.requestWithParams("operationFocusRemind", inMap);
    }


    public static void getFocusList(int userId){
        Map<String, Object> inMap = new HashMap<>();
        // The userId argument is sent as _lastUserID.
        inMap.put("_lastUserID",userId);
        AppBootstrap.requestWithParams("getFocusList", inMap);
    }

    public static void getFollowerList(int userId,int peerId){
        Map<String, Object> inMap = new HashMap<>();
        // Here too userId is sent as _lastUserID, with peerId under _peerID.
        inMap.put("_lastUserID", userId);
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("getFollowerList", inMap);
    }

    /**
     * 查询关注信息
     * @param peerID 用户id
     */
    public static void queryFocusInfo(int peerID){
        Map<String, Object> inMap = new HashMap<>();
        // queryFocusInfo, queryCardPraiseList and queryCardPraiseCnt each send only _peerID and
        // differ only in the command name.
        inMap.put("_peerID", peerID);
        AppBootstrap.requestWithParams("queryFocusInfo", inMap);
    }

    /**
     * 查询 ar 账号
     * @param queryID 要查询的用户ID
     */
    public static void queryAccompanyApproachID(int queryID){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_queryID", queryID);
        AppBootstrap.requestWithParams("queryAccompanyApproachID", inMap);
    }

    /**
     * 对关注用户操作
     * @param module 操作类型
     * @param peerID  用户ID
     */
    public static void operationFollower(int module,int peerID){
        Map<String, Object> inMap = new HashMap<>();
        // The argument order is module then peerID, unlike operationFocus, which takes peerID
        // first.
        inMap.put("_module", module);
        inMap.put("_peerID", peerID);
        AppBootstrap.requestWithParams("operationFollower", inMap);
    }


    /**
     * 查询名片点赞列表
     * @param peerId 用户id
     */
    public static void queryCardPraiseList(int peerId){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryCardPraiseList", inMap);
    }

    /**
     * 查询名片点赞数
     * @param peerId 用户id
     */
    public static void queryCardPraiseCnt(int peerId){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryCardPraiseCnt", inMap);
    }

    /**
     * 名片点赞
     */
    public static void cardPraise(String userName,int peerID,int module){
        Map<String, Object> inMap = new HashMap<>();
        // The user name is supplied by the caller, not read from MasterManager.
        inMap.put("_userName", userName);
        inMap.put("_peerID", peerID);
        inMap.put("_module", module);
        AppBootstrap.requestWithParams("cardPraise", inMap);
    }

}
