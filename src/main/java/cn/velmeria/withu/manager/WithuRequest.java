/*
 * Sends the accompany requests by name through PpcpRequestProxy, each with a map of
 * underscore-prefixed parameters, or null when the request takes none. Nothing is returned here.
 * Results come back as replies, and WithuResponse reads keys such as _peerID, _beQueryID and
 * _accompanyID back from them.
 */
package cn.velmeria.withu.manager;

import cn.velmeria.common.torvedor.utils.PpcpRequestProxy;

import java.util.HashMap;
import java.util.Map;

public class WithuRequest {

    public static void getAccompanyFrequencyList() {
        PpcpRequestProxy.request("getAccompanyFrequencyList", null);
    }

    public static void getForwardAccompanyList() {
        PpcpRequestProxy.request("getForwardAccompanyList", null);
    }

    /**
     * The reply echoes _beQueryID, and WithuResponse passes that id on together with the parsed
     * list.
     */
    public static void queryNewAccompanyList(int userId, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", userId);
        params.put("_count", count);
        PpcpRequestProxy.request("queryNewAccompanyList", params);
    }

    public static void getAccompanyInfo(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_accompanyID", userId);
        PpcpRequestProxy.request("getAccompanyInfo", params);
    }

    /**
     * WithuManager.setBlackList calls this with op type 0. The reply must echo both _peerID and
     * _opType, or WithuResponse drops it.
     */
    public static void setAccompanyBlackList(int userId, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userId);
        params.put("_opType", opType);
        PpcpRequestProxy.request("setAccompanyBlackList", params);
    }

    /**
     * The reply carries _lastUserID back, and WithuResponse stores it in the BlackListInfo it
     * builds.
     */
    public static void getAccompanyBlackList(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", userId);
        PpcpRequestProxy.request("getAccompanyBlackList", params);
    }

    public static void getAccompanyFrequency(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userId);
        PpcpRequestProxy.request("getAccompanyFrequency", params);
    }
}
