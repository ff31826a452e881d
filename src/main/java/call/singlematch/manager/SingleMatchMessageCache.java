/*
 * Keeps the in-call chat of a single match in static memory: messageList holds the listed
 * messages, while SparseArrays keyed by seqId track sent messages and revoke notices awaiting a
 * result. Outgoing messages pass through sendMessage or addHistoryMessage into addMessage, which
 * stamps, lists, registers and sends them. parseMessage turns JSON items into messages, and
 * restoreMessage adds received ones as incoming. Results come back through revokeMessage, which
 * updates states or swaps a revoked message for its notice. Most list changes post 40260024
 * through MessageProxy, and clear resets all four collections.
 */
package call.singlematch.manager;

import android.util.SparseArray;

import api.JsonUtils;
import api.cpp.request.SingleMatchRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import message.data.EmojiData;
import message.data.GiftChatData;
import message.data.Message2;
import message.data.RevokeData;
import message.data.TextData;
import message.data.TipsBoardData;
import message.manager.MessageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleMatchMessageCache {
    /**
     * Messages from addMessage keyed by seqId; revokeMessage removes an entry once its result
     * arrives, so containsMessage is true only until then.
     */
    private static final SparseArray<Message2> sentMessages = new SparseArray<>();
    private static final SparseArray<Message2> pendingMessages = new SparseArray<>();
    /**
     * Revoke notices built in handleIncoming, keyed by the notice's own seqId and removed by
     * revokeMessage whatever the result.
     */
    private static final SparseArray<Message2> revokableMessages = new SparseArray<>();
    /**
     * Synchronized list returned as-is by getMessages, so callers such as
     * SingleMatchHelper.sendTextMessage change it directly.
     */
    private static List<Message2> messageList = Collections.synchronizedList(new ArrayList<Message2>());

    public static void clear() {
        sentMessages.clear();
        pendingMessages.clear();
        revokableMessages.clear();
        messageList.clear();
    }

    public static void sendMessage(Message2 message) {
        // Assigns a local id and a fresh seqId before addMessage, since the seqId is the key for
        // sentMessages and later lookups.
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(MessageUtils.generateSeqId());
        addMessage(message, false);
        MessageProxy.sendMessage(40260024);
    }

    private static void addMessage(Message2 message, boolean reset) {
        message.setState(1);
        message.setIoType(0);
        // Seconds since the epoch, truncated from milliseconds.
        message.setLeaveTime((int) (System.currentTimeMillis() / 1000L));
        // With reset, any listed message with the same seqId is removed first, so adding history
        // again replaces rather than duplicates it.
        if (reset) removeMessages(message.getSeqId());
        messageList.add(message);
        sentMessages.put(message.getSeqId(), message);
        SingleMatchRequest.sendUserRandomCallSms(message);
    }

    public static void handleIncoming(Message2 message) {
        // Only ioType 0 messages are handled; anything else is ignored.
        if (message.getIoType() == 0) {
            MessageProxy.sendMessage(40070023);
            if (message.getState() == 2) {
                // sends a revoke notice for the given message
                Message2 msg = new Message2();
                msg.setSeqId(MessageUtils.generateSeqId());
                msg.setUserId(message.getUserId());
                msg.setMediaType(17);
                msg.setIoType(0);
                msg.setState(1);
                msg.setLeaveTime((int) (System.currentTimeMillis() / 1000L));

                // The notice records the seqId and leaveTime of the message it revokes;
                // revokeMessage later uses them to check the window and to replace that message.
                RevokeData revokeData = new RevokeData(message.getSeqId(), message.getLeaveTime());
                msg.addData(revokeData);

                TipsBoardData tipsData = new TipsBoardData(10);
                msg.addData(tipsData);

                revokableMessages.put(msg.getSeqId(), msg);

                SingleMatchRequest.sendUserRandomCallSms(msg);
            } else {
                if (containsMessage(message.getSeqId())) {
                    pendingMessages.put(message.getSeqId(), message);
                }
            }
        }
    }

    public static void addHistoryMessage(Message2 message) {
        addMessage(message, true);
    }

    public static boolean containsMessage(int seqId) {
        return sentMessages.get(seqId) != null;
    }

    public static List<Message2> getMessages() {
        return messageList;
    }

    public static Message2 parseMessage(JSONObject itemObj) throws JSONException {
        String content = itemObj.optString("_content");
        int mediaType = itemObj.optInt("_mediaType");
        int seqId = itemObj.optInt("_seqID");
        int leaveTime = itemObj.optInt("_sendDT");
        int userId = itemObj.optInt("_senderID");
        // _exInfo must hold JSON object text, or the constructor throws JSONException to the
        // caller, even for media types that never read it.
        JSONObject extraInfo = new JSONObject(itemObj.optString("_exInfo"));

        Message2 message = new Message2();
        message.setMediaType(mediaType);
        message.setSeqId(seqId);
        message.setLeaveTime(leaveTime);
        message.setUserId(userId);

        switch (mediaType) {
            case 0: {
                message.addData(new TextData(content));
                break;
            }
            case 4: {
                EmojiData emoticon = new EmojiData();
                int id = 0;
                try {
                    // A value that is not a number is caught and logged, leaving the emoji id at
                    // 0.
                    id = Integer.parseInt(extraInfo.getString(""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                emoticon.setEmojiId(id);
                int count = extraInfo.optInt("");
                emoticon.setEmojiCount(count);
                message.addData(emoticon);
                break;
            }
            case 17: {
                RevokeData revokeData = new RevokeData();
                revokeData.setRevokeType(extraInfo.getInt(""));
                revokeData.setRevokeMsgId(JsonUtils.getLong(extraInfo, ""));
                message.addData(revokeData);
                // Same tips type 10 as the notices built in handleIncoming.
                TipsBoardData tipsData = new TipsBoardData(10);
                message.addData(tipsData);
                break;
            }
            case 18: {
                GiftChatData giftData = new GiftChatData();
                // getInt and getString throw JSONException when a key is missing, unlike the opt
                // calls above.
                giftData.setGiverId(extraInfo.getInt("ggid"));
                giftData.setGiverName(extraInfo.getString(""));
                giftData.setReceiverId(extraInfo.getInt("grid"));
                giftData.setReceiverName(extraInfo.getString(""));
                giftData.setProductId(extraInfo.getInt("pid"));
                message.addData(giftData);
                break;
            }
            case 8: {
                TipsBoardData tipsData = new TipsBoardData();
                tipsData.setTipsTitle(content);
                tipsData.setTipsType(0);
                message.addData(tipsData);
                break;
            }
            case 21: {
                message.addData(new TextData(content));
                break;
            }
            default: {
                // unsupported types are shown as a tips board
                TipsBoardData tipsData = new TipsBoardData();
                tipsData.setTipsType(7);
                message.addData(tipsData);
                // Rewrites the type, so e.g. an item of media type 5 is kept as a type-8 tips
                // board.
                message.setMediaType(8);
            }
        }
        return message;
    }

    public static void restoreMessage(Message2 message) {
        // Messages not from the current call target are dropped.
        if (message.getUserId() != SingleMatchManager.getCallTargetId()) return;
        if (message.getMediaType() == 17 && message.hasData(RevokeData.class)) {
            // The value from getRevokeType is used as a time in seconds here and in
            // updateMessageTime; e.g. leaveTime 1000 with 880 gives 120 and is honoured, with 879
            // gives 121 and nothing changes.
            RevokeData revokeData = message.getDataOf(RevokeData.class);
            // a revoke is honoured only within 120 seconds
            if (message.getLeaveTime() - revokeData.getRevokeType() <= 120) {
                // Marks it revoked and incoming, then updateMessageTime puts it in place of the
                // message it revokes.
                message.setState(2);
                message.setIoType(1);
                updateMessageTime(message);
            }
        } else {
            // Anything else is listed as incoming and the change is posted.
            message.setIoType(1);
            messageList.add(message);
            MessageProxy.sendMessage(40260024);
        }
    }

    /**
     * Handles the result of a send: state 0 means success, any other value failure.
     */
    public static void revokeMessage(int state, int seqId) {
        // A seqId of an open revoke notice takes this branch; other seqIds are looked up among
        // sent messages.
        if (revokableMessages.get(seqId) != null) {
            if (state == 0) {
                Message2 revokeMsg = revokableMessages.get(seqId);
                RevokeData revokeData = revokeMsg.getDataOf(RevokeData.class);
                // The same 120-second rule as restoreMessage is checked before the revoked message
                // is replaced.
                if (revokeMsg.getLeaveTime() - revokeData.getRevokeType() <= 120) {
                    revokeMsg.setState(2);
                    revokeMsg.setIoType(0);
                    updateMessageTime(revokeMsg);
                    MessageProxy.sendMessage(40260028);
                } else {
                    MessageProxy.sendMessage(40260028, R.string.message_revoke_overtime_failed);
                }
            } else {
                MessageProxy.sendMessage(40260028, R.string.message_revoke_send_failed);
            }
            // Dropped in every outcome of this branch, so a later result for the same seqId falls
            // to the sent-message branch.
            revokableMessages.remove(seqId);
        } else {
            Message2 message = sentMessages.get(seqId);
            if (message != null) {
                if (state == 0) {
                    // Success marks the listed copy state 2, failure state 3.
                    findMessage(seqId).setState(2);
                } else {
                    findMessage(seqId).setState(3);
                }
                // Removing the entry makes containsMessage false for this seqId.
                sentMessages.remove(seqId);
                MessageProxy.sendMessage(40260024);
            }
        }
    }

    private static void updateMessageTime(Message2 message) {
        RevokeData revokeData = message.getDataOf(RevokeData.class);
        long revokeMsgId = revokeData.getRevokeMsgId();
        // Takes the revoked message's time and seqId from the revoke data; the long id is cast to
        // int, keeping its low 32 bits.
        message.setLeaveTime(revokeData.getRevokeType());
        replaceMessage((int) revokeMsgId, message);
    }

    private static Message2 findMessage(int seqId) {
        Message2 message = null;
        // Linear scan that stops at the first seqId match.
        for (int i = 0, size = messageList.size(); i < size; i++) {
            message = messageList.get(i);
            if (message.getSeqId() == seqId) break;
        }
        return message;
    }

    private static void removeMessages(int seqId) {
        // Iterator removal avoids ConcurrentModificationException and drops every entry with the
        // seqId, not just the first.
        for (Iterator<Message2> iter = messageList.iterator(); iter.hasNext(); ) {
            Message2 msg = iter.next();
            if (msg.getSeqId() == seqId) iter.remove();
        }
    }

    private static void replaceMessage(int seqId, Message2 message) {
        for (int i = 0; i < messageList.size(); i++) {
            Message2 msg = messageList.get(i);
            // Replaces every match; the update is posted even when none matched.
            if (msg.getSeqId() == seqId) messageList.set(i, message);
        }
        MessageProxy.sendMessage(40260024);
    }

    /**
     * Removes by seqId, so any listed message sharing it goes too, then posts the update.
     */
    public static void removeMessage(Message2 message) {
        removeMessages(message.getSeqId());
        MessageProxy.sendMessage(40260024);
    }
}
