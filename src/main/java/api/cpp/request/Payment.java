/*
 * Sends payment and membership requests (currency info, first-purchase check, pay key, cash
 * exchange and membership state), each by passing a command name and a HashMap of arguments to
 * AppBootstrap.requestWithParams. No method returns the reply.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;

/**
 * 充值请求
 */
public class Payment {

    public static void getCurrencyInfo(int userId, int queryUserId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userID", userId);
        param.put("_queryUserID", queryUserId);
        AppBootstrap.requestWithParams("getCurrencyInfo", param);
    }

    /**
     * Sends null parameters, so the request carries no arguments.
     */
    public static void isFirstBuyCoin() {
        AppBootstrap.requestWithParams("isFirstBuyCoin", null);
    }

    public static void getPayKey(int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("_type", type);
        AppBootstrap.requestWithParams("getPayKey", param);
    }

    /**
     * type goes out as _type, the key getPayKey also uses, together with payId under the
     * "exchgCash" command.
     */
    public static void exchangeCash(int type, String payId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_type", type);
        param.put("_payID", payId);
        AppBootstrap.requestWithParams("exchgCash", param);
    }

    public static void queryMemberShipState(int peerId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryUserMemberShipState", param);
    }

}
