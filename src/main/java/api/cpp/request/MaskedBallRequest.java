/*
 * Sends the masked-ball session requests through AppBootstrap.requestWithParams. These cover
 * joining with the player's stats, in-session chat, like, dislike and report, call readiness
 * replies, progress, interruption and exit. Several calls first write a line through
 * MatchGameManager.log. joinMaskedBall fills in the identity and client version itself from
 * MasterManager and VersionManager, while callinReady and calleeReady take the user id from the
 * caller. maskedBallNoop has an empty body and sends nothing.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;
import call.matchgame.controller.MatchGameManager;
import common.util.VersionManager;

/**
 * 蒙面舞会相关请求
 */

public class MaskedBallRequest {
    /**
     * 加入蒙面舞会
     * @param sceneType 场景类型
     * @param wealth 财富
     * @param onlineDur 在线时长
     * @param charm 魅力
     * @param gender 性别
     */
    public static void joinMaskedBall(long sceneType, long wealth, int onlineDur, int charm, int gender) {
        // VersionManager.getMinVersionCode is read once for this log line and again for
        // _clientVersion.
        MatchGameManager.log("RandomMatchMoreRequest : joinMaskedBall" + "  _clientVersion : " + VersionManager.getMinVersionCode()) ;

        Map<String, Object> params = new HashMap<>();
        // The user id and name come from MasterManager, not from the arguments.
        params.put("_userID", MasterManager.getMasterId());
        params.put("_userName", MasterManager.getMasterName());
        params.put("_clientVersion", VersionManager.getMinVersionCode());
        params.put("_wealth", wealth);
        params.put("_onlineDur", onlineDur);
        params.put("_charm", charm);
        params.put("_gender", gender);
        // _phoneOS is always the constant 1 here.
        params.put("_phoneOS", 1);
        params.put("_sceneType", sceneType);
        AppBootstrap.requestWithParams("joinMaskedBall", params);
    }

    /**
     * 发送蒙面舞会短信
     */
    public static void sendMaskedBallSms(String msg) {
        Map<String, Object> params = new HashMap<>();
        // The sequence id is the current time in milliseconds, so two messages sent within the
        // same millisecond share an id. The media type is fixed at 0.
        params.put("_seqID", System.currentTimeMillis());
        params.put("_mediaType", 0);
        params.put("_content", msg);
        params.put("_exInfo", "");
        AppBootstrap.requestWithParams("sendMaskedBallSms", params);
    }

    /**
     * 蒙面舞会举报
     * @param peerID 被举报人ID
     */
    public static void maskedBallReport(int peerID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("maskedBallReport", params);
    }

    /**
     * 蒙面舞会不喜欢
     * @param userID 被讨厌用户ID
     */
    public static void maskedBallDislike(int userID) {
        MatchGameManager.log("RandomMatchMoreRequest : maskedBallDislike" + "   userId::" + userID);
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userID);
        AppBootstrap.requestWithParams("maskedBallDislike", params);
    }

    /**
     * 蒙面舞会喜欢
     * @param userID 被喜欢用户ID
     */
    public static void maskedBallLike(int userID) {
        MatchGameManager.log("RandomMatchMoreRequest : maskedBallLike" + "   userId::" + userID);

        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userID);
        AppBootstrap.requestWithParams("maskedBallLike", params);
    }

    /**
     * 退出蒙面舞会
     */
    public static void exitMaskedBall() {
        MatchGameManager.log("RandomMatchMoreRequest : " + "exitMaskedBall");

        AppBootstrap.requestWithParams("exitMaskedBall", (Map<String, Object>) null);
    }

    /**
     * 呼叫就绪回应
     * @param userID 当前自己的用户ID
     * @param callerID 呼叫者ID
     */
    public static void callinReady(int userID, int callerID) {
        MatchGameManager.log("RandomMatchMoreRequest : callinReady" + "   userId : " + userID + "    callerId : " + callerID) ;

        Map<String, Object> params = new HashMap<>();
        // userID is taken from the caller, not from MasterManager as in joinMaskedBall.
        params.put("_userID", userID);
        params.put("_callerID", callerID);
        AppBootstrap.requestWithParams("callinReady", params);
    }

    /**
     * 被呼叫者就绪回应
     * @param result 结果
     * @param userID 当前自己的用户ID
     * @param calleeID 被呼叫者ID
     */
    public static void calleeReady(int result, int userID, int calleeID) {
        MatchGameManager.log("RandomMatchMoreRequest : calleeReady" + "   userId : " + userID + "    calleeId : " + calleeID) ;

        Map<String, Object> params = new HashMap<>();
        // result is passed through as given, together with both ids.
        params.put("_result", result);
        params.put("_userID", userID);
        params.put("_calleeID", calleeID);
        AppBootstrap.requestWithParams("calleeReady", params);
    }

    /**
     * 增加心动进度
     */
    public static void addHeartProgress() {
        // No parameter map is passed; the request is identified only by its name.
        AppBootstrap.requestWithParams("addHeartProgress", (Map<String, Object>) null);
    }

    /**
     * 单相思
     * @param peerID 单恋对方的id
     */
    public static void maskedBallUnrequitedLove(int peerID) {
        MatchGameManager.log("maskedBallUnrequitedLove : maskedBallUnrequitedLove" + "   peerID : " + peerID) ;

        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("maskedBallUnrequitedLove", params);
    }

    /**
     * 设置蒙面舞会内部参数(PCC)
     */
    public static void setMaskedBallPccParam(String eq, String joinLevel, int recordSourceType, int playStreamType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_eq", eq);
        params.put("_joinLevel", joinLevel);
        params.put("_recordSourceType", recordSourceType);
        params.put("_playStreamType", playStreamType);
        // The two strings and two integers are sent as given, under keys matching the parameter
        // names.
        AppBootstrap.requestWithParams("setMaskedBallPccParam", params);
    }

    /**
     * 上报自己在蒙面舞会中断
     * @param state 状态
     */
    public static void selfMaskedBallInterrupted(int state) {
        Map<String, Object> params = new HashMap<>();
        // The key is state, without the leading underscore that every other key in this file uses;
        // this name is part of what gets sent.
        params.put("state", state);
        AppBootstrap.requestWithParams("selfMaskedBallInterrupted", params);
    }


    /**
     * Has an empty body: calling it sends no request and logs nothing.
     */
    public static void maskedBallNoop(int peerID) {
        // 空实现
    }
}
