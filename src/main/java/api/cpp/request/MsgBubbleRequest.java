/*
 * Sends message-bubble commands through AppBootstrap.requestWithParams: listing bubbles, buying
 * one, selecting one and fetching one's details. Each argument goes into a fresh map under an
 * underscore-prefixed key, and the list query sends null.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import booter.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

public class MsgBubbleRequest {

    public static void getMsgBubbleList() {
        AppBootstrap.requestWithParams("getMsgBubbleList", null);
    }

    public static void buyMsgBubble(int ornamentID, boolean isPayGold, int peerID, int duration) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_bubbleID", ornamentID);
        // The boolean is sent as an int: 1 for gold payment, 0 otherwise.
        inMap.put("_isPayGold", isPayGold ? 1 : 0);
        inMap.put("_peerID", peerID);
        inMap.put("_duration", duration);

        // Membership state is read from the current master at call time, so a purchase sends 1
        // when the master is VIP and 0 when not.
        boolean isVip = MasterManager.getMaster().isVip();
        int memberShipState = isVip ? 1 : 0;
        inMap.put("_memberShipState", memberShipState);
        AppBootstrap.requestWithParams("buyMsgBubble", inMap);
    }

    public static void setMsgBubble(int bubbleID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_bubbleID", bubbleID);
        AppBootstrap.requestWithParams("setMsgBubble", inMap);
    }

    public static void getMsgBubbleInfo(int bubbleID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_bubbleID", bubbleID);
        AppBootstrap.requestWithParams("getMsgBubbleInfo", inMap);
    }

}
