/*
 * Builds and sends one-to-one chat requests. The most involved is sendMsg, which combines into one
 * request the sender's identity from MasterManager, music settings from UserSettings, task state
 * from TaskListManager and the content of a Message2. Message content is split between top-level
 * parameters (_smsContent, _smsType, _mediaType) and a JSON string in _exInfo, assembled from
 * whatever data objects the message carries. The remaining methods send small parameter maps for
 * message caching, accompany invites, room recommendations, greetings and chat scenes.
 * queryChatScene and sendSceneAction only forward to queryChatscene and chatsceneAction.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.HashMap;
import java.util.Map;

import booter.AppBootstrap;
import chatroom.daodao.message.PetDivinationMessage;
import common.prefs.UserSettings;
import common.util.UserCardManager;
import message.data.EmojiData;
import message.data.GiftChatData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.OrnamentData;
import message.data.PictureAttachmentData;
import message.data.ProfileData;
import message.data.RevokeData;
import message.data.RoomUriData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.VideoAttachmentData;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;
import message.manager.MessageManager;
import task.manager.TaskListManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest {

    /**
     * 发送消息
     *
     * @param rec_id    接收者ID
     * @param msg       消息
     * @param scene_id  场景ID
     * @param wealth    财富
     * @param grade     年级
     * @param charm     魅力
     * @param sex       性别
     */
    public static void sendMsg(int rec_id, Message2 msg, int scene_id, long wealth, int grade, int charm, int sex) {
        Map<String, Object> params = new HashMap<>();
        // Sender identity comes from MasterManager; the stat values are taken from the arguments.
        params.put("_userID", MasterManager.getMasterId());
        params.put("_userName", MasterManager.getMasterName());
        params.put("_wealth", wealth);
        params.put("_grade", grade);
        params.put("_charm", charm);
        params.put("_gender", sex);

        params.put("_recverID", rec_id);
        params.put("_seqID", msg.getSeqId());//消息ID
        params.put("_chatsceneID", scene_id);//场景ID
        //聊天bgm是否显示且播放
        params.put("_chatBgm", UserSettings.isChatSceneMusicHave(rec_id) && UserSettings.isChatSceneMusicStateFlag(MasterManager.getMasterId(), rec_id) ? 1 : 0);
        JSONObject exInfoJson = new JSONObject();
        try {
            // A message type of 0 is sent as the default tag 101; any other type is sent
            // unchanged, so 5 stays 5.
            if (msg.getMsgType() == 0) {
                params.put("_smsType", 101);//默认标签
            } else {
                params.put("_smsType", msg.getMsgType());//标签处理
            }
            params.put("_mediaType", msg.getMediaType());//媒体类型
            // When the recipient's task state is completed, rd=1 is added to _exInfo and the
            // sequence id is cached with MessageManager before the request is made.
            if (TaskListManager.isTaskStateCompleted(rec_id)) {
                exInfoJson.put("rd", 1);
                MessageManager.cacheSmsId(msg.getSeqId(), rec_id);
            }
            // The blocks below run in a fixed order and share keys, so later data overwrites
            // earlier data. _smsContent from TextData is replaced by LongTextAttachmentData text
            // or by the ShareMomentData link. f, p and t from VoiceAttachmentData are replaced by
            // VoiceExtraData. ar is written by picture, video and TextData2 in turn, and pid by
            // GiftChatData and then PetDivinationMessage. A message carrying none of those three
            // content types sends no _smsContent.
            TextData textData = msg.getDataOf(TextData.class);
            if (textData != null) {
                params.put("_smsContent", textData.getText());
            }
            LongTextAttachmentData longTextAttachmentData = msg.getDataOf(LongTextAttachmentData.class);
            if (longTextAttachmentData != null) {
                params.put("_smsContent", longTextAttachmentData.getText());
                exInfoJson.put("f", longTextAttachmentData.getFileName());
                exInfoJson.put("p", longTextAttachmentData.getWebPath());
            }
            VoiceAttachmentData voiceData = msg.getDataOf(VoiceAttachmentData.class);
            if (voiceData != null) {
                exInfoJson.put("f", voiceData.getFileName());
                exInfoJson.put("p", voiceData.getWebPath());
                exInfoJson.put("t", voiceData.getDuration());
            }
            VoiceExtraData voiceExtraData = msg.getDataOf(VoiceExtraData.class);
            if (voiceExtraData != null) {
                exInfoJson.put("f", voiceExtraData.getFileName());
                exInfoJson.put("p", voiceExtraData.getWebPath());
                exInfoJson.put("t", voiceExtraData.getDuration());
            }
            PictureAttachmentData pictureData = msg.getDataOf(PictureAttachmentData.class);
            if (pictureData != null) {
                exInfoJson.put("f", pictureData.getFileName());
                exInfoJson.put("p", pictureData.getWebPath());
                exInfoJson.put("ar", pictureData.getPictureType());
            }
            VideoAttachmentData videoAttachmentData = msg.getDataOf(VideoAttachmentData.class);
            if (videoAttachmentData != null) {

                exInfoJson.put("ar", videoAttachmentData.getAspectRatio());// 视频比例
                exInfoJson.put("dt", videoAttachmentData.getDuration());   // 视频时长
                exInfoJson.put("fn", videoAttachmentData.getFileName());   // 视频封面文件名
                exInfoJson.put("wp", videoAttachmentData.getWebPath());    // 视频封面链接
                exInfoJson.put("v_fs", videoAttachmentData.getFileSize());
                exInfoJson.put("v_fn", videoAttachmentData.getVideoFileName());
                exInfoJson.put("v_wp", videoAttachmentData.getVideoWebPath());
            }

            TextData2 textData2 = msg.getDataOf(TextData2.class);
            if (textData2 != null) {
                exInfoJson.put("id", textData2.getText());
                exInfoJson.put("at", textData2.getTextColor());
                exInfoJson.put("ar", textData2.getTextStyle());
            }
            EmojiData emojiData = msg.getDataOf(EmojiData.class);
            if (emojiData != null) {
                exInfoJson.put("p", emojiData.getEmojiId());
                exInfoJson.put("f", emojiData.getEmojiCount());
                exInfoJson.put("s_msg_ej", emojiData.getEmojiId());
            }
            ShareLinkData shareLinkData = msg.getDataOf(ShareLinkData.class);
            if (shareLinkData != null) {
                // Share-link fields use the keys slt, slc and slu here, whereas
                // GroupRequest.sendGroupSms writes them as t, c and u.
                exInfoJson.put("slt", shareLinkData.getLinkTitle());
                exInfoJson.put("slc", shareLinkData.getLinkDescription());
                exInfoJson.put("slu", shareLinkData.getLinkUrl());
            }
            ShareMomentData shareMomentData = msg.getDataOf(ShareMomentData.class);
            if (shareMomentData != null) {
                exInfoJson.put("uid", shareMomentData.getUserId());
                exInfoJson.put("tid", shareMomentData.getMomentTitle());
                exInfoJson.put("i", shareMomentData.getMomentCover());
                exInfoJson.put("t", shareMomentData.getMomentCount());
                // The moment link goes to the top-level _smsContent, not into the JSON as it does
                // in sendGroupSms.
                params.put("_smsContent", shareMomentData.getMomentLink());
            }
            //名片
            ProfileData profileData = msg.getDataOf(ProfileData.class);
            if (profileData != null) {
                exInfoJson.put("i_un", profileData.getUserName());
                exInfoJson.put("i_po", profileData.getLevel());
                exInfoJson.put("i_pn", profileData.getAvatarUrl());
                exInfoJson.put("i_pov", profileData.getBio());
                exInfoJson.put("i_pt", profileData.getRegion());
                exInfoJson.put("i_cv", profileData.getGender());
                exInfoJson.put("i_wv", profileData.getLastLoginTime());
                exInfoJson.put("i_wl", profileData.getNickname());
                exInfoJson.put("i_gv", profileData.getUpdateTime());
                exInfoJson.put("i_gl", profileData.getBadge());
                exInfoJson.put("i_c", profileData.getScore());
                exInfoJson.put("i_cb", profileData.getRank());
            }
            //撤回
            RevokeData revokeData = msg.getDataOf(RevokeData.class);
            if (revokeData != null) {
                exInfoJson.put("sid", revokeData.getRevokeMsgId());
                exInfoJson.put("ldt", revokeData.getRevokeType());
            }
            GiftChatData giftChatData = msg.getDataOf(GiftChatData.class);
            if (giftChatData != null) {
                exInfoJson.put("ggid", giftChatData.getGiverId());
                exInfoJson.put("ggn", giftChatData.getGiverName());
                exInfoJson.put("grid", giftChatData.getReceiverId());
                exInfoJson.put("grn", giftChatData.getReceiverName());
                exInfoJson.put("pid", giftChatData.getProductId());
            }

            RoomUriData roomUriData = msg.getDataOf(RoomUriData.class);
            if (roomUriData != null) {
                exInfoJson.put("ri", roomUriData.getRoomId());
                exInfoJson.put("rt", roomUriData.getRoomType());
            }

            OrnamentData ornamentData = msg.getDataOf(OrnamentData.class);
            if (ornamentData != null) {
                // OrnamentData values are read from its fields directly, not through getters.
                exInfoJson.put("ornamentId", ornamentData.ornamentId);
                exInfoJson.put("ornamentType", ornamentData.ornamentType);
                exInfoJson.put("duration", ornamentData.duration);
            }

            PetDivinationMessage petDivinationMessage = msg.getDataOf(PetDivinationMessage.class);
            if (petDivinationMessage != null) {
                exInfoJson.put("pid", petDivinationMessage.getPid());
                exInfoJson.put("pt", petDivinationMessage.getPt());
                exInfoJson.put("pl", petDivinationMessage.getPl());
            }

        } catch (JSONException e) {
            // A failed put skips the remaining blocks, and the parameters and _exInfo built so far
            // are still sent.
            e.printStackTrace();
        }
        params.put("_exInfo", exInfoJson.toString());

        AppBootstrap.requestWithParams("sendMsg", params);
    }

    /**
     * 请求消息缓存
     *
     * @param uID 消息接收者ID
     */
    public static void getMsgCache(int uID) {
        Map<String, Object> params = new HashMap<>();
        // The id sent as _userID is the uID argument, not the master id used by sendMsg.
        params.put("_userID", uID);
        AppBootstrap.requestWithParams("getMsgCache", params);
    }


    public static void setMaxRecvMsgID(long maxMQID) {
        Map<String, Object> params = new HashMap<>();
        // The highest received message id is sent as a long under _maxMsgID.
        params.put("_maxMsgID", maxMQID);
        AppBootstrap.requestWithParams("setMaxRecvMsgID", params);
    }

    public static void checkMsg() {
        AppBootstrap.requestWithParams("checkMsg", (Map<String, Object>) null);
    }

    public static void addAccompanyInvite(int rookieID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_rookieID", rookieID);
        AppBootstrap.requestWithParams("addAccompanyInvite", params);
    }

    public static void getRecomRoomList(int uID, int sex, int grade, int type) {
        Map<String, Object> params = new HashMap<>();
        // _userID here is the uID argument rather than MasterManager's id.
        params.put("_userID", uID);
        params.put("_gender", sex);
        params.put("_type", type);
        params.put("_grade", grade);
        AppBootstrap.requestWithParams("getRecomRoomList", params);
    }

    public static void sayHello(String uName, int sex, JSONArray jsonArray) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userName", uName);
        params.put("_gender", sex);
        params.put("_phoneOS", 1);
        // jsonArray is stored as a JSONArray object, not as a string, and _phoneOS is fixed at 1.
        params.put("_list", jsonArray);

        AppBootstrap.requestWithParams("sayHello", params);
    }

    public static void querySayHelloCnt() {
        // Passes an empty map rather than null, unlike checkMsg and the other parameterless
        // requests.
        AppBootstrap.requestWithParams("querySayHelloCnt", new HashMap<String, Object>());
    }

    public static void dealAccompanyInvite(int tutorID, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_tutorID", tutorID);
        params.put("_opType", opType);
        AppBootstrap.requestWithParams("dealAccompanyInvite", params);
    }

    public static void giveUpRookie(int rookieID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_rookieID", rookieID);
        AppBootstrap.requestWithParams("giveUpRookie", params);
    }

    /**
     * 设置聊天场景
     */
    public static void setChatscene(int userID, int scene_id) {
        Map<String, Object> params = new HashMap<>();
        // The sender's name and gender come from MasterManager and UserCardManager's master card,
        // not from the arguments; userID identifies the peer.
        params.put("_userName", MasterManager.getMasterName());
        params.put("_gender", UserCardManager.getMasterCard().getGenderType());
        params.put("_phoneOS", 1);
        params.put("_peerID", userID);
        params.put("_chatsceneID", scene_id);
        AppBootstrap.requestWithParams("setChatscene", params);
    }

    public static void queryChatScene(int userID) {
        // Forwards to queryChatscene, so both spellings send the same request.
        queryChatscene(userID);
    }

    public static void sendSceneAction(int userID, int actionID, int module) {
        // Forwards to chatsceneAction with the same arguments.
        chatsceneAction(userID, actionID, module);
    }

    public static void queryChatscene(int userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userID);
        AppBootstrap.requestWithParams("queryChatscene", params);
    }

    /**
     * 场景交互
     */
    public static void chatsceneAction(int userID, int actionID, int module) {
        Map<String, Object> params = new HashMap<>();
        // Carries the same identity fields as setChatscene, plus the action and module ids.
        params.put("_gender", UserCardManager.getMasterCard().getGenderType());
        params.put("_phoneOS", 1);
        params.put("_peerID", userID);
        params.put("_actionID", actionID);
        params.put("_module", module);
        params.put("_userName", MasterManager.getMasterName());
        AppBootstrap.requestWithParams("chatsceneAction", params);
    }
}
