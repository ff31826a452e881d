/*
 * Turns responses and notifications, each passed as a result code and a JSON string, into typed
 * values and forwards them to one MessageCallback, a MessageEventHandler created in the static
 * initializer. Each public static handler parses only the fields it needs, fills a data object or
 * list, and calls the matching callback method. Most catch parse failures and print the stack
 * trace, so bad input leads either to no callback or to one carrying zero defaults, depending on
 * the handler. Live and cached chat messages both go through jsonToMessage, which maps the media
 * type to attached data items and then appends bubble, read and ring extras. Live and cached
 * messages also share a filter that drops room links to the current room while single match is
 * blocked.
 */
package api.cpp.response;

import android.text.TextUtils;

import api.JsonUtils;

import chatroom.core.manager.ChatRoomManager;
import chatroom.daodao.message.PetDivinationMessage;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DateUtil;

import common.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import message.data.ActionData;
import message.data.ApprenticeReadData;
import message.data.ArticleData;
import message.data.BubbleData;
import message.data.CallInfo;
import message.data.EmojiData;
import message.data.GiftChatData;
import message.data.GroupUriData;
import message.data.LongTextAttachmentData;
import message.data.MatchGameData;
import message.data.Message2;
import message.data.MedalRecvData;
import message.data.MomentPushData;
import message.data.OrnamentData;
import message.data.PictureAttachmentData;
import message.data.RecommendRoomInfo;
import message.data.RevokeData;
import message.data.RingData;
import message.data.RoomDetailData;
import message.data.RoomMemberInfo;
import message.data.RoomUriData;
import message.data.ShareLinkData;
import message.data.ShareMomentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TipsBoardData;
import message.data.VideoAttachmentData;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;

import message.manager.MessageCallback;
import message.manager.MessageEventHandler;
import message.manager.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privilege.model.PrivilegeInfo;

public class MessageResponse {
    /**
     * Private, with no setter here, and assigned only in the static block, so after class load it
     * always holds the same MessageEventHandler; the null checks in some handlers therefore never
     * skip within this class.
     */
    private static MessageCallback sIMessageResponse;

    static {
        sIMessageResponse = new MessageEventHandler();
    }

    /**
     * Returns the one handler instance that every parser here forwards to; each call returns the
     * same object.
     */
    public static MessageCallback getMessageResponse() {
        return sIMessageResponse;
    }

