/*
 * Turns each server room callback into message-manager updates: chat messages pass straight
 * through, while gift, spread, grab, challenge, magic and pet events are wrapped in a new
 * BadgeData with one display attachment, the room name as user name and the current room id as
 * level so onMessageReceived accepts them. Send results and interval settings go to the manager's
 * state setters. Spread events can also record a pending message and post it with its sequence id.
 */
package chatroom.daodao.callback;

import chatroom.accompanyroom.model.AccompanyItemInfo;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.daodao.message.GiftInfoMessage;
import chatroom.daodao.message.GiftMessage;
import chatroom.daodao.message.RoomMessage;
import chatroom.magic.entity.UserMagicEntity;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.widget.AltDataHelper;

import gift.model.GiftCount;
import gift.spreadgift.model.SpreadGiftStateModel;

import message.data.AltData;
import message.data.BadgeData;
import message.data.GiftGrabData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.GiftSpreadData;
import message.manager.MessageUtils;

import pet.model.PetBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间消息回调
 */

public class DaodaoResponseHandler implements DaodaoRoomListener {


    @Override
    public void onSelfSendDaoDaoSMS(int result, int seqId, long timeLimit) {
        DaodaoMessageManager.logDaodao("----------onSelfSendDaoDaoSMS, result:" + result + ", seqId:" + seqId);
        // Result 0 is taken as success; any other value marks the queued message failed.
        DaodaoMessageManager.updateMessageState(seqId, result == 0);
    }

    @Override
    public void onMemberDaoDaoSMS(BadgeData dao) {
        // The message is queued first; its alt data is bound afterwards only while the room is
        // silenced, followed by a refresh post.
        DaodaoMessageManager.onMessageReceived(dao);

        AltData altData = dao.getDataOf(AltData.class);
        if (altData != null) {
            if (RoomUIManager.isSilenced()) {
                AltDataHelper.bind(altData);
                MessageProxy.sendMessage(40120345);
            }
        }
    }

    @Override
    public void onReconnectSyncMsg(List<BadgeData> list) {
        // Synced messages skip the room-level check that single messages go through.
        DaodaoMessageManager.onMessagesReceived(list);
    }


    @Override
    public void onMemberReceiveGift(GiftNotifyData data) {
        DaodaoMessageManager.logDaodao("----------DaoDaoResponse.onMemberReceiveGift");
        BadgeData queueData = new BadgeData();
        queueData.setMsgType(1001);
        queueData.setMediaType(13);
        queueData.addData(data);
        queueData.setUserName(ChatRoomManager.getRoomInfo().getName());
        // The level must equal the current room id, or onMessageReceived drops the message.
        queueData.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
        DaodaoMessageManager.onMessageReceived(queueData);
    }

    @Override
    public void onMemberSpreadFlowers(int messageSequenceId, int giftGiverId, String giftGiverName, int giftReceiverId, String giftReceiverName, long giftAttachId,
                             int giftReceiverCount, int giftAttachState, int giftAttachType) {
        DaodaoMessageManager.logDaodao("----------DaoDaoResponse.onMemberSpreadFlowers");
        // State 0 only queues the spread message; state 1 queues it, records it as pending and
        // posts it with the server sequence id; any other state records and posts it without
        // queueing.
        switch (giftAttachState) {
            case 0:
                BadgeData data = new BadgeData();
                data.setMsgType(1003);
                data.setUserId(giftGiverId);
                data.setUserName(giftGiverName);
                // 0 marks the current user's own spread, 1 a spread by someone else.
                data.setIoType(giftGiverId != MasterManager.getMasterId() ? 1 : 0);
                GiftSpreadData attach = new GiftSpreadData(giftAttachId, giftReceiverId, giftGiverId, giftGiverName, giftReceiverName,
                        giftReceiverCount, giftAttachState);
                attach.setSpreadType(giftAttachType);
                data.addData(attach);
                // Replaces the giver name set above, so the queued message carries the room name
                // as user name.
                data.setUserName(ChatRoomManager.getRoomInfo().getName());
                data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                data.setMediaType(13);
                DaodaoMessageManager.onMessageReceived(data);
                break;
            case 1:

                BadgeData queueData = new BadgeData();
                queueData.setMsgType(1003);
                queueData.setUserId(giftGiverId);
                queueData.setUserName(giftGiverName);
                queueData.setIoType(giftGiverId != MasterManager.getMasterId() ? 1 : 0);
                GiftSpreadData spreadData = new GiftSpreadData(giftAttachId, giftReceiverId, giftGiverId, giftGiverName, giftReceiverName,
                        giftReceiverCount, giftAttachState);
                spreadData.setSpreadType(giftAttachType);
                queueData.addData(spreadData);
                queueData.setUserName(ChatRoomManager.getRoomInfo().getName());
                queueData.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                queueData.setMediaType(13);
                DaodaoMessageManager.onMessageReceived(queueData);
                DaodaoMessageManager.setPendingMessage(queueData);
                MessageProxy.sendMessage(40120221, messageSequenceId, queueData);
                break;
            default:

                BadgeData queue = new BadgeData();
                // This branch skips onMessageReceived, so it assigns the local sequence id itself.
                queue.setSeqId(DaodaoMessageManager.nextSeqId());
                queue.setMsgType(1003);
                queue.setUserId(giftGiverId);
                queue.setUserName(giftGiverName);
                queue.setIoType(giftGiverId != MasterManager.getMasterId() ? 1 : 0);
                GiftSpreadData s = new GiftSpreadData(giftAttachId, giftReceiverId, giftGiverId, giftGiverName, giftReceiverName,
                        giftReceiverCount, giftAttachState);
                s.setSpreadType(giftAttachType);
                queue.addData(s);
                queue.setUserName(ChatRoomManager.getRoomInfo().getName());
                queue.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                queue.setMediaType(13);
                DaodaoMessageManager.setPendingMessage(queue);
                MessageProxy.sendMessage(40120221, messageSequenceId, queue);
                break;
        }
    }

