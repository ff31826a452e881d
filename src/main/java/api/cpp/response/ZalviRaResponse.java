/*
 * Turns JSON callbacks about public rooms into typed calls on one shared ZalviRaListener, which by
 * default is a ZalviRaEventHandler. Each public entry point parses its data string with org.json
 * and falls back to zero or empty defaults when parsing fails; most entry points then dispatch
 * whenever the listener field is non-null. Room messages go through jsonToRecvMessage for a single
 * live message, or through jsonToHistoryMessage for each history entry. Both read the same fields
 * under different key spellings, choose a payload class from the message type and media type, and
 * add it to a Message2.
 */
package api.cpp.response;

import android.text.TextUtils;

import api.JsonUtils;

import zalvira.data.CountdownItem;
import zalvira.data.SilenceUserTipsData;
import zalvira.hall.ZalviRaEventHandler;
import zalvira.hall.ZalviRaListener;

import chatroom.core.model.RoomSummary;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import message.data.AltData;
import message.data.BubbleData;
import message.data.ZalviRaPublishData;
import message.data.EmojiData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.RoomUriData;
import message.data.ShareLinkData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.data.VoiceAttachmentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大厅回调类
 *
 */
public class ZalviRaResponse {

    /**
     * Being public and non-final, this can be reassigned from outside; every dispatch below checks
     * it for null first, so a null value makes the callbacks do nothing rather than fail.
     */
    public static ZalviRaListener sZalviRaResponse = new ZalviRaEventHandler();
    //onJoinPublicRoom
    public static void onJoinPublicRoom(int errorCode, String data) {
        // The payload is parsed only on success, so a non-zero error code still reaches the
        // listener but with room ID 0; for example, errorCode 5 dispatches (5, 0).
        int nRoomFlag = 0;
        if (errorCode == 0) {
            try {
                JSONObject jsnItem = new JSONObject(data);
                nRoomFlag = jsnItem.getInt("_roomID");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sZalviRaResponse) {
            sZalviRaResponse.onJoinPublicRoom(errorCode, nRoomFlag);
        }
    }
    //onExitPublicRoom
    public static void onExitPublicRoom(int errorCode, String data) {
        int nRoomFlag = 0;

        // Unlike onJoinPublicRoom, the payload is parsed whatever the error code is, and a missing
        // or bad _roomID leaves the room ID at 0 while the listener is still called.
        try {
            JSONObject jsnItem = new JSONObject(data);
            nRoomFlag = jsnItem.getInt("_roomID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sZalviRaResponse) {
            sZalviRaResponse.onExitPublicRoom(errorCode, nRoomFlag);
        }
    }
    //onPublicRoomClose
    public static void onPublicRoomClose(int errorCode, String data) {
        int nRoomFlag = 0;
        try {
            JSONObject jsnItem = new JSONObject(data);
            nRoomFlag = jsnItem.getInt("_roomID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sZalviRaResponse) {
            // The error code is not forwarded; the listener receives only the room ID, which is 0
            // if parsing failed.
            sZalviRaResponse.onPublicRoomClose(nRoomFlag);
        }
    }
    //onQueryPublicRoomMemberCount
    public static void onQueryPublicRoomMemberCount(int errorCode, String data) {
        int nRoomFlag = 0;
        int nMemberCount = 0;

        // Both values stay 0 on a non-zero error code. Because the reads happen in order, a
        // present _roomID with a missing _memberCount keeps the room ID and leaves the count at 0.
        if (errorCode == 0) {
            try {
                JSONObject jsnItem = new JSONObject(data);
                nRoomFlag = jsnItem.getInt("_roomID");
                nMemberCount = jsnItem.getInt("_memberCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != sZalviRaResponse) {
            sZalviRaResponse.onQueryPublicRoomMemberCount(errorCode, nRoomFlag, nMemberCount);
        }

    }
    //onSendPublicRoomMsg
    public static void onSendPublicRoomMsg(int errorCode, String data) {
        int nRoomFlag = 0;
        long nSeqId = 0;
        long nSmsId = 0;

        // Fields are read in order, so a JSONException part-way keeps the values read before it:
        // with _roomID present but _seqID missing, the listener gets the room ID with seq and sms
        // IDs of 0. The two IDs are read as longs through JsonUtils.getLong rather than getInt.
        try {
            JSONObject jsnItem = new JSONObject(data);
            nRoomFlag = jsnItem.getInt("_roomID");
            nSeqId = JsonUtils.getLong(jsnItem, "_seqID");
            nSmsId = JsonUtils.getLong(jsnItem,"_smsID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sZalviRaResponse) {
            sZalviRaResponse.onSendPublicRoomMsg(errorCode, nRoomFlag, nSeqId, nSmsId);
        }
    }
    //onRecvPublicRoomMsg
    public static void onRecvPublicRoomMsg(int errorCode, String data) {
        int nRoomFlag = 0;
        Message2 message2 = null;
        try {
            JSONObject jsnItem = new JSONObject(data);
            nRoomFlag = jsnItem.getInt("_roomID");
            //解析message
            message2 = jsonToRecvMessage(jsnItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != sZalviRaResponse) {
            sZalviRaResponse.onRecvPublicRoomMsg(errorCode, nRoomFlag, message2);
        }
    }
    //onGetPublicRoomHistoryMsg
    public static void onGetPublicRoomHistoryMsg(int errorCode, String data) {
        int nRoomFlag =0;
        List<Message2>messages = new ArrayList<>();
        boolean bFlag = false;
        try {
            JSONObject jsnItem = new JSONObject(data);
            nRoomFlag =  jsnItem.getInt("_roomID");
            // The history counts as finished only when _isFinish equals 1; any other integer gives
            // false.
            bFlag = jsnItem.getInt("_isFinish") == 1;
            messages = new ArrayList<>();
            JSONArray array = jsnItem.getJSONArray("_list");
            // Entries are converted in order. A JSONException on any entry ends the loop, and the
            // listener still receives the entries converted before it, together with the room ID
            // and finish flag already read.
            for(int i = 0 ; i < array.length(); i++)
            {
                Message2 message2 = jsonToHistoryMessage(array.getJSONObject(i));
                if (null != message2) {
                    messages.add(message2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != sZalviRaResponse) {
            sZalviRaResponse.onGetPublicRoomHistoryMsg(errorCode, nRoomFlag, messages, bFlag);
        }

    }
    //解析RoomSummary
    private static RoomSummary jsonTORoomLatestMsg(JSONObject jsnItem) {
        if (null == jsnItem) {
            return null;
        }
        try {
            RoomSummary latestMsg = new RoomSummary();
            latestMsg.setName(jsnItem.optString("ex_info"));
            latestMsg.setCount(jsnItem.optInt("media_type"));
            latestMsg.setIntro(new JSONObject(jsnItem.optString("msg_content")).getString("c"));
            latestMsg.setLevel(jsnItem.optInt("msg_type"));
            latestMsg.setTime(jsnItem.optLong("send_DT"));
            latestMsg.setIcon(jsnItem.optString("sender_name"));
            latestMsg.setType(jsnItem.optInt("sender_id"));
            latestMsg.setState(jsnItem.optInt("sms_id"));
            return latestMsg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //onNoticePublicRoom
    public static void onNoticePublicRoom(int errorCode, String data) {
        // Unlike the room callbacks above, the dispatch sits inside the try, so if any of the
        // three keys is missing nothing is dispatched.
        try {
            JSONObject jsnItem = new JSONObject(data);
            String strUserName = jsnItem.getString("_userName");
            String strContent = jsnItem.getString("_content");
            int nCoin = jsnItem.getInt("_decCoin");
            if (null != sZalviRaResponse) {
                sZalviRaResponse.onNoticePublicRoom(errorCode, strUserName, strContent, nCoin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //onNotifyPublicRoomNotice
    public static void onNotifyPublicRoomNotice(int errorCode, String data) {
        // All six keys are required; a missing one throws before the CountdownItem is built, and
        // no callback is made.
        try {
            JSONObject jsnItem = new JSONObject(data);

            String strContent = jsnItem.getString("_content");
            String strUserName = jsnItem.getString("_userName");
            // Field names and countdown setters do not line up here; the countdown gets exactly the
            // values read below, so keep the keys and setters paired as written.
            int userId = jsnItem.getInt("_userID");
            int decCoin = jsnItem.getInt("_decCoin");
            int startDt = jsnItem.getInt("_startDT");
            int leftTime = jsnItem.getInt("_leftTime");

            CountdownItem countdownItem = new CountdownItem();
            countdownItem.setName(strContent);
            countdownItem.setStartTime(decCoin);
            countdownItem.setEndTime(leftTime);
            countdownItem.setOffset(startDt);

            countdownItem.setDuration(userId);
            countdownItem.setDescription(strUserName);

            // As in onNoticePublicRoom, the dispatch happens only when every read above succeeded.
            if (null != sZalviRaResponse) {
                sZalviRaResponse.onNotifyPublicRoomNotice(errorCode, countdownItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //解析Message2
    private static Message2 jsonToRecvMessage(JSONObject jsnItem) throws JSONException {
        if (null == jsnItem) {
            return null;
        }

        int nUserId = jsnItem.getInt("_senderID");
        String strUserName = jsnItem.getString("_senderName");
        int nDt = jsnItem.getInt("_sendDT");
        int nSmsId = jsnItem.getInt("_smsID");
        int nMsgType = jsnItem.getInt("_msgType");
        int nMediaType = jsnItem.getInt("_mediaType");

        // _msgContent may hold a JSON object or plain text. Plain text such as "hello" or "12345"
        // fails the object parse below and leaves jsnContent null, so later branches use the raw
        // string. An object such as {"c":"hello"} is read through its "c" key instead.
        String strContent = jsnItem.getString("_msgContent");
        JSONObject jsnContent = null;
        try {
            jsnContent = new JSONObject(strContent);
        } catch (JSONException e) {
            //不做处理，普通的文本消息会在这里抛出异常
        }

        String strEsInfo = jsnItem.getString("_exInfo");
        JSONObject jsnEsInfo;
        // An empty _exInfo becomes an empty object so that the has/opt lookups below return
        // defaults; required lookups such as getString("p") then throw a JSONException.
        if (!TextUtils.isEmpty(strEsInfo)) {
            jsnEsInfo = new JSONObject(strEsInfo);
        } else {
            jsnEsInfo = new JSONObject();
        }

        Message2 message2 = new Message2();

        message2.setUserId(nUserId);
        message2.setUserName(strUserName);
        message2.setLeaveTime(nDt);

        message2.setMsgType(nMsgType);
        message2.setMediaType(nMediaType);
        message2.setSmsId(nSmsId);

        int nMasterId = MasterManager.getMasterId();
        // ioType is 0 when the sender equals the ID returned by MasterManager.getMasterId(), and 1
        // for anyone else; for example, sender 1001 with master 1001 gives 0.
        int nOwnerIoType = (nUserId == nMasterId) ? 0 : 1;
        message2.setIoType(nOwnerIoType);

        // Most cases add one payload item. Text and long text with an ats array add a second item
        // (AltData). Types 8 and 4 add nothing for media types they do not handle.
        switch (nMsgType) {
            case 0:
                if (nMediaType == 0) {
                    if (jsnContent != null) {
                        message2.addData(new TextData(jsnContent.getString("c")));
                    } else {
                        message2.addData(new TextData(strContent));
                    }

                    // Each ats entry needs an integer "at", and entries whose "at" is 0 are
                    // dropped. The AltData is attached even when every entry was dropped; for
                    // example, [{"at":0}] yields an empty AltData.
                    if (jsnEsInfo.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray jsonArray = jsnEsInfo.getJSONArray("ats");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            AltData.AltItem item = new AltData.AltItem();
                            item.attachId = jsonArray.getJSONObject(j).getInt("at");
                            item.name = jsonArray.getJSONObject(j).optString("atn");
                            if (item.attachId != 0) {
                                altData.addItem(item);
                            }
                        }
                        message2.addData(altData);
                    }
                } else if (nMediaType == 3) {
                    LongTextAttachmentData longTextAttachmentData = new LongTextAttachmentData();
                    if (jsnContent != null) {
                        longTextAttachmentData.setText(jsnContent.getString("c"));
                    } else {
                        longTextAttachmentData.setText(strContent);
                    }
                    // Long text requires both "p" and "f" in the extra info; without them a
                    // JSONException aborts the whole message.
                    longTextAttachmentData.setWebPath(jsnEsInfo.getString("p"));
                    longTextAttachmentData.setFileName(jsnEsInfo.getString("f"));

                    message2.addData(longTextAttachmentData);

                    if (jsnEsInfo.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray jsonArray = jsnEsInfo.getJSONArray("ats");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            AltData.AltItem item = new AltData.AltItem();
                            item.attachId = jsonArray.getJSONObject(j).getInt("at");
                            item.name = jsonArray.getJSONObject(j).optString("atn");
                            if (item.attachId != 0) {
                                altData.addItem(item);
                            }
                        }
                        message2.addData(altData);
                    }
                } else if (nMediaType == 1 || nMediaType == 31) {
                    VoiceAttachmentData voiceData = new VoiceAttachmentData();
                    voiceData.setFileName(jsnEsInfo.getString("f"));
                    voiceData.setWebPath(jsnEsInfo.getString("p"));
                    voiceData.setDuration(jsnEsInfo.getInt("t"));

                    message2.addData(voiceData);
                } else if (nMediaType == 4) {
                    EmojiData emojiData = new EmojiData();
                    int nEmojiId = 0;
                    try {
                        // The emoji ID comes from "i" and goes through Integer.parseInt. A
                        // non-numeric value leaves the ID at 0, and a missing "n" gives a count of
                        // 0 through optInt.
                        nEmojiId = Integer.parseInt(jsnEsInfo.getString("i"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    emojiData.setEmojiId(nEmojiId);
                    emojiData.setEmojiCount(jsnEsInfo.optInt("n"));

                    message2.addData(emojiData);
                } else if (nMediaType == 8) {
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    if (jsnContent != null) {
                        tipsBoardData.setTipsTitle(jsnContent.getString("c"));
                    } else {
                        tipsBoardData.setTipsTitle(strContent);
                    }
                    tipsBoardData.setTipsType(1);
                    message2.addData(tipsBoardData);
                } else {
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    tipsBoardData.setTipsType(7);
                    message2.addData(tipsBoardData);
                    message2.setMediaType(8);
                }
                break;
            case 1: {
                RoomUriData roomUriData = new RoomUriData();
                int nRoomId = 0;

                // The room ID is either the "c" field of JSON content or the whole plain content
                // parsed as an integer. Plain "12345" gives 12345, and non-numeric text leaves 0.
                // The optional "rn" and "rt" keys default to an empty string and 0.
                try {
                    if (jsnContent != null) {
                        nRoomId = jsnContent.getInt("c");
                    } else {
                        nRoomId = Integer.parseInt(strContent);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                roomUriData.setRoomId(nRoomId);
                roomUriData.setRoomOwnerName(jsnEsInfo.optString("rn"));
                roomUriData.setRoomType(jsnEsInfo.optInt("rt"));
                message2.addData(roomUriData);
                break;
            }
            case 3:
                // These structured types need JSON content: if the first parse failed, parsing the
                // same string again throws once more, and the JSONException leaves the method.
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }

                SilenceUserTipsData dataUser = new SilenceUserTipsData();
                dataUser.setUserId(jsnContent.getInt("uid"));
                dataUser.setUserName(jsnContent.getString("un"));

                message2.addData(dataUser);
                break;
            //大厅类型的消息
            case 2:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                // Only the live path logs the raw content, and it does so for this type and for
                // type 5.
                AppLogger.i("ZalviRaResponse", "====" + strContent);

                GiftNotifyData giftData = new GiftNotifyData();
                giftData.setGiverId(jsnContent.getInt("ggid"));
                giftData.setGiverName(jsnContent.getString("ggn"));
                giftData.setReceiverId(jsnContent.getInt("grid"));
                giftData.setReceiverName(jsnContent.getString("grn"));
                giftData.setProductId(jsnContent.getInt("gpid"));
                giftData.setProductCoin(jsnContent.getInt("coin"));
                giftData.setProductPoint(jsnContent.getInt("point"));
                giftData.setProductCharm(jsnContent.getInt("charm"));
                giftData.setTicketCount(jsnContent.getInt("level"));
                giftData.setTicketBonus(jsnContent.getInt("rid"));
                message2.addData(giftData);
                break;
            case 7:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                GiftGrabData2 giftGrab = new GiftGrabData2();
                giftGrab.setGiftGrabId(jsnContent.getInt("ggid"));
                giftGrab.setGiverName(jsnContent.getString("ggn"));
                giftGrab.setReceiverId(jsnContent.getInt("grid"));
                giftGrab.setReceiverName(jsnContent.getString("grn"));
                // A "get" value of 1 maps to 3, and any other value maps to 1.
                giftGrab.setProductId(jsnContent.getInt("get") == 1 ? 3 :
                        1);
                message2.addData(giftGrab);
                break;
            case 6:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                GiftSpreadData giftSpread = new GiftSpreadData();
                giftSpread.setCount(jsnContent.getInt("gcnt"));
                giftSpread.setGiverId(jsnContent.getInt("gid"));
                giftSpread.setGiftGrabId(jsnContent.getInt("ggid"));
                // "sgid" is read as a long through JsonUtils.getLong, unlike the int IDs around
                // it.
                giftSpread.setSpreadId(JsonUtils.getLong(jsnContent, "sgid"));
                giftSpread.setGiverName(jsnContent.getString("ggn"));
                giftSpread.setReceiverName(jsnContent.getString("c"));
                message2.addData(giftSpread);
                break;
            // Type 5 fills a GiftNotifyData from the same keys as type 2, with the same required
            // fields.
            case 5:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                AppLogger.i("ZalviRaResponse", "====" + strContent);

                GiftNotifyData giftData2 = new GiftNotifyData();
                giftData2.setGiverId(jsnContent.getInt("ggid"));
                giftData2.setGiverName(jsnContent.getString("ggn"));
                giftData2.setReceiverId(jsnContent.getInt("grid"));
                giftData2.setReceiverName(jsnContent.getString("grn"));
                giftData2.setProductId(jsnContent.getInt("gpid"));
                giftData2.setProductCoin(jsnContent.getInt("coin"));
                giftData2.setProductPoint(jsnContent.getInt("point"));
                giftData2.setProductCharm(jsnContent.getInt("charm"));
                giftData2.setTicketCount(jsnContent.getInt("level"));
                giftData2.setTicketBonus(jsnContent.getInt("rid"));
                message2.addData(giftData2);
                break;
            case 8:
                // Only media types 19 and 23 carry a room link here, parsed the same way as type
                // 1; other type-8 messages get no payload item.
                if (nMediaType == 19 || nMediaType == 23) {
                    RoomUriData roomUriData = new RoomUriData();
                    int nRoomId = 0;

                    try {
                        if (jsnContent != null) {
                            nRoomId = jsnContent.getInt("c");
                        } else {
                            nRoomId = Integer.parseInt(strContent);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    roomUriData.setRoomId(nRoomId);
                    roomUriData.setRoomOwnerName(jsnEsInfo.optString("rn"));
                    roomUriData.setRoomType(jsnEsInfo.optInt("rt"));
                    message2.addData(roomUriData);
                }
                break;
            case 4:
                // Share links are built only for media type 0. The title comes from the content,
                // and "c" and "u" are required in the extra info.
                if (nMediaType == 0) {
                    ShareLinkData shareLinkData = new ShareLinkData();
                    if (jsnContent != null) {
                        shareLinkData.setLinkTitle(jsnContent.getString("c"));
                    } else {
                        shareLinkData.setLinkTitle(strContent);
                    }
                    shareLinkData.setLinkDescription(jsnEsInfo.getString("c"));
                    shareLinkData.setLinkUrl(jsnEsInfo.getString("u"));
                    message2.addData(shareLinkData);
                }
                break;
            case 9:
            case 10:
                // The raw extra-info and content strings are used directly as the hall and
                // publisher names.
                ZalviRaPublishData publishData = new ZalviRaPublishData();
                publishData.setHallName(strEsInfo);
                publishData.setPublisherName(strContent);
                // The start time is the current time in whole seconds, truncated to int; for
                // example, 12345678 ms becomes 12345.
                publishData.setStartTime((int) (System.currentTimeMillis() / 1000));

                message2.addData(publishData);
                break;
            default:
                // Unknown message types fall back to a type-7 tips board, with the media type
                // forced to 8.
                TipsBoardData tipsBoardData = new TipsBoardData();
                tipsBoardData.setTipsType(7);
                message2.addData(tipsBoardData);
                message2.setMediaType(8);
                break;
        }

        // The bubble item is appended after the switch for any type whose content is a JSON object
        // with "s_msg_bb", including content that was first parsed inside a case.
        if (jsnContent != null && jsnContent.has("s_msg_bb")) {
            message2.addData(new BubbleData(jsnContent.getInt("s_msg_bb")));
        }

        return message2;
    }
    //解析Message2
    private static Message2 jsonToHistoryMessage(JSONObject jsnItem) throws JSONException {
        if (null == jsnItem) {
            return null;
        }

        int nUserId = jsnItem.getInt("sender_id");
        String strUserName = jsnItem.getString("sender_name");
        int nDt = jsnItem.getInt("send_dt");
        int nSmsId = jsnItem.getInt("sms_id");
        int nMsgType = jsnItem.getInt("msg_type");
        int nMediaType = jsnItem.getInt("media_type");

        // Plain-text content fails this parse and leaves jsnContent null, so later branches fall
        // back to the raw string.
        String strContent = jsnItem.getString("msg_content");
        JSONObject jsnContent = null;
        try {
            jsnContent = new JSONObject(strContent);
        } catch (JSONException e) {
            //不做处理，普通的文本消息会在这里抛出异常
        }

        String strEsInfo = jsnItem.getString("ex_info");

        JSONObject jsnEsInfo;
        // An empty ex_info becomes an empty object, so optional lookups return defaults and
        // required ones throw.
        if (!TextUtils.isEmpty(strEsInfo)) {
            jsnEsInfo = new JSONObject(strEsInfo);
        } else {
            jsnEsInfo = new JSONObject();
        }

        Message2 message2 = new Message2();

        message2.setUserId(nUserId);
        message2.setUserName(strUserName);
        message2.setLeaveTime(nDt);

        message2.setMsgType(nMsgType);
        message2.setMediaType(nMediaType);
        message2.setSmsId(nSmsId);

        int nMasterId = MasterManager.getMasterId();
        // Own messages get ioType 0 and all others 1, compared against MasterManager.getMasterId()
        // when the entry is parsed.
        int nOwnerIoType = (nUserId == nMasterId) ? 0 : 1;
        message2.setIoType(nOwnerIoType);

        switch (nMsgType) {
            case 0:
                if (nMediaType == 0) {
                    if (jsnContent != null) {
                        message2.addData(new TextData(jsnContent.getString("c")));
                    } else {
                        message2.addData(new TextData(strContent));
                    }

                    // ats entries whose "at" is 0 are skipped, but the AltData is still attached.
                    if (jsnEsInfo.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray jsonArray = jsnEsInfo.getJSONArray("ats");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            AltData.AltItem item = new AltData.AltItem();
                            item.attachId = jsonArray.getJSONObject(j).getInt("at");
                            item.name = jsonArray.getJSONObject(j).optString("atn");
                            if (item.attachId != 0) {
                                altData.addItem(item);
                            }
                        }
                        message2.addData(altData);
                    }
                } else if (nMediaType == 3) {
                    LongTextAttachmentData longTextAttachmentData = new LongTextAttachmentData();
                    if (jsnContent != null) {
                        longTextAttachmentData.setText(jsnContent.getString("c"));
                    } else {
                        longTextAttachmentData.setText(strContent);
                    }
                    // "p" and "f" are required for long text, as in the live path.
                    longTextAttachmentData.setWebPath(jsnEsInfo.getString("p"));
                    longTextAttachmentData.setFileName(jsnEsInfo.getString("f"));

                    message2.addData(longTextAttachmentData);

                    if (jsnEsInfo.has("ats")) {
                        AltData altData = new AltData();
                        JSONArray jsonArray = jsnEsInfo.getJSONArray("ats");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            AltData.AltItem item = new AltData.AltItem();
                            item.attachId = jsonArray.getJSONObject(j).getInt("at");
                            item.name = jsonArray.getJSONObject(j).optString("atn");
                            if (item.attachId != 0) {
                                altData.addItem(item);
                            }
                        }
                        message2.addData(altData);
                    }
                } else if (nMediaType == 1 || nMediaType == 31) {
                    // Voice requires "f", "p" and an integer "t".
                    VoiceAttachmentData voiceData = new VoiceAttachmentData();
                    voiceData.setFileName(jsnEsInfo.getString("f"));
                    voiceData.setWebPath(jsnEsInfo.getString("p"));
                    voiceData.setDuration(jsnEsInfo.getInt("t"));

                    message2.addData(voiceData);
                } else if (nMediaType == 4) {
                    EmojiData emojiData = new EmojiData();
                    int nEmojiId = 0;
                    try {
                        // A non-numeric "i" leaves the emoji ID at 0.
                        nEmojiId = Integer.parseInt(jsnEsInfo.getString("i"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    emojiData.setEmojiId(nEmojiId);
                    emojiData.setEmojiCount(jsnEsInfo.optInt("n"));

                    message2.addData(emojiData);
                } else if (nMediaType == 8) {
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    if (jsnContent != null) {
                        tipsBoardData.setTipsTitle(jsnContent.getString("c"));
                    } else {
                        tipsBoardData.setTipsTitle(strContent);
                    }
                    tipsBoardData.setTipsType(1);
                    message2.addData(tipsBoardData);
                } else {
                    // Fallback for other media types: tips type 7, with the media type forced to
                    // 8.
                    TipsBoardData tipsBoardData = new TipsBoardData();
                    tipsBoardData.setTipsType(7);
                    message2.addData(tipsBoardData);
                    message2.setMediaType(8);
                }
                break;
            case 1: {
                RoomUriData roomUriData = new RoomUriData();
                int nRoomId = 0;

                // The room ID comes from "c" or from the plain string; non-numeric text leaves it
                // at 0.
                try {
                    if (jsnContent != null) {
                        nRoomId = jsnContent.getInt("c");
                    } else {
                        nRoomId = Integer.parseInt(strContent);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                roomUriData.setRoomId(nRoomId);
                roomUriData.setRoomOwnerName(jsnEsInfo.optString("rn"));
                roomUriData.setRoomType(jsnEsInfo.optInt("rt"));
                message2.addData(roomUriData);
                break;
            }
            case 3:
                // Parsing content that has already failed throws again, so these types require
                // JSON content.
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }

                SilenceUserTipsData dataUser = new SilenceUserTipsData();
                dataUser.setUserId(jsnContent.getInt("uid"));
                dataUser.setUserName(jsnContent.getString("un"));

                message2.addData(dataUser);
                break;
            //大厅类型的消息
            case 2:
                // Unlike the live path, the content is not logged here.
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }

                GiftNotifyData giftData = new GiftNotifyData();
                giftData.setGiverId(jsnContent.getInt("ggid"));
                giftData.setGiverName(jsnContent.getString("ggn"));
                giftData.setReceiverId(jsnContent.getInt("grid"));
                giftData.setReceiverName(jsnContent.getString("grn"));
                giftData.setProductId(jsnContent.getInt("gpid"));
                giftData.setProductCoin(jsnContent.getInt("coin"));
                giftData.setProductPoint(jsnContent.getInt("point"));
                giftData.setProductCharm(jsnContent.getInt("charm"));
                giftData.setTicketCount(jsnContent.getInt("level"));
                giftData.setTicketBonus(jsnContent.getInt("rid"));
                message2.addData(giftData);
                break;
            case 7:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                GiftGrabData2 giftGrab = new GiftGrabData2();
                giftGrab.setGiftGrabId(jsnContent.getInt("ggid"));
                giftGrab.setGiverName(jsnContent.getString("ggn"));
                giftGrab.setReceiverId(jsnContent.getInt("grid"));
                giftGrab.setReceiverName(jsnContent.getString("grn"));
                // A "get" value of 1 maps to 3, and anything else maps to 1.
                giftGrab.setProductId(jsnContent.getInt("get") == 1 ? 3 :
                        1);
                message2.addData(giftGrab);
                break;
            case 6:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }
                GiftSpreadData giftSpread = new GiftSpreadData();
                giftSpread.setCount(jsnContent.getInt("gcnt"));
                giftSpread.setGiverId(jsnContent.getInt("gid"));
                giftSpread.setGiftGrabId(jsnContent.getInt("ggid"));
                giftSpread.setSpreadId(JsonUtils.getLong(jsnContent, "sgid"));
                giftSpread.setGiverName(jsnContent.getString("ggn"));
                giftSpread.setReceiverName(jsnContent.getString("c"));
                message2.addData(giftSpread);
                break;
            case 5:
                if (jsnContent == null) {
                    jsnContent = new JSONObject(strContent);
                }

                GiftNotifyData giftData2 = new GiftNotifyData();
                giftData2.setGiverId(jsnContent.getInt("ggid"));
                giftData2.setGiverName(jsnContent.getString("ggn"));
                giftData2.setReceiverId(jsnContent.getInt("grid"));
                giftData2.setReceiverName(jsnContent.getString("grn"));
                giftData2.setProductId(jsnContent.getInt("gpid"));
                giftData2.setProductCoin(jsnContent.getInt("coin"));
                giftData2.setProductPoint(jsnContent.getInt("point"));
                giftData2.setProductCharm(jsnContent.getInt("charm"));
                giftData2.setTicketCount(jsnContent.getInt("level"));
                giftData2.setTicketBonus(jsnContent.getInt("rid"));
                message2.addData(giftData2);
                break;
            case 8:
                // Other media types under type 8 add no payload.
                if (nMediaType == 19 || nMediaType == 23) {
                    RoomUriData roomUriData = new RoomUriData();
                    int nRoomId = 0;

                    try {
                        if (jsnContent != null) {
                            nRoomId = jsnContent.getInt("c");
                        } else {
                            nRoomId = Integer.parseInt(strContent);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    roomUriData.setRoomId(nRoomId);
                    roomUriData.setRoomOwnerName(jsnEsInfo.optString("rn"));
                    roomUriData.setRoomType(jsnEsInfo.optInt("rt"));
                    message2.addData(roomUriData);
                }
                break;
            case 4:
                // Only media type 0 produces a share link.
                if (nMediaType == 0) {
                    ShareLinkData shareLinkData = new ShareLinkData();
                    if (jsnContent != null) {
                        shareLinkData.setLinkTitle(jsnContent.getString("c"));
                    } else {
                        shareLinkData.setLinkTitle(strContent);
                    }
                    shareLinkData.setLinkDescription(jsnEsInfo.getString("c"));
                    shareLinkData.setLinkUrl(jsnEsInfo.getString("u"));
                    message2.addData(shareLinkData);
                }
                break;
            case 9:
            case 10:
                // Unlike the live path, no start time is set here.
                ZalviRaPublishData publishData = new ZalviRaPublishData();
                publishData.setHallName(strEsInfo);
                publishData.setPublisherName(strContent);

                message2.addData(publishData);
                break;
            default:
                // Unknown message types become a type-7 tips board with media type 8.
                TipsBoardData tipsBoardData = new TipsBoardData();
                tipsBoardData.setTipsType(7);
                message2.addData(tipsBoardData);
                message2.setMediaType(8);
                break;
        }

        // As in the live path, a bubble is added when the JSON content carries "s_msg_bb".
        if (jsnContent != null && jsnContent.has("s_msg_bb")) {
            message2.addData(new BubbleData(jsnContent.getInt("s_msg_bb")));
        }

        return message2;
    }


}
