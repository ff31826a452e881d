/*
 * Builds, sends and parses chat messages for the ValbeVo room. Outgoing text goes from
 * sendDanmakuText to sendMessage, which stamps a sequence id and the master user's id. fillAndSend
 * then sets state, IO type, a timestamp in seconds and a privilege bubble before handing the
 * message to ValbeVo.sendSms. parseMessage turns an incoming JSON object into a Message2 whose
 * data part is chosen by media type. sendDanmaku shows only messages whose sender is not the
 * master user.
 */
package valbevo.controller;

import android.text.TextUtils;

import api.JsonUtils;
import api.cpp.request.ValbeVo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.danmaku.DanmakuPlugin;

import message.data.BubbleData;
import message.data.EmojiData;
import message.data.Message2;
import message.data.RevokeData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.MessageUtils;

import privilege.list.PrivilegeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ValbeVoChatHelper {

    public static void sendDanmakuText(final String text) {
        // Whitespace-only text is dropped. The same Message2 is sent to the server first and is
        // then given to the danmaku plugin for local display.
        if (!TextUtils.isEmpty(text.trim())) {
            Message2 message = new Message2();
            TextData data = new TextData(text);
            message.setMediaType(0);
            message.addData(data);
            sendMessage(message);
            DanmakuPlugin.onSendDanmaku(message);
        }
    }


    /**
     * Callers supply only the content: the sequence id comes from MessageUtils, and the sender is
     * always the master user.
     */
    public static void sendMessage(Message2 sms) {
        sms.setSeqId(MessageUtils.generateSeqId());
        sms.setUserId(MasterManager.getMasterId());
        fillAndSend(sms, false);
    }

    private static void fillAndSend(Message2 sms, boolean isDanmaku) {
        sms.setState(1);
        sms.setIoType(0);
        // Leave time is stored in whole seconds, truncated, so 5,999 ms becomes 5.
        sms.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
        // A bubble is added only when the current privilege type is not 1 and the message carries
        // no BubbleData yet, so a message that already has one never gets a second.
        if (PrivilegeManager.getCurrentType() != 1 && sms.hasData(BubbleData.class) == false) {
            sms.addData(new BubbleData(PrivilegeManager.getCurrentType()));
        }
        ValbeVo.sendSms(sms);
    }

    public static void sendDanmaku(Message2 msg) {
        // Only messages from other users reach the danmaku view, and they are marked with IO type
        // 1 first. The master user's own sends are shown through onSendDanmaku in sendDanmakuText.
        if (!MasterManager.isMaster(msg.getUserId())) {
            msg.setIoType(1);
            DanmakuPlugin.onDanmaku(msg);
        }
    }

    /**
     * optInt and optString leave missing top-level fields at 0 or empty. JSONException comes only
     * from a malformed _exInfo string or from the getString and getInt lookups on the extra
     * object.
     */
    public static Message2 parseMessage(JSONObject response) throws JSONException {

        int senderId = response.optInt("_sendID");
        int seqId = response.optInt("_seqID");
        int type = response.optInt("_mediaType");
        int msgType = response.optInt("_smsType");
        String msg = response.optString("_content");
        int creattime = response.optInt("_sendDT");
        String extendInfo = response.optString("_exInfo");
        // An empty _exInfo gives an empty object, so the later lookups need no null checks. A
        // non-empty string that is not valid JSON throws here.
        JSONObject extra = TextUtils.isEmpty(extendInfo) ? new JSONObject() : new JSONObject(extendInfo);
        Message2 message = new Message2();
        message.setMediaType(type);
        message.setSeqId(seqId);
        message.setMsgType(msgType);
        message.setLeaveTime(creattime);
        message.setUserId(senderId);
        switch (type) {
            case 0:
                message.addData(new TextData(msg));
                break;
            case 4: {
                EmojiData emoji = new EmojiData();
                int emojiId;
                int emojiCount;
                try {
                    // A non-numeric emoji id falls back to 0 instead of failing the whole message,
                    // but a missing key still throws JSONException from getString.
                    emojiId = Integer.parseInt(extra.getString(""));
                } catch (NumberFormatException e) {
                    emojiId = 0;
                    e.printStackTrace();
                }
                emojiCount = extra.optInt("");
                emoji.setEmojiId(emojiId);
                emoji.setEmojiCount(emojiCount);
                message.addData(emoji);
                break;
            }
            case 8: {
                TipsBoardData tips = new TipsBoardData();
                tips.setTipsTitle(msg);
                tips.setTipsType(0);
                message.addData(tips);
                break;
            }
            case 17: {
                RevokeData revoke = new RevokeData();
                revoke.setRevokeType(extra.getInt(""));
                revoke.setRevokeMsgId(JsonUtils.getLong(extra, ""));
                message.addData(revoke);
                // A revoke carries both the RevokeData and a TipsBoardData of type 10, so it is
                // shown as a tip as well.
                message.addData(new TipsBoardData(10));
                break;
            }

            // Any media type other than 0, 4, 8 and 17 becomes a tips board of type 7, and the
            // media type is rewritten to 8 to match the tips case.
            default:
            {
                TipsBoardData tips = new TipsBoardData();
                tips.setTipsType(7);
                message.addData(tips);
                message.setMediaType(8);
                break;
            }
        }

        // The bubble from extra info is appended after the type-specific data, whatever the media
        // type was.
        if (extra.has(""))
        {
            int privilegeType = extra.getInt("");
            message.addData(new BubbleData(privilegeType));
        }
        return message ;
    }

}