    @Override
    public void onMemberSpreadGiftEnd(int messageSequenceId, SpreadGiftStateModel stateModel) {
        // Only a sequence id of 0 updates the queued spread and posts the new state.
        if (messageSequenceId == 0) {
            DaodaoMessageManager.updateSpreadState(stateModel);
            MessageProxy.sendMessage(40120321, stateModel);
        }
    }

    @Override
    public void onMemberGrabFlowers(int giftGrabId, String giftReceiverName, int giftReceiverCount, String giftName, int giftGiverId, int userSequenceId) {
        DaodaoMessageManager.logDaodao("----------DaoDaoResponse.onMemberGrabFlowers");
        BadgeData data = new BadgeData();
        data.setMsgType(1002);
        data.addData(new GiftGrabData2(giftGrabId, giftReceiverName, giftReceiverCount, giftName, giftGiverId, userSequenceId));
        data.setUserName(ChatRoomManager.getRoomInfo().getName());
        data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
        data.setMediaType(13);
        DaodaoMessageManager.onMessageReceived(data);
    }

    /**
     * The first argument is the server's result code, not a duration: 0 applies the interval and
     * speaker-only flag.
     */
    @Override
    public void onSelfSetTextTime(int result, int limit, int speakerOnly) {
        // The sender's own change reply, answered with a success or failure toast.
        DaodaoMessageManager.setTimeLimit(result, limit, speakerOnly);
    }

    @Override
    public void onTextSettingChanged(int result, int limit, int speakerOnly) {
        // Changes announced by the server are applied without toasts.
        DaodaoMessageManager.applyTimeLimit(result, limit, speakerOnly);
    }

    @Override
    public void onChallengeResult(long id, int boardCastType, int authorId, String authorName, int giftId, int giftNum, String giftMark, int giftBomb, int userId, final List<GiftCount> giftCounts) {
        // Only broadcast types 1 and 2 produce a message; others are ignored.
        switch (boardCastType) {
            case 1:
            case 2:
                BadgeData data = new BadgeData();
                data.setMsgType(1004);
                data.addData(new GiftMessage(authorId, authorName, giftNum, giftMark, giftCounts));
                data.setUserName(ChatRoomManager.getRoomInfo().getName());
                data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                data.setMediaType(13);
                DaodaoMessageManager.onMessageReceived(data);
                break;
        }
    }

    @Override
    public void onMemberMagicked(int userId, ArrayList<UserMagicEntity> list, boolean i) {
        // Each entry with op type 1 becomes its own message; other entries are skipped.
        for (UserMagicEntity item : list) {
            if (item.getOpType() == 1) {
                BadgeData data = new BadgeData();
                data.setMsgType(1005);
                data.addData(new GiftInfoMessage(item.getUserId(), item.getBeMagickedId(), item.getGiveName(), item.getReceiveName(), item.getMagicType()));
                data.setUserName(ChatRoomManager.getRoomInfo().getName());
                data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                data.setMediaType(13);
                DaodaoMessageManager.onMessageReceived(data);
            }
        }
    }

    @Override
    public void onUseMagic(int code, UserMagicEntity item) {
        // Only code 0 produces a message.
        if (code == 0) {
            BadgeData data = new BadgeData();
            data.setMsgType(1005);
            data.addData(new GiftInfoMessage(item.getUserId(), item.getBeMagickedId(), item.getGiveName(), item.getReceiveName(), item.getMagicType()));
            data.setUserName(ChatRoomManager.getRoomInfo().getName());
            data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
            data.setMediaType(13);
            DaodaoMessageManager.onMessageReceived(data);
        }
    }

    @Override
    public void onMemberMagicFinger(int type, final AccompanyItemInfo item) {
        // Only type 0 produces a message.
        if (type == 0) {
            BadgeData data = new BadgeData();
            data.setMsgType(1006);
            data.addData(new RoomMessage(item));
            data.setUserName(ChatRoomManager.getRoomInfo().getName());
            data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
            data.setMediaType(13);
            DaodaoMessageManager.onMessageReceived(data);
        }
    }

    @Override
    public void onMemberGivePet(int type, PetBaseInfo item) {
        // A null pet is ignored; otherwise pet fields ride in gift-grab fields, with owner id in
        // gift count, owner name in gift icon and status in product id.
        if (item != null) {
            GiftGrabData grabData = new GiftGrabData();
            grabData.setGiftId(item.getPetId()); // 宠物ID
            grabData.setGiftName(item.getPetName());
            grabData.setGiftCount(item.getOwnerId());
            grabData.setGiftIcon(item.getOwnerName());
            grabData.setGiftPrice(item.getLevel()); // 等级
            grabData.setGiftMessage(String.valueOf(item.getGrade())); // 阶数
            grabData.setProductId(item.getStatus()); // 状态
            BadgeData data = new BadgeData();
            data.setUserName(ChatRoomManager.getRoomInfo().getName());
            data.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
            data.setMsgType(1008);
            data.setMediaType(1005);
            data.addData(grabData);
            DaodaoMessageManager.onMessageReceived(data);
        }
    }
}
