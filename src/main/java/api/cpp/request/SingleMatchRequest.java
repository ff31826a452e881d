/*
 * Wraps each random-call and private-video command in a call to AppBootstrap.requestWithParams.
 * Each method packs its arguments into a new map under underscore-prefixed keys, or passes null
 * when it has none. Two methods do more than copy arguments. randomEnter adds the master's wealth,
 * online minutes and charm from the honor cache, plus the device model and client version.
 * sendUserRandomCallSms flattens a Message2 into plain content and a JSON extra-info string. List
 * arguments become JSONArray values before sending. No fields are kept, so calls are independent.
 */
package api.cpp.request;

import android.os.Build;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.debug.AppLogger;

import booter.AppBootstrap;

import common.util.UserHonorCache;
import common.util.VersionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.data.EmojiData;
import message.data.GiftChatData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.RevokeData;
import message.data.TextData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMatchRequest {

    public static void randomEnter(int peerGender, int userGender, int phoneOS) {

        // The cached honor may be null, and then each derived value falls back to 0. The user then
        // enters with wealth 0, online minutes 0 and charm 0, and the call does not fail.
        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
        long userWealth = userHonor != null ? userHonor.getWealth() : 0;
        int onLineDur = userHonor != null ? userHonor.getOnlineMinutes() : 0;
        int charm = userHonor != null ? userHonor.getCharm() : 0;
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerGender", peerGender);
        inMap.put("_userGender", userGender);
        inMap.put("_phoneOS", phoneOS);
        inMap.put("_wealth", userWealth);
        inMap.put("_onlineDur", onLineDur);
        inMap.put("_charm", charm);
        // The device model comes from android.os.Build and the version from VersionManager, so the
        // caller cannot set either.
        inMap.put("_phoneType", Build.MODEL);
        inMap.put("_clientVersion", VersionManager.getMinVersionCode());
        AppBootstrap.requestWithParams("randomEnter", inMap);
    }

    public static void randomExit() {
        AppLogger.i("SingleMatchRequest","randomExit");
        AppBootstrap.requestWithParams("randomExit", null);
    }

    public static void queryUserRandomCallLabel(int beQueryID) {
        AppLogger.i("SingleMatchRequest","queryUserRandomCallLabel");
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryUserRandomCallLabel", inMap);
    }

    /**
     * labelList must not be null. An empty list still sends the request, with an empty _list
     * array.
     */
    public static void addUserRandomCallLabel(int beQueryID, List<Integer> labelList) {
        Map<String, Object> inMap = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        // The try sits inside the loop, so a JSONException drops only that one label and the rest
        // are still sent. Each entry has the form {"label": id}; for example, labels [3, 7] become
        // [{"label":3},{"label":7}].
        for (int i = 0; i < labelList.size(); i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("label", labelList.get(i));
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        inMap.put("_beQueryID", beQueryID);
        inMap.put("_list", jsonArray);
        AppBootstrap.requestWithParams("addUserRandomCallLabel", inMap);
    }

    public static void queryUserRandomCallName(int beQueryID) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_beQueryID", beQueryID);
        AppBootstrap.requestWithParams("queryUserRandomCallName", inMap);
    }

    public static void queryRandomMatchCount() {
        AppBootstrap.requestWithParams("queryRandomMatchCount", null);
    }

    public static void callReport(int peerId, String picturePath, int reason, String remark) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        inMap.put("_picturePath", picturePath);
        inMap.put("_reason", reason);
        inMap.put("_remark", remark);
        AppBootstrap.requestWithParams("callReport", inMap);
    }

    public static void randomMatchPublicizeIdentity(int peerId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("randomMatchPublicizeIdentity", inMap);
    }

    public static void getUserRandomCallTruth() {
        AppBootstrap.requestWithParams("getUserRandomCallTruth", null);
    }

    public static void fightUserRandomCallPicture(String picPath) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_picUrl", picPath);
        AppBootstrap.requestWithParams("fightUserRandomCallPicture", inMap);
    }

    public static void queryUserRandomCallScore(int peerId) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("queryUserRandomCallScore", inMap);
    }

    public static void addUserRandomCallScore(int peerId, int score) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_score", score);
        inMap.put("_peerID", peerId);
        AppBootstrap.requestWithParams("addUserRandomCallScore", inMap);
    }

    public static void sendUserRandomCallSms(Message2 mSendMessage) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_seqID", mSendMessage.getSeqId());
        inMap.put("_mediaType", mSendMessage.getMediaType());
        // _content starts empty so the key is always present. Later branches overwrite it, and
        // long text replaces plain text because it is checked second.
        inMap.put("_content", "");
        JSONObject jsonObject = new JSONObject();
        try {
            // Each data kind is checked in turn rather than stopping at the first match, so a
            // message with several parts contributes all of their fields.
            TextData textData = mSendMessage.getDataOf(TextData.class);
            if (textData != null) {
                inMap.put("_content", textData.getText());
            }
            LongTextAttachmentData longtext = mSendMessage.getDataOf(LongTextAttachmentData.class);
            if (longtext != null) {
                inMap.put("_content", longtext.getText());
                // f and p hold the long text's file name and web path.
                jsonObject.put("f", longtext.getFileName());
                jsonObject.put("p", longtext.getWebPath());
            }
            EmojiData emojiData = mSendMessage.getDataOf(EmojiData.class);
            if (emojiData != null) {
                // Emoji data reuses the p and f keys, so if long text is also present, the emoji
                // id and count replace the file name and path. The id is also copied to s_msg_ej.
                jsonObject.put("p", emojiData.getEmojiId());
                jsonObject.put("f", emojiData.getEmojiCount());
                jsonObject.put("s_msg_ej", emojiData.getEmojiId());
            }
            RevokeData revokeData = mSendMessage.getDataOf(RevokeData.class);
            if (revokeData != null) {
                // A revocation adds the revoked message id as sid and its type as ldt.
                jsonObject.put("sid", revokeData.getRevokeMsgId());
                jsonObject.put("ldt", revokeData.getRevokeType());
            }
            GiftChatData giftChatData = mSendMessage.getDataOf(GiftChatData.class);
            if (giftChatData != null) {
                // Gift details add the giver and receiver ids and names, plus the product id,
                // under short keys.
                jsonObject.put("ggid", giftChatData.getGiverId());
                jsonObject.put("ggn", giftChatData.getGiverName());
                jsonObject.put("grid", giftChatData.getReceiverId());
                jsonObject.put("grn", giftChatData.getReceiverName());
                jsonObject.put("pid", giftChatData.getProductId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Extra info is sent as a JSON string, not as a JSONObject. With no matching parts it is
        // {}.
        inMap.put("_exInfo", jsonObject.toString());
        AppBootstrap.requestWithParams("sendUserRandomCallSms", inMap);
    }

    public static void queryRandomSpeedUpCnt() {
        AppBootstrap.requestWithParams("queryRandomSpeedUpCnt", null);
    }

    public static void randomSpeedUp(){
        AppBootstrap.requestWithParams("randomSpeedUp",null);
    }

    // ---------------------------以下私密视频------------------------------------
    public static void secretVideoInvite(int opType){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_opType", opType);
        AppBootstrap.requestWithParams("secretVideoInvite", inMap);
    }

    public static void startSecretVideoCapture(int mode){
        Map<String, Object> inMap = new HashMap<>();
        // The capture mode is sent under _opType, the same key secretVideoInvite uses for its
        // operation type.
        inMap.put("_opType", mode);
        AppBootstrap.requestWithParams("startSecretVideoCapture", inMap);
    }

    public static void modifySecretVideoCaptureClarity(int mode){
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("_opType", mode);
        AppBootstrap.requestWithParams("modifySecretVideoCaptureClarity", inMap);
    }

    public static void stopSecretVideoCapture(){
        AppBootstrap.requestWithParams("stopSecretVideoCapture", null);
    }

    public static void startSecretVideoDisplay(){
        AppBootstrap.requestWithParams("startSecretVideoDisplay", null);
    }

    public static void stopSecretVideoDisplay(){
        AppBootstrap.requestWithParams("stopSecretVideoDisplay", null);
    }
}
