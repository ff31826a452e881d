/*
 * Builds the local objects CoupleEventHandler stores: invite cards with media type 1200, tip
 * messages with media type 1201 by default, and ScoreData for praise notices. Each Message2 gets a
 * fresh seq id and local sms id, is addressed to the partner's user id and name, and carries one
 * TipsBoardData. When a chat session with that user already exists, the final state comes from a
 * media type rule at the end.
 */
package couple.relation;

import android.text.TextUtils;

import cn.velmeria.lmkit.utils.DateUtil;

import common.util.UserCardManager;

import couple.model.CoupleMessageContent;

import message.data.Message2;
import message.data.ScoreData;
import message.data.TipsBoardData;
import message.manager.ChatMessageListManager;
import message.manager.MessageUtils;

public class CoupleMessageFactory {
    /**
     * The levels run 0, 1, 2, with STATUS_BREAK as the negative of STATUS_MATE (-2); the fields
     * are public and not final.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_INVITE = STATUS_NONE + 1;
    public static int STATUS_MATE = STATUS_INVITE + 1;
    public static int STATUS_BREAK = -STATUS_MATE;

    /**
     * Uses the given time and marks the card at level STATUS_MATE; ioType is not set here.
     */
    public static Message2 createMessage(int cpId, int time) {
        Message2 message = new Message2();
        int seqId = MessageUtils.generateSeqId();
        message.setMsgType(0);
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(seqId);
        message.setUserId(cpId);
        message.setUserName(UserCardManager.getUserName(cpId));
        message.setLeaveTime(time);
        message.setMediaType(1200);
        TipsBoardData tipsBoardData = new TipsBoardData();
        tipsBoardData.setTipsType(0);
        tipsBoardData.setTipsLevel(STATUS_MATE);
        message.addData(tipsBoardData);

        // 会话已存在时按消息类型设置状态
        if(ChatMessageListManager.exists(message.getUserId())) {
            if (message.getMediaType() == 1 || message.getMediaType() == 31) {
                message.setState(6);
            } else {
                message.setState(4);
            }
        }
        return message;
    }

    public static Message2 createTipMessage(int cpId, CoupleMessageContent content, boolean isRecipient) {
        return createTipMessage(cpId, content, -1, isRecipient);
    }

    /**
     * A mediaType of -1 picks the default 1201 below.
     */
    public static Message2 createTipMessage(int cpId, CoupleMessageContent content, int leaveTime, boolean notifyNewMsg) {
        return createTipMessage(cpId, content, leaveTime, -1, notifyNewMsg);
    }

    /**
     * notifyNewMsg true gives ioType 0 and state 4, false gives ioType 1 and state 0. -1 means now
     * for leaveTime and 1201 for mediaType; for example createTipMessage(id, content, true) yields
     * current time, type 1201, ioType 0, state 4.
     */
    public static Message2 createTipMessage(int cpId, CoupleMessageContent content, int leaveTime, int mediaType, boolean notifyNewMsg) {
        Message2 message = new Message2();
        int seqId = MessageUtils.generateSeqId();
        message.setMsgType(0);
        message.setSmsId(MessageUtils.nextLocalSeqId());
        message.setSeqId(seqId);
        message.setUserId(cpId);
        message.setUserName(UserCardManager.getUserName(cpId));
        message.setIoType(notifyNewMsg ? 0 : 1);
        message.setState(notifyNewMsg ? 4 : 0);
        message.setLeaveTime(leaveTime == -1 ? DateUtil.getNowTime() : leaveTime);
        message.setMediaType(mediaType == -1 ? 1201 : mediaType);
        TipsBoardData tip = new TipsBoardData();
        tip.setTipsTitle(content.getText());
        // Highlight text is set only when non-empty, and a color of -1 means none, leaving the
        // tip's own default.
        if (!TextUtils.isEmpty(content.getHighlightText())) {
            tip.setTipsContent(content.getHighlightText());
        }
        if (content.getHighlightColor() != -1) {
            tip.setTipsColor(content.getHighlightColor());
        }
        tip.setTipsType(19);
        message.addData(tip);
        // 会话已存在时按消息类型设置状态
        if(ChatMessageListManager.exists(message.getUserId())) {
            if (message.getMediaType() == 1 || message.getMediaType() == 31) {
                message.setState(6);
            } else {
                message.setState(4);
            }
        }
        return message;
    }

    /**
     * Packs the praise notice: extra is 2, weight holds the sender id, title the name, count the
     * gift id.
     */
    public static ScoreData createTextMessage(int to, String name, int giftId) {
        ScoreData data = new ScoreData();
        data.setExtra(2);
        data.setWeight(to);
        data.setTitle(name);
        data.setCount(giftId);
        return data;
    }
}