    /**
     * The three fields are read in order inside one try, so a failure leaves the failing field and
     * those after it at zero while earlier ones keep their values, and the callback still fires
     * with the result code. Example: content that is not JSON gives the callback (result, 0, 0,
     * 0).
     */
    public static void onSendMsg(int result, String content) {
        int seqId = 0;
        long msgId = 0;
        int sendTime = 0;
        try {
            JSONObject jsonObj = new JSONObject(content);
            seqId = jsonObj.getInt("_seqID");
            msgId = JsonUtils.getLong(jsonObj, "_smsID");
            sendTime = jsonObj.getInt("_leaveDT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(sIMessageResponse != null) {
            sIMessageResponse.onSendMessageResult(result, seqId, msgId, sendTime);
        }
    }

    /**
     * Only the listed _smsType values are handled; any other type, including 11, is parsed far
     * enough to read the type and then ignored. Type 12 raises a moment notification instead of
     * building a message; every other handled type goes through jsonToMessage with isCache false.
     * Any exception drops the message with no callback.
     */
    public static void onRecvMsg(int result, String content) {

        try {
            JSONObject jsonObj = new JSONObject(content);
            int smsType = jsonObj.getInt("_smsType");
            int senderId = jsonObj.getInt("_senderID");

            switch (smsType) {
                case 101:
                case 102:
                case 0:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 12:
                    // For type 12, _exInfo must hold JSON text; its "tid" is passed on as a
                    // string, empty when the key is absent.
                    if (smsType == 12) {
                        String content1 = jsonObj.optString("_smsContent");
                        JSONObject extInfo = new JSONObject(jsonObj.getString("_exInfo"));
                        String tid = extInfo.optString("tid");
                        NotificationHelper.showMomentNotification(content1, senderId, tid);
                    } else {
                        Message2 message = jsonToMessage(jsonObj, false);
                        RoomUriData data = message.getDataOf(RoomUriData.class);
                        // While single match is blocked, a message carrying room-link data of room
                        // type 0 whose room id equals the current room id is dropped. Example:
                        // current room 5001 and exInfo ri 5001, rt 0 returns with no callback; rt
                        // 1 or ri 5002 is delivered.
                        if (data != null && ChatRoomManager.isSingleMatchBlocked()) {
                            if (data.getRoomType() == 0 && data.getRoomId() == ChatRoomManager.getRoomInfo().getRoomId()) {
                                return;
                            }
                        }
                        sIMessageResponse.onMessageReceived(message);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetMsgCache(int result, String content) {
        // The transaction keyed by the master id is ended first, for every result and before any
        // parsing, so it is closed even when the fetch failed or its JSON is bad.
        TransactionManager.endTransaction("getMessageCache_" + MasterManager.getMasterId(), null);

        // A nonzero result delivers nothing.
        if (result == 0) {
            try {
                JSONObject contentObj = new JSONObject(content);
                int count = contentObj.getInt("_count");
                // A count of zero returns before _list is read, so _list may be absent then;
                // otherwise the array length, not _count, bounds the loop.
                if (count == 0) {
                    return;
                }
                String list = contentObj.getString("_list");
                JSONArray jsonArray = new JSONArray(list);

                // every cached entry is delivered
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Cached entries use isCache true and are not filtered by _smsType, so unlike
                    // onRecvMsg a cached type 11 entry reaches the privilege branch.
                    Message2 message = jsonToMessage(jsonObject, true);
                    RoomUriData data = message.getDataOf(RoomUriData.class);
                    // Same single-match filter as onRecvMsg, but a matching entry is skipped with
                    // continue and later entries still go through. Because the try wraps the loop,
                    // an exception in one entry stops that entry and all after it, while earlier
                    // entries have already been delivered.
                    if (data != null && ChatRoomManager.isSingleMatchBlocked()) {
                        if (data.getRoomType() == 0 && data.getRoomId() == ChatRoomManager.getRoomInfo().getRoomId()) {
                            continue;
                        }
                    }
                    sIMessageResponse.onMessageReceived(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check-message results are received but not used.
     */
    public static void onCheckMsg(int result, String content) {
    }

    public static void onAddAccompanyInvite(int result, String content) {
        int rookieId = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // _rookieID is the only field read; a parse failure leaves it 0 and the callback still
            // fires with the result.
            rookieId = jsonObject.getInt("_rookieID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(sIMessageResponse != null) {
            sIMessageResponse.onAddAccompanyInviteResult(result, rookieId);
        }
    }

    public static void onSendReadNotification(int result, String content) {
        int userId = 0;
        int senderId = 0;
        int seqId = 0;
        long msgId = 0;
        // The payload is parsed only on success, so a nonzero result reports zeros for all four
        // ids; a parse failure on success leaves the failing field and those after it at zero.
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                userId = jsonObject.getInt("_userID");
                senderId = jsonObject.getInt("_smsSenderID");
                seqId = jsonObject.getInt("_seqID");
                msgId = JsonUtils.getLong(jsonObject, "_smsID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(sIMessageResponse != null) {
            sIMessageResponse.onReadNotificationResult(result, userId, senderId, seqId, msgId);
        }
    }

    public static void onUpdMaxRecvMsgID(int result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The callback fires only if parsing succeeds; on an exception nothing is reported.
            long maxMsgId = JsonUtils.getLong(jsonObject, "_maxMsgID");
            if (sIMessageResponse != null) {
                sIMessageResponse.onMaxReceivedMessageId(maxMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onCallRecordNotify(int result, String content) {
        // All five fields are read with getInt, so any missing one skips the callback. _callDT is
        // stored as the flag and _recordState as the status. Only JSONException is caught, so any
        // other runtime exception propagates to the caller.
        try {
            CallInfo callInfo = new CallInfo();
            JSONObject jsonObject = new JSONObject(content);
            int callerId = jsonObject.getInt("_callerID");//呼叫(主叫)用户ID
            int calleeId = jsonObject.getInt("_calleeID");//被呼叫(被叫)用户ID
            int recordState = jsonObject.getInt("_recordState");
            int talkDur = jsonObject.getInt("_talkDur");
            int callDt = jsonObject.getInt("_callDT");
            callInfo.setStatus(recordState);
            callInfo.setReceiverId(calleeId);
            callInfo.setCallerId(callerId);
            callInfo.setFlag(callDt);
            callInfo.setDuration(talkDur);
            sIMessageResponse.onCallRecord(callInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyTutorStep(int result, String content) {
        try {
            // _tutorID and _rookieID are required; the other fields default to 0 or the empty
            // string.
            JSONObject jsonObject = new JSONObject(content);
            int tutorId = jsonObject.getInt("_tutorID");
            int rookieId = jsonObject.getInt("_rookieID");
            int step = jsonObject.optInt("_step");
            int state = jsonObject.optInt("_state");
            int sendDt = jsonObject.optInt("_sendDT");
            String content1 = jsonObject.optString("_content", "");
            String exInfo = jsonObject.optString("_exInfo", "");

            RoomDetailData data = new RoomDetailData();
            data.setTutorId(tutorId);
            data.setRookieId(rookieId);
            data.setState(state);
            data.setStep(step);
            data.setExInfo(exInfo);
            data.setContent(content1);
            data.setSendTime(sendDt);
            sIMessageResponse.onTutorStep(result, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //导师发起任务
    public static void onNotifyTutorTaskStart(int result, String content) {
        try {
            // _list is required although every other field is optional. Each task entry is stored
            // in a RoomMemberInfo: task_id becomes the member id, content the member name and
            // reward_content the member avatar, so code that reads this task list sees those
            // fields under those names.
            JSONObject jsonObject = new JSONObject(content);
            int step = jsonObject.optInt("_step");
            int rookieId = jsonObject.optInt("_rookieID");
            String title = jsonObject.optString("_title", "");
            String footer = jsonObject.optString("_footers", "");
            String exInfo = jsonObject.optString("_exInfo", "");
            JSONArray array = jsonObject.getJSONArray("_list");

            RoomDetailData data = new RoomDetailData();
            data.setStep(step);
            data.setRookieId(rookieId);
            data.setTitle(title);
            data.setFooter(footer);
            data.setExInfo(exInfo);
            List<RoomMemberInfo> roomMemberInfoList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1;
                jsonObject1 = array.getJSONObject(i);
                RoomMemberInfo memberInfo = new RoomMemberInfo();
                memberInfo.setMemberId(jsonObject1.optInt("task_id"));
                memberInfo.setMemberName(jsonObject1.optString("content"));
                memberInfo.setMemberAvatar(jsonObject1.optString("reward_content"));
                roomMemberInfoList.add(memberInfo);
            }
            data.setTasks(roomMemberInfoList);
            sIMessageResponse.onTutorTaskStart(result, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //导师结束任务
    public static void onNotifyTutorTaskEnd(int result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int step = jsonObject.optInt("_step");
            int taskId = jsonObject.optInt("_taskID");
            String strContent = jsonObject.optString("_content", "");
            int gold = jsonObject.optInt("_gold");
            RoomDetailData data = new RoomDetailData();
            data.setStep(step);
            data.setTaskId(taskId);
            data.setContent(strContent);
            // The send time comes from the local clock via DateUtil.getNowTime(), not from the
            // payload; every field is optional, so only malformed JSON skips the callback.
            data.setSendTime(DateUtil.getNowTime());
            data.setGold(gold);
            sIMessageResponse.onTutorTaskEnd(result, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyRookieTaskStart(int result, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int tutorId = jsonObject.optInt("_tutorID");
            String strContent = jsonObject.optString("_content", "");
            String footer = jsonObject.optString("_footers", "");

            RoomDetailData data = new RoomDetailData();
            data.setTutorId(tutorId);
            // Stamped with local time as in the task-end handler; all fields are optional.
            data.setSendTime(DateUtil.getNowTime());
            data.setContent(strContent);
            data.setFooter(footer);
            sIMessageResponse.onRookieTaskStart(result, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a Message2 from one message object. _leaveDT, _senderID, _senderName, _exInfo,
     * _smsType and _mediaType are read with get methods and throw JSONException when missing, and
     * _exInfo is parsed again as JSON text. Any exception here propagates, so callers lose the
     * whole message. Each media branch adds its items in a fixed order, and after the switch the
     * bubble, read and ring extras are appended for every media type.
     */
    private static Message2 jsonToMessage(JSONObject jsonObject, boolean isCache) throws JSONException {
        long smsId = JsonUtils.getLong(jsonObject, "_smsID");
        int leaveDt = jsonObject.getInt("_leaveDT");
        int senderId = jsonObject.getInt("_senderID");
        String senderName = jsonObject.getString("_senderName");
        JSONObject exInfo = new JSONObject(jsonObject.getString("_exInfo"));
        int smsType = jsonObject.getInt("_smsType");
        int medeaType = jsonObject.getInt("_mediaType");
        Message2 message = new Message2();
        message.setSmsId(smsId);
        // The seq id is generated locally for each parsed message rather than read from the
        // payload.
        message.setSeqId(MessageUtils.generateSeqId());
        message.setLeaveTime(leaveDt);
        message.setUserId(senderId);
        message.setUserName(senderName);
        message.setMsgType(smsType);
        message.setMediaType(medeaType);
        // The raw type is set first and then type 101 is rewritten to 0; for example _smsType 101
        // yields msgType 0 while 102 stays 102. The media 0 branch below can still overwrite it
        // with 10001.
        if (smsType == 101) {
            message.setMsgType(0);
        }
        switch (medeaType) {
            case 0: {
                // Type 11 with media 0 becomes a privilege entry whose title is _smsContent and
                // whose type and data come from exInfo; no text item is added.
                if (smsType == 11) {
                    PrivilegeInfo privilegeInfo = new PrivilegeInfo();
                    privilegeInfo.setType(exInfo.getInt("s_prvlg_type"));
                    privilegeInfo.setTitle(jsonObject.getString("_smsContent"));
                    privilegeInfo.setData(exInfo.getString("s_prvlg_data"));
                    message.addData(privilegeInfo);
                } else {
                    // The text item is added first; each exInfo key below adds one more item, and
                    // several can apply to one message.
                    TextData textData = new TextData(jsonObject.getString("_smsContent"));
                    message.addData(textData);
                    // A "tid" key marks an action link: the message type becomes 10001 and "addr"
                    // is then required, so tid without addr throws and the message is lost.
                    if (exInfo.has("tid")) {
                        int contentType = 10001;
                        message.setMsgType(contentType);
                        ActionData actionData = new ActionData();
                        actionData.setTid(exInfo.getInt("tid"));
                        actionData.setSn(exInfo.optString("sn"));
                        actionData.setAddr(exInfo.getString("addr"));
                        actionData.setHighlight(exInfo.optString("highlight"));
                        message.addData(actionData);
                    }

                    // Room type defaults to 0, the value the single-match filter in the receive
                    // and cache handlers matches on; the isCache flag is recorded on the item.
                    if (exInfo.has("ri")) {
                        RoomUriData data = new RoomUriData();
                        int roomId = exInfo.optInt("ri");
                        data.setRoomId(roomId);
                        int type = exInfo.optInt("rt");
                        data.setRoomType(type);
                        data.setCacheMessage(isCache);
                        message.addData(data);
                    }

                    // "gi" also requires "mi"; the URI value is fixed at 0.
                    if (exInfo.has("gi")) {
                        GroupUriData data = new GroupUriData();
                        int groupId = exInfo.getInt("gi");
                        data.setGroupId(groupId);
                        int mutex = exInfo.getInt("mi");
                        data.setUriType(mutex);
                        data.setUriValue(0);
                        message.addData(data);
                    }
                    // A share link is detected by its description key "slc"; title and url default
                    // to empty.
                    if (exInfo.has("slc")) {
                        ShareLinkData data = new ShareLinkData();
                        String title = exInfo.optString("slt");
                        String content = exInfo.optString("slc");
                        String url = exInfo.optString("slu");
                        data.setLinkTitle(title);
                        data.setLinkDescription(content);
                        data.setLinkUrl(url);
                        message.addData(data);
                    }
                    // A medal also sets type 10001 and requires "ms"; with both tid and mid
                    // present the type is 10001 either way.
                    if (exInfo.has("mid")) {
                        int contentType = 10001;
                        message.setMsgType(contentType);
                        MedalRecvData data = new MedalRecvData();
                        int medalId = exInfo.getInt("mid");
                        data.setMedalId(medalId);
                        int starLevel = exInfo.getInt("ms");
                        data.setMedalStyle(starLevel);
                        message.addData(data);
                    }
                }
                break;
            }
            case 1: {
                String text = jsonObject.optString("_smsContent");
                // The text part is kept only when non-blank and is not trimmed: "  " is dropped, "
                // hi " is kept as is. Voice needs "f", "p" and "t".
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    TextData textData = new TextData(text);
                    message.addData(textData);
                }
                VoiceAttachmentData voiceAttachmentData = new VoiceAttachmentData();
                voiceAttachmentData.setFileName(exInfo.getString("f"));
                voiceAttachmentData.setWebPath(exInfo.getString("p"));
                voiceAttachmentData.setDuration(exInfo.getInt("t"));
                message.addData(voiceAttachmentData);
                break;
            }
            case 2: {
                // Media 2, 27 and 11 share this picture layout, differing in the constructor
                // argument (2 or 8) and, for 11, the extra items; "ar" defaults to 0.
                PictureAttachmentData pictureAttachmentData = new PictureAttachmentData(2);
                pictureAttachmentData.setFileName(exInfo.getString("f"));
                pictureAttachmentData.setWebPath(exInfo.getString("p"));
                int aspectRatio = exInfo.optInt("ar");
                pictureAttachmentData.setPictureType(aspectRatio);
                message.addData(pictureAttachmentData);
                break;
            }
            case 3: {
                LongTextAttachmentData longTextAttachmentData = new LongTextAttachmentData();
                longTextAttachmentData.setFileName(exInfo.getString("f"));
                longTextAttachmentData.setWebPath(exInfo.getString("p"));
                // Long text requires both file fields and _smsContent.
                String text = jsonObject.getString("_smsContent");
                longTextAttachmentData.setText(text);
                message.addData(longTextAttachmentData);
                break;
            }
            case 4: {
                EmojiData data = new EmojiData();
                String path = exInfo.getString("p");
                int emojiIndex = 0;
                // The emoji id arrives as text in "p"; a non-numeric value is logged and leaves id
                // 0 instead of failing the message. Example: "12" gives id 12, "abc" gives 0. "f"
                // holds the count, default 0.
                try {
                    emojiIndex = Integer.parseInt(path);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                data.setEmojiId(emojiIndex);
                int size = exInfo.optInt("f");
                data.setEmojiCount(size);
                message.addData(data);
                break;
            }
            case 6: {
                // "fn", "wp" and "v_wp" are required; aspect ratio, duration, size and video file
                // name default to 0 or empty.
                VideoAttachmentData videoAttachmentData = new VideoAttachmentData();
                videoAttachmentData.setAspectRatio(exInfo.optInt("ar"));
                videoAttachmentData.setDuration(exInfo.optInt("dt"));
                videoAttachmentData.setFileName(exInfo.getString("fn"));
                videoAttachmentData.setWebPath(exInfo.getString("wp"));
                videoAttachmentData.setFileSize(exInfo.optLong("v_fs"));
                videoAttachmentData.setVideoFileName(exInfo.optString("v_fn"));
                videoAttachmentData.setVideoWebPath(exInfo.getString("v_wp"));
                message.addData(videoAttachmentData);
                break;
            }
            case 8: {
                TipsBoardData tipsBoardData = new TipsBoardData();
                // The tips title is the raw _smsContent, which is required; tips type is 0.
                tipsBoardData.setTipsTitle(jsonObject.getString("_smsContent"));
                tipsBoardData.setTipsType(0);
                message.addData(tipsBoardData);
                break;
            }
            case 15: {
                MatchGameData matchGameData = new MatchGameData();
                // "pid" is required; the content is the raw _smsContent.
                int gameId = exInfo.getInt("pid");
                matchGameData.setMatchId(gameId);
                String content = jsonObject.getString("_smsContent");
                matchGameData.setContent(content);
                message.addData(matchGameData);
                break;
            }
            case 16: {
                ShareMomentData shareMomentData = new ShareMomentData();
                // All four exInfo fields and _smsContent are required; "t" is stored as the moment
                // count.
                int shareUserId = exInfo.getInt("uid");
                shareMomentData.setUserId(shareUserId);
                String tid = exInfo.getString("tid");
                shareMomentData.setMomentLink(tid);
                String image = exInfo.getString("i");
                shareMomentData.setMomentCover(image);
                int isVideo = exInfo.getInt("t");
                shareMomentData.setMomentCount(isVideo);
                String content = jsonObject.getString("_smsContent");
                shareMomentData.setMomentTitle(content);
                message.addData(shareMomentData);
                break;
            }
            case 17: {
                RevokeData revokeData = new RevokeData();
                // "ldt" is stored as the revoke type and "sid" as the revoked message id; a tips
                // board of type 10 is added after the revoke data.
                int extTime = exInfo.getInt("ldt");
                revokeData.setRevokeType(extTime);
                long revokeMsgId = JsonUtils.getLong(exInfo, "sid");
                revokeData.setRevokeMsgId(revokeMsgId);
                message.addData(revokeData);
                TipsBoardData tipsBoardData = new TipsBoardData(10);
                message.addData(tipsBoardData);
                break;
            }
            case 18: {
                GiftChatData giftChatData = new GiftChatData();
                // All five giver, receiver and product fields are required.
                int giverId = exInfo.getInt("ggid");
                giftChatData.setGiverId(giverId);
                String giverName = exInfo.getString("ggn");
                giftChatData.setGiverName(giverName);
                int receiverId = exInfo.getInt("grid");
                giftChatData.setReceiverId(receiverId);
                String receiverName = exInfo.getString("grn");
                giftChatData.setReceiverName(receiverName);
                int pId = exInfo.getInt("pid");
                giftChatData.setProductId(pId);
                message.addData(giftChatData);
                break;
            }
            case 19: {
                // Media 19 and 23 are parsed identically. Without "ri" the switch adds nothing,
                // and only the trailing extras can add items; "pp" and "rt" default to 0.
                if (exInfo.has("ri")) {
                    RoomUriData data = new RoomUriData();
                    int roomId = exInfo.optInt("ri");
                    data.setRoomId(roomId);
                    long pi = JsonUtils.getLongOpt(exInfo, "pi");
                    data.setRoomOwnerId(pi);
                    int pp = exInfo.optInt("pp");
                    data.setRoomPopularity(pp);
                    int type = exInfo.optInt("rt");
                    data.setRoomType(type);
                    data.setCacheMessage(isCache);
                    message.addData(data);
                }
                break;
            }
            case 23: {
                if (exInfo.has("ri")) {
                    RoomUriData data = new RoomUriData();
                    int roomId = exInfo.optInt("ri");
                    data.setRoomId(roomId);
                    long pi = JsonUtils.getLongOpt(exInfo, "pi");
                    data.setRoomOwnerId(pi);
                    int pp = exInfo.optInt("pp");
                    data.setRoomPopularity(pp);
                    int type = exInfo.optInt("rt");
                    data.setRoomType(type);
                    data.setCacheMessage(isCache);
                    message.addData(data);
                }
                break;
            }
            case 25: {
                // Uses the same share-link keys as the media 0 branch, added only when "slc" is
                // present.
                if (exInfo.has("slc")) {
                    ShareLinkData data = new ShareLinkData();
                    String title = exInfo.optString("slt");
                    String content = exInfo.optString("slc");
                    String url = exInfo.optString("slu");
                    data.setLinkTitle(title);
                    data.setLinkDescription(content);
                    data.setLinkUrl(url);
                    message.addData(data);
                }
                break;
            }
            case 28: {
                // Text and tips come from string resources rather than the payload, and the tips
                // count is given a color resolved from resources. Only "uid" and "tid" are read,
                // both required. Items are added as moment push, then tips, then text.
                TextData textData = new TextData();
                textData.setText(AppUtils.getContext().getString(R.string.moment_push_tips));
                TipsBoardData tipsBoardData = new TipsBoardData();
                tipsBoardData.setTipsType(0);
                tipsBoardData.setTipsTitle(AppUtils.getContext().getString(R.string.moment_push_tips));
                tipsBoardData.setTipsContent(AppUtils.getContext().getString(R.string.moment_push_tips_highlight));
                tipsBoardData.setTipsCount(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));
                MomentPushData momentPushData = new MomentPushData();
                int userId = exInfo.getInt("uid");
                momentPushData.setUid(userId);
                String tnagicId = exInfo.getString("tid");
                momentPushData.setTopicId(tnagicId);
                message.addData(momentPushData);
                message.addData(tipsBoardData);
                message.addData(textData);
                break;
            }
            case 31: {
                // Same layout and rules as media 1, but the audio goes into VoiceExtraData.
                String text = jsonObject.optString("_smsContent");
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                    TextData textData = new TextData(text);
                    message.addData(textData);
                }
                VoiceExtraData voiceExtraData = new VoiceExtraData();
                voiceExtraData.setFileName(exInfo.getString("f"));
                voiceExtraData.setWebPath(exInfo.getString("p"));
                voiceExtraData.setDuration(exInfo.getInt("t"));
                message.addData(voiceExtraData);
                break;
            }
            case 29: {
                // All three values are optional, defaulting to the empty string and 0.
                TextData2 textData2 =  new TextData2(exInfo.optString("id"), exInfo.optInt("at"), exInfo.optInt("ar"));
                message.addData(textData2);
                break;
            }
            case 30: {
                PetDivinationMessage data = new PetDivinationMessage();
                // "pid", "pt" and "pl" are all required; the break after the block ends this case.
                int pId = exInfo.getInt("pid");
                data.setPid(pId);
                int pt = exInfo.getInt("pt");
                data.setPt(pt);
                int pl = exInfo.getInt("pl");
                data.setPl(pl);
                message.addData(data);
            }
            break;
            case 26: {
                // All three ornament values are optional and default to 0; the constructor takes
                // type before id.
                int id = exInfo.optInt("ornamentId");
                int type = exInfo.optInt("ornamentType");
                int duration = exInfo.optInt("duration");
                OrnamentData data = new OrnamentData(type, id, duration);
                message.addData(data);
                break;
            }
            case 27: {
                // Same as media 2 except for the constructor argument 8.
                PictureAttachmentData pictureAttachmentData = new PictureAttachmentData(8);
                pictureAttachmentData.setFileName(exInfo.getString("f"));
                pictureAttachmentData.setWebPath(exInfo.getString("p"));
                int aspectRatio = exInfo.optInt("ar");
                pictureAttachmentData.setPictureType(aspectRatio);
                message.addData(pictureAttachmentData);
                break;
            }
            case 11: {
                // After the picture, optional items follow in this order: "sn" as text type 1,
                // _smsContent as text type 2, one ArticleData per other_list entry, then a tid
                // action.
                PictureAttachmentData pictureAttachmentData = new PictureAttachmentData(2);
                pictureAttachmentData.setFileName(exInfo.getString("f"));
                pictureAttachmentData.setWebPath(exInfo.getString("p"));
                int aspectRatio = exInfo.optInt("ar");
                pictureAttachmentData.setPictureType(aspectRatio);
                message.addData(pictureAttachmentData);
                if (exInfo.has("sn")) {
                    TextData textData = new TextData(exInfo.getString("sn"));
                    textData.setTextType(1);
                    message.addData(textData);
                }
                if (jsonObject.has("_smsContent")) {
                    TextData contentText = new TextData(jsonObject.getString("_smsContent"));
                    contentText.setTextType(2);
                    message.addData(contentText);
                }
                if (exInfo.has("other_list")) {
                    JSONArray other = exInfo.getJSONArray("other_list");
                    for (int i = 0; i < other.length(); i++) {
                        JSONObject item = other.getJSONObject(i);
                        ArticleData articleData = new ArticleData();
                        ActionData actionData = new ActionData();
                        // Each article entry needs "url" and "title", else the whole message
                        // throws; its tid defaults to 4.
                        actionData.setTid(item.optInt("tid", 4));
                        actionData.setAddr(item.getString("url"));
                        actionData.setSn(item.getString("title"));
                        articleData.setAuthor(actionData);
                        articleData.setContent(item.optString("c"));
                        articleData.setPreview(item.optString("p"));
                        articleData.setFooter(item.optString("f"));
                        message.addData(articleData);
                    }
                }
                // Unlike media 0, a tid here leaves the message type unchanged and "highlight" is
                // not read; "addr" is still required.
                if (exInfo.has("tid")) {
                    ActionData actionData = new ActionData();
                    actionData.setTid(exInfo.getInt("tid"));
                    actionData.setSn(exInfo.optString("sn"));
                    actionData.setAddr(exInfo.getString("addr"));
                    message.addData(actionData);
                }
                break;
            }
            default: {
                // unsupported media type: shown as a tips board
                TipsBoardData tipsBoardData = new TipsBoardData();
                tipsBoardData.setTipsType(7);
                message.addData(tipsBoardData);
                // The stored media type is overwritten with 8 whatever arrived; for example 5, 7
                // or 20 all end up as media 8 carrying a tips item of type 7.
                message.setMediaType(8);
                break;
            }
        }

        // These extras are checked for every media type, including the default. "s_msg_bb" and
        // "ring" are read with getInt, so a non-numeric value throws and loses the whole message,
        // while "rd" falls back to 0.
        if (exInfo.has("s_msg_bb")) {

            BubbleData bubbleData = new BubbleData(exInfo.getInt("s_msg_bb"));
            message.addData(bubbleData);
        }
        if (exInfo.has("rd")) {
            // The read data always gets the fixed first argument 41.
            ApprenticeReadData data = new ApprenticeReadData(41, exInfo.optInt("rd"));
            message.addData(data);
        }
        if (exInfo.has("ring")) {
            RingData data = new RingData();
            int ringId = exInfo.getInt("ring");
            data.setRing(ringId);
            message.addData(data);
        }
        return message;
    }

    public static void onGetRecomRoomList(int result, String content) {
        try {
            AppLogger.d("onGetRecomRoomList json="+content);
            JSONObject obj = new JSONObject(content);
            // Any missing required field skips the callback entirely, including entries already
            // parsed. _count is forwarded as reported, not as the list length.
            int userId = obj.getInt("_userID");
            int count = obj.getInt("_count");
            int type = obj.optInt("_type");
            String list = obj.getString("_list");
            List<RecommendRoomInfo> recommendRoomInfos = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(list);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RecommendRoomInfo recommendRoomInfo = new RecommendRoomInfo();
                // Each entry's _userID is stored as the room id and _roomState as the recommend
                // rank; the top-level _type is applied to every entry.
                recommendRoomInfo.setRoomId(jsonObject.getInt("_userID"));
                recommendRoomInfo.setGender(jsonObject.getInt("_gender"));
                recommendRoomInfo.setRecommendRank(jsonObject.getInt("_roomState"));
                recommendRoomInfo.setRoomType(type);
                recommendRoomInfos.add(recommendRoomInfo);
            }
            sIMessageResponse.onRecommendRoomList(result, type, userId, count, recommendRoomInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void onQuerySayHelloCnt(int result, String content) {
        AppLogger.d("onQuerySayHelloCnt json="+content);
        try {
            // The payload is parsed before the result is checked, so bad JSON is only logged. On
            // success the remaining count is posted through MessageProxy with a fixed message id,
            // and nothing goes to the callback.
            JSONObject json = new JSONObject(content);
            int sayHelloCount = json.getInt("_surplusCount");
            if (result == 0) {
                MessageProxy.sendMessage(40070029, sayHelloCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSayHello(int result, String content) {
        AppLogger.d("onSayHello json="+content);
        // No fields are read; only the result code is forwarded.
        sIMessageResponse.onSayHelloResult(result);
    }

    public static void onDealAccompanyInvite(int result, String content) {
        try {
            AppLogger.d("onDealAccompanyInvite json="+content);
            JSONObject json = new JSONObject(content);
            // Both _tutorID and _opType are required; if either is missing there is no callback.
            int tutorId = json.getInt("_tutorID");
            int opType = json.getInt("_opType");
            sIMessageResponse.onDealAccompanyInviteResult(result, tutorId, opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGiveUpRookie(int result, String content) {
        try {
            AppLogger.d("onGiveUpRookie json="+content);
            JSONObject json = new JSONObject(content);
            // _rookieID is required; a missing value skips the callback.
            int rookieId = json.getInt("_rookieID");
            sIMessageResponse.onGiveUpRookieResult(result, rookieId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetChatscene(int result, String content) {
        try {
            AppLogger.d("onSetChatscene json="+content);
            JSONObject json = new JSONObject(content);
            // Every field uses optInt, so missing keys give 0 and only unparseable JSON skips the
            // callback.
            int peerID = json.optInt("_peerID");
            int chatsceneID = json.optInt("_chatsceneID");
            int reason = json.optInt("_reason");
            sIMessageResponse.onSetChatSceneResult(result, peerID, chatsceneID, reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryChatscene(int result, String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Missing keys give 0; only unparseable JSON skips the callback.
            int peerId = json.optInt("_peerID");
            int chatsceneId = json.optInt("_chatsceneID");
            sIMessageResponse.onQueryChatSceneResult(result, peerId, chatsceneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyChatsceneID(int result, String content) {
        try {
            JSONObject json = new JSONObject(content);
            // A missing peer name becomes the empty string and missing ids give 0.
            String peerName = json.optString("_peerName");
            int peerID = json.optInt("_peerID");
            int chatsceneID = json.optInt("_chatsceneID");
            int reason = json.optInt("_reason");
            sIMessageResponse.onChatSceneIdNotified(result, peerName, peerID, chatsceneID, reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyChatsceneAction(int result, String content) {
        try {
            AppLogger.d("onNotifyChatsceneAction json="+content);
            JSONObject json = new JSONObject(content);
            int module = json.optInt("_module");
            int sendDt = json.optInt("_sendDT");
            int peerId = json.optInt("_peerID");
            int actionId = json.optInt("_actionID");
            // sendDt is passed before module, the reverse of the order they are read.
            sIMessageResponse.onChatSceneActionNotified(result, sendDt, module, peerId, actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyTutorGiveUp(int result, String content) {
        try {
            AppLogger.d("onNotifyTutorGiveUp json="+content);
            JSONObject jsonObject = new JSONObject(content);
            // Both fields are required; if either is missing there is no callback.
            int rookieId = jsonObject.getInt("_rookieID");
            int sendDt = jsonObject.getInt("_sendDT");
            sIMessageResponse.onTutorGiveUpNotified(result, rookieId, sendDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyCardPraise(int result, String content) {
        try {
            AppLogger.d("onNotifyCardPraise json="+content);
            JSONObject jsonObject = new JSONObject(content);
            // All three fields are required; if any is missing the notification is dropped.
            int praiseId = jsonObject.getInt("_praiseID");
            String praiseName = jsonObject.getString("_praiseName");
            int praiseDt = jsonObject.getInt("_praiseDT");
            sIMessageResponse.onCardPraiseNotified(result, praiseId, praiseName, praiseDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
