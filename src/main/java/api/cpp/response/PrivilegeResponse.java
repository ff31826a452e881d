/*
 * Parses message-bubble replies from JSON and forwards them to a single PrivilegeListener that is
 * created when the class loads. Each method reads the bubble id, plus each entry's dates and
 * remaining time for the list reply, and passes them on with the unchanged result code. A
 * JSONException is printed and ends the call before the listener is reached.
 */
package api.cpp.response;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privilege.bubble.PrivilegeItem;
import privilege.event.PrivilegeEventHandler;
import privilege.event.PrivilegeListener;

public class PrivilegeResponse {
    /**
     * Assigned by the static block before any callback runs; all four callbacks share this one
     * handler.
     */
    private static PrivilegeListener mIPrivilegeResponse;

    static {
        mIPrivilegeResponse = new PrivilegeEventHandler();
    }

    public static void onGetMsgBubbleList(int result, String strJson){
        AppLogger.d("onGetMsgBubbleList  "+result+"  "+strJson);
        // Only a zero result is parsed; any other result returns without notifying the listener,
        // unlike the other three methods here.
        if(0 == result) {
            List<PrivilegeItem> bubbleInfoList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                int _bubble_id = jsonObject.optInt("_bubbleID");
                // getJSONArray and getJSONObject throw on a missing _list or on a non-object
                // element. A single bad entry therefore discards the whole list, and the listener
                // is not called.
                JSONArray jsonArray = jsonObject.getJSONArray("_list");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    PrivilegeItem bubbleInfo = new PrivilegeItem();
                    bubbleInfo.setBubbleId(object.optInt("bubble_id"));
                    // The int seconds are widened to long before the multiplication by 1000L, so
                    // 2,000,000,000 s becomes 2,000,000,000,000 ms instead of overflowing int.
                    bubbleInfo.setBeginTime((long)object.optInt("begin_dt")  * 1000L);
                    bubbleInfo.setEndTime((long)object.optInt("end_dt")    * 1000L);
                    // remaining seconds rounded up to whole days
                    bubbleInfo.setDaysLeft((int)Math.ceil((object.optInt("time_left") / (24 * 60 * 60.0f))));
                    bubbleInfoList.add(bubbleInfo);
                }
                mIPrivilegeResponse.onGetMsgBubbleList(result, _bubble_id, bubbleInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onBuyMsgBubble(int result, String strJson){
        AppLogger.d("onBuyMsgBubble", " result " + result + " " + strJson);
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            int _bubble_id = jsonObject.optInt("_bubbleID");
            int _peer_id = jsonObject.optInt("_peerID");
            mIPrivilegeResponse.onBuyMsgBubble(result, _bubble_id, _peer_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetMsgBubble(int result, String strJson){
        AppLogger.d("onSetMsgBubble", " result " + result + " " + strJson);
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            int _bubble_id = jsonObject.optInt("_bubbleID");
            mIPrivilegeResponse.onSetMsgBubble(result, _bubble_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses and forwards only the bubble id, and writes no debug log first.
     */
    public static void onGetMsgBubbleInfo(int result, String strJson){
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            int _bubble_id = jsonObject.optInt("_bubbleID");
            mIPrivilegeResponse.onGetMsgBubbleInfo(result, _bubble_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
