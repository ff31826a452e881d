/*
 * Sends invite-related requests through AppBootstrap.requestWithParams: listing invites, reading
 * an invitee's info, claiming and listing rewards, and removing an invite relationship. The
 * per-user calls identify the target by _peerID, and getInviteList sends no map.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

/**
 * 邀请相关请求
 */

public class InviteRequest {
    /**
     * 获取邀请列表
     */
    public static void getInviteList() {
        AppBootstrap.requestWithParams("getInviteList", (Map<String, Object>) null);
    }

    /**
     * 获取邀请玩家信息
     * @param peerID 被邀请人ID
     */
    public static void getInviteUserInfo(int peerID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("getInviteUserInfo", params);
    }

    /**
     * 领取邀请奖励
     * @param peerID 被邀请人ID
     */
    public static void getInviteReward(int peerID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("getInviteReward", params);
    }

    /**
     * 获取邀请用户的邀请奖励列表
     * @param peerID 被邀请人ID
     * @param lastTradeID 最后一条流水号
     */
    public static void getInviteUserRewardList(int peerID, long lastTradeID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        // lastTradeID is a long and is sent unchanged alongside the peer id, so the caller
        // supplies the last trade record it has already seen.
        params.put("_lastTradeID", lastTradeID);
        AppBootstrap.requestWithParams("getInviteUserRewardList", params);
    }

    /**
     * 删除邀请关系解绑
     * @param peerID 被邀请人ID
     */
    public static void delInviteUser(int peerID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerID);
        AppBootstrap.requestWithParams("delInviteUser", params);
    }
}
