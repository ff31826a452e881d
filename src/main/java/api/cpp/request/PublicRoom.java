/*
 * Sends public-room requests: joining, leaving, member count, history paging, notices and chat
 * messages, each passed with a command name to AppBootstrap.requestWithParams. sendMessage carries
 * most of the logic. It turns a Message2 into two JSON objects, _msgContent for the message body
 * and _exInfo for extra data, choosing the fields by message type and media type, then sends both
 * as strings. The class keeps no state, and no method returns the reply.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.model.UserHonor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import booter.AppBootstrap;
import message.data.AltData;
import message.data.Message2;
import message.data.RoomUriData;
import message.data.ShareLinkData;
import message.data.TextData;
import message.data.VoiceAttachmentData;
import message.data.LongTextAttachmentData;
import message.data.EmojiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicRoom {

    public static void joinPublicRoom(int roomId, String roomName, int clientVersion, UserHonor honor) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        param.put("_roomName", roomName);
        param.put("_clientVersion", clientVersion);
        // The honor's online minutes fill _grade, while wealth, charm and gender are passed as the
        // honor reports them.
        param.put("_wealth", honor.getWealth());
        param.put("_grade", honor.getOnlineMinutes());
        param.put("_charm", honor.getCharm());
        param.put("_gender", honor.getGender());
        AppBootstrap.requestWithParams("joinPublicRoom", param);
    }

    public static void queryMemberCount(int roomId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        AppBootstrap.requestWithParams("queryPublicRoomMemberCount", param);
    }

    public static void exitPublicRoom(int roomId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        AppBootstrap.requestWithParams("exitPublicRoom", param);
    }

    public static void sendMessage(int roomId, Message2 message) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        param.put("_seqID", message.getSeqId());
        param.put("_userName", message.getUserName());
        param.put("_msgType", message.getMsgType());
        param.put("_mediaType", message.getMediaType());

        // Both objects start empty, so a type or media type with no branch below sends them as
        // "{}".
        JSONObject _exInfo = new JSONObject();
        JSONObject _msgContent = new JSONObject();
        // For message type 0 the fields depend on the media type. A JSONException in any case is
        // printed, and the objects are sent as far as they were filled.
        if (message.getMsgType() == 0) {
            try {
                switch (message.getMediaType()) {
                    case 0:
                        // Media type 0 reads the message's TextData and puts its text in "c". Any
                        // AltData items become an "ats" array of {"at": attachId, "atn": name}
                        // objects, so two mentions give two entries, while no mentions leave "ats"
                        // out.
                        _msgContent.put("c", message.getDataOf(TextData.class).getText());
                        AltData atData = message.getDataOf(AltData.class);
                        if (atData != null && !atData.getItems().isEmpty()) {
                            List<AltData.AltItem> atList = atData.getItems();
                            JSONArray atArray = new JSONArray();
                            for (int i = 0; i < atList.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                AltData.AltItem alt = atList.get(i);
                                jsonObject.put("at", alt.attachId);
                                jsonObject.put("atn", alt.name);
                                atArray.put(jsonObject);
                            }
                            if (atArray.length() > 0) {
                                _exInfo.put("ats", atArray);
                            }
                        }
                        break;
                    // Media types 1 and 31 share this branch. The voice file's web path, file name
                    // and duration go to _exInfo as "p", "f" and "t", and _msgContent stays empty.
                    case 1:
                    case 31:
                        VoiceAttachmentData voiceAttachmentData = message.getDataOf(VoiceAttachmentData.class);
                        _exInfo.put("p", voiceAttachmentData.getWebPath());
                        _exInfo.put("f", voiceAttachmentData.getFileName());
                        _exInfo.put("t", voiceAttachmentData.getDuration());
                        break;
                    case 3:
                        LongTextAttachmentData longTextAttachmentData = message.getDataOf(LongTextAttachmentData.class);
                        // For long text, "c" carries the text shown before the file is read,
                        // and the uploaded file's web path travels in _exInfo under "p".
                        _msgContent.put("c", longTextAttachmentData.getText());
                        _exInfo.put("p", longTextAttachmentData.getWebPath());
                        _exInfo.put("f", longTextAttachmentData.getFileName());
                        // Long text builds the same "ats" mention array as media type 0.
                        AltData atData3 = message.getDataOf(AltData.class);
                        if (atData3 != null && !atData3.getItems().isEmpty()) {
                            List<AltData.AltItem> atList = atData3.getItems();
                            JSONArray atArray = new JSONArray();
                            for (int i = 0; i < atList.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                AltData.AltItem alt = atList.get(i);
                                jsonObject.put("at", alt.attachId);
                                jsonObject.put("atn", alt.name);
                                atArray.put(jsonObject);
                            }
                            if (atArray.length() > 0) {
                                _exInfo.put("ats", atArray);
                            }
                        }
                        break;
                    case 4:
                        // The emoji ID is written twice: into _exInfo as "i" next to the count
                        // "n", and into _msgContent under "s_msg_ej".
                        EmojiData emojiData = message.getDataOf(EmojiData.class);
                        _exInfo.put("i", emojiData.getEmojiId());
                        _exInfo.put("n", emojiData.getEmojiCount());
                        _msgContent.put("s_msg_ej", emojiData.getEmojiId());
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.getMsgType() == 1) {
            try {
                RoomUriData roomUriData = message.getDataOf(RoomUriData.class);
                _msgContent.put("c", roomUriData.getRoomId());
                _exInfo.put("rn", roomUriData.getRoomOwnerName());
                _exInfo.put("rt", roomUriData.getRoomType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.getMsgType() == 8) {
            try {
                RoomUriData roomUriData = message.getDataOf(RoomUriData.class);
                _msgContent.put("c", roomUriData.getRoomId());
                _exInfo.put("rn", roomUriData.getRoomOwnerName());
                _exInfo.put("rt", roomUriData.getRoomType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.getMsgType() == 4) {
            // getDataOf runs outside the try, so only JSON errors are caught. The link title
            // becomes "c" in _msgContent, while the description also uses "c" but inside _exInfo,
            // with the URL as "u".
            ShareLinkData shareLinkData = message.getDataOf(ShareLinkData.class);
            try {
                _msgContent.put("c", shareLinkData.getLinkTitle());
                _exInfo.put("c", shareLinkData.getLinkDescription());
                _exInfo.put("u", shareLinkData.getLinkUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        param.put("_msgContent", _msgContent.toString());
        param.put("_exInfo", _exInfo.toString());
        AppBootstrap.requestWithParams("sendPublicRoomMsg", param);
    }

    /**
     * lastSmsId is passed through as a long under _lastSmsID.
     */
    public static void getHistoryMessages(int roomId, long lastSmsId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        param.put("_lastSmsID", lastSmsId);
        AppBootstrap.requestWithParams("getPublicRoomHistoryMsg", param);
    }

    /**
     * decCoin goes out as an int under _decCoin, alongside the notice text and user name.
     */
    public static void noticeRoom(int roomId, String userName, String content, int decCoin) {
        Map<String, Object> param = new HashMap<>();
        param.put("_userName", userName);
        param.put("_roomID", roomId);
        param.put("_content", content);
        param.put("_decCoin", decCoin);
        AppBootstrap.requestWithParams("noticePublicRoom", param);
    }
}
