/*
 * Builds parameter maps for gift operations and passes each one, with a method name, to
 * AppBootstrap.requestWithParams. Every method is static, and no state is kept between calls. Most
 * methods copy their arguments into a HashMap under keys that start with an underscore.
 * giveGiftWithCount also packs the gift id and count into a JSON string sent as _exInfo, and
 * giveGift reaches the same request through it with fixed defaults. getUserGiftRank passes no
 * parameter map at all.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;
import gift.model.GiftConstants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物相关请求
 */
public class GiftRequest {

    /**
     * 赠送礼物
     *
     * @param userName   用户名称
     * @param recverID   接收者ID
     * @param recverName 接收者名称
     * @param productID  礼物ID
     * @param giveModule 赠送礼物来源
     */
    public static void giveGift(String userName, int recverID, String recverName, int productID, GiftConstants.GiftSource giveModule) {
        // Delegates with id 0 and a count of 1, so the request goes out as a single gift whose
        // _exInfo is {"_id":0,"_giftCount":1}.
        giveGiftWithCount(0, userName, recverID, recverName, productID, giveModule, 1, "");
    }

    /**
     * Sends a giveGift request for giftCount gifts. The id and giftCount are not top-level
     * parameters; they travel inside the _exInfo JSON string. giveModule must be non-null, because
     * getCode is called on it.
     */
    public static void giveGiftWithCount(long id, String userName, int recverID, String recverName, int productID, GiftConstants.GiftSource giveModule, int giftCount, String exInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userName", userName);
        params.put("_recverID", recverID);
        params.put("_recverName", recverName);
        params.put("_productID", productID);
        params.put("_giveModule", giveModule.getCode());
        JSONObject exInfoJson = new JSONObject();
        try {
            exInfoJson.put("_id",id);
            exInfoJson.put("_giftCount",giftCount);
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the request still goes out with
            // whatever keys the JSON object already holds.
            e.printStackTrace();
        }
        // The JSON object is turned into a string here, so _exInfo carries text rather than a
        // nested object.
        params.put("_exInfo", exInfoJson.toString());
        AppBootstrap.requestWithParams("giveGift", params);
    }

    /**
     * 赠送新手礼物
     *
     * @param userName   用户名称
     * @param recverID   接收者ID
     * @param recverName 接收者名称
     */
    public static void tutorGiveRookieGift(String userName, int recverID, String recverName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userName", userName);
        params.put("_recverID", recverID);
        params.put("_recverName", recverName);
        // The rookie gift request always sends _exInfo as a fixed empty string and carries no
        // product id or gift source.
        params.put("_exInfo", "");
        AppBootstrap.requestWithParams("tutorGiveRookieGift", params);
    }

    /**
     * 查询用户收到的礼物列表
     *
     * @param beQueryID 被查询的用户ID
     */
    public static void queryUserGift(int beQueryID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryUserGift", params);
    }

    /**
     * 查询用户礼物周榜
     *
     * @param peerID 被查询用户ID
     */
    public static void queryUserGiftWeekRank(int peerID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("queryUserGiftWeekRank", params);
    }

    /**
     * 查询用户送礼排行
     */
    public static void getUserGiftRank() {
        // No parameters are sent; the map argument is null.
        AppBootstrap.requestWithParams("getUserGiftRank", (Map<String, Object>) null);
    }

    /**
     * 查询用户送礼排行详情
     */
    public static void getUserGiftRankDetail(int giverId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_giverID", giverId);
        AppBootstrap.requestWithParams("getUserGiftRankDetail", params);
    }


    /**
     * 兑换礼物
     */
    public static void exchangeGift(int generateID, int generateCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("_generateID", generateID);
        // Both values are sent as given with no range check, so a zero or negative count reaches
        // the request unchanged.
        params.put("_generateCount", generateCount);
        AppBootstrap.requestWithParams("exchangeGift", params);
    }

    /**
     * 获取房间送礼信息
     */
    public static void getRoomGiftInfo(int beQueryedID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryedID", beQueryedID);
        AppBootstrap.requestWithParams("getRoomGiftInfo", params);
    }

    /**
     * 抢礼物
     */
    public static void grabGift(long giftSessionID, String userName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_giftSessionID", giftSessionID);
        params.put("_userName", userName);
        AppBootstrap.requestWithParams("grabGift", params);
    }

    /**
     * 获取抢礼物信息
     */
    public static void getGrabGiftInfo(long giftSessionID, int lastUserID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_giftSessionID", giftSessionID);
        params.put("_lastUserID", lastUserID);
        AppBootstrap.requestWithParams("getGrabGiftInfo", params);
    }

    /**
     * 发放礼物
     */
    public static void spreadGift(int type, int roomID, String userName, int giftID, int giftNum, int personNum, String postcript) {
        Map<String, Object> params = new HashMap<>();
        params.put("_type", type);
        params.put("_roomID", roomID);
        params.put("_userName", userName);
        params.put("_giftID", giftID);
        params.put("_giftNum", giftNum);
        params.put("_personNum", personNum);
        // The postcript argument is sent under the key _postscript.
        params.put("_postscript", postcript);
        AppBootstrap.requestWithParams("spreadGift", params);
    }
}
