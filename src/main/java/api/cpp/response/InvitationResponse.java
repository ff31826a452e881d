/*
 * Static handlers that parse invitation responses and forward each result code unchanged, with the
 * parsed values, to one DefaultInvitationListener held in a static field. Data is parsed whatever
 * the result; a JSONException from a required key is printed and the listener is not called.
 * onInviteNotifyID reads neither argument.
 */
package api.cpp.response;

import invitation.listener.DefaultInvitationListener;
import invitation.listener.InvitationListener;
import invitation.model.RewardTip;
import invitation.model.item.InvitationEntry;
import invitation.model.item.InvitationInfo;
import invitation.model.item.RewardLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationResponse {
    /**
     * Private and never reassigned in this class, so every handler reports to this one listener
     * instance.
     */
    private static InvitationListener sInvitationResponse = new DefaultInvitationListener();

    /**
     * Each _list entry contributes only its user_id, wrapped in a RewardLevel; the summary counts
     * are optional and default to 0.
     */
    public static void onGetInviteList(int result, String data) {
        try {
            List<RewardLevel> list = new ArrayList<RewardLevel>();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray listJsonArray = jsonObject.getJSONArray("_list");
            for (int i = 0; i < listJsonArray.length(); i++) {
                int userID = listJsonArray.getJSONObject(i).getInt("user_id");
                list.add(new RewardLevel(userID));
            }
            int fetchedCoin = jsonObject.optInt("_fetchedCoin");
            int unFetchedCoin = jsonObject.optInt("_unFetchedCoin");
            int maxCnt = jsonObject.optInt("_maxCnt");
            int peerID = jsonObject.optInt("_peerID");
            // The listener takes the values in this order: fetchedCoin, maxCnt, peerID,
            // unFetchedCoin, list, which differs from the order in which they are read.
            sInvitationResponse.onGetInviteList(result, fetchedCoin, maxCnt, peerID,unFetchedCoin, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills an InvitationInfo whose coins hold _fetchedCoin and whose count holds _unFetchedCoin,
     * both required, plus one RewardTip per _list entry.
     */
    public static void onGetInviteUserInfo(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            InvitationInfo info = new InvitationInfo();
            info.setCoins(jsonObject.getInt("_fetchedCoin"));
            info.setCount(jsonObject.getInt("_unFetchedCoin"));
            int peerId = jsonObject.optInt("_peerID");
            info.setUserId(peerId);
            JSONArray list = jsonObject.getJSONArray("_list");
            List<RewardTip> tips = new ArrayList<RewardTip>();
            for (int i = 0; i < list.length(); i++) {
                RewardTip tip = new RewardTip();
                JSONObject jo = list.getJSONObject(i);
                // A tip's count holds receive_dt, which is optional, while reward_cnt, reason and
                // remark are required.
                tip.setCount(jo.optInt("receive_dt"));
                tip.setCoins(jo.getInt("reward_cnt"));
                tip.setTemplateId(jo.getInt("reason"));
                tip.setRemark(jo.getInt("remark"));
                tips.add(tip);
            }
            info.setTips(tips);
            sInvitationResponse.onGetInviteUserInfo(result, peerId, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetInviteReward(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int peerId = jsonObject.getInt("_peerID");
            int rewardCnt = jsonObject.getInt("_rewardCnt");
            sInvitationResponse.onGetInviteReward(result, peerId, rewardCnt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the paging id _lastTradeID as a long and one InvitationEntry per _list entry.
     */
    public static void onGetInviteUserRewardList(int result, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long lastTradeId = jsonObject.getLong("_lastTradeID");
            JSONArray listJsonArray = jsonObject.getJSONArray("_list");
            List<InvitationEntry> list = new ArrayList<>();
            for (int i = 0; i < listJsonArray.length(); i++) {
                InvitationEntry entry = new InvitationEntry();
                JSONObject jo = listJsonArray.getJSONObject(i);
                entry.setCoins(jo.getInt("reward_cnt"));
                entry.setTemplateId(jo.getInt("reason"));
                // Both times are read as long and multiplied by 1000, so 1600000000 becomes
                // 1600000000000 without int overflow.
                entry.setCreateTime(jo.getLong("receive_dt") * 1000);
                entry.setRemark(jo.getInt("remark"));
                entry.setTimestamp(jo.getLong("reward_dt") * 1000);
                list.add(entry);
            }
            sInvitationResponse.onGetInviteUserRewardList(result, lastTradeId, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads neither result nor data; it only signals the listener.
     */
    public static void onInviteNotifyID(int result, String data) {
        sInvitationResponse.onInviteNotifyID();
    }

    /**
     * Forwards the removed peer id; a missing _peerID drops the message.
     */
    public static void onDelInviteUser(int result, String data) {
        try {
            JSONObject jsonobj = new JSONObject(data);
            int peerId = jsonobj.getInt("_peerID");
            sInvitationResponse.onDelInviteUser(result, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
