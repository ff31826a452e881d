/*
 * Builds ornament commands for AppBootstrap.requestWithParams: buying, equipping, listing,
 * querying the ornament another user currently has, and fetching one ornament's details. Each call
 * fills a new map. The purchase also adds the master's VIP state, so the caller never passes it.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

public class OrnamentRequest {

    public static void buyOrnament(int ornamentID, int ornamentType, int payType, int peerID, int duration) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_ornamentID", ornamentID);
        inMap.put("_ornamentType", ornamentType);
        inMap.put("_payType", payType);
        inMap.put("_peerID", peerID);
        inMap.put("_duration", duration);

        // VIP status comes from MasterManager at the moment of purchase and is reduced to 1 or 0
        // under _memberShipState.
        boolean isVip = MasterManager.getMaster().isVip();
        int memberShipState = isVip ? 1 : 0;
        inMap.put("_memberShipState", memberShipState);
        AppBootstrap.requestWithParams("buyOrnament", inMap);
    }

    public static void setOrnament(int ornamentId, int orType) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_ornamentID", ornamentId);
        inMap.put("_ornamentType", orType);
        AppBootstrap.requestWithParams("setOrnament", inMap);
    }

    public static void getOrnamentList() {
        // An empty map, not null, is passed for this command that takes no parameters.
        AppBootstrap.requestWithParams("getOrnamentList", new HashMap<String, Object>());
    }

    public static void queryCurOrnament(int userId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", userId);
        AppBootstrap.requestWithParams("queryCurOrnament", inMap);
    }

    public static void getOrnamentInfo(int ornamentID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_ornamentID", ornamentID);
        AppBootstrap.requestWithParams("getOrnamentInfo", inMap);
    }
}
