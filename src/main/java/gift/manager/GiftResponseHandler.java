/*
 * Implements GiftResponseListener by turning each gift response into toasts, GiftManager cache
 * updates and app messages sent through MessageProxy under fixed numeric ids. The two list queries
 * store their lists in GiftManager only when result is 0 but always send their message, so
 * receivers must read the result. onGiftNotifyID is the longest path: it saves the notification,
 * feeds GiftHolder, builds a chat message, shows a system notification and updates the received
 * cache. onGetGrabGiftInfo branches on the entity's flag to update different chat managers.
 */
package gift.manager;

import api.cpp.request.GiftRequest;
import api.cpp.response.MessageResponse;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo2;

import zalvira.hall.ZalviRaManager;

import chatroom.daodao.callback.DaodaoMessageManager;

import common.config.table.ConfigTableManager;
import common.config.MockPropertyConfig;
import common.model2.MockProperty;
import common.util.NotificationHelper;
import common.notify.NotifySettings;

import database.FunctionDb;
import database.group.GiftNotifyTable;

import gift.model.GiftBonus;
import gift.model.GiftBucket;
import gift.model.GiftConstants;
import gift.model.GiftCount;
import gift.model.GiftItem;
import gift.model.GiftProfile;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.GrabGiftEntity;

import group.chat.GroupChatManager;

import home.support.GiftHolder;

import java.util.List;

import message.data.BadgeData;
import message.data.GiftChatData;
import message.data.GiftGrabData2;
import message.data.GiftNotifyData;
import message.data.Message2;
import message.manager.MessageUtils;

public class GiftResponseHandler implements GiftResponseListener {
    @Override
    public void onGiveGift(final int result, final int receiverId, final int productId, int cost, final int fromFlag) {
        // Result 0 is success. The success toast is left out for the music room, moment reward,
        // thumb-up flower and recommend-people sources, while failures always show a toast.
        if (result == 0) {
            if (!(fromFlag == GiftConstants.GiftSource.FROM_MUSIC_ROOM.getCode() ||
                    fromFlag == GiftConstants.GiftSource.FROM_MOMENT_REWARD.getCode() ||
                    fromFlag == GiftConstants.GiftSource.FROM_THUMB_UP_FLOWER.getCode() ||
                    fromFlag == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE.getCode())) {
                AppUtils.showToastInCenter(R.string.gift_giving_success);
            }
        } else {
            // Result 1020017 gets the chat_room_gold_not_enough toast; every other non-zero result
            // gets the generic failure toast.
            if (result == 1020017) {
                AppUtils.showToastInCenter(R.string.chat_room_gold_not_enough);
            } else {
                AppUtils.showToastInCenter(R.string.gift_giving_failed);
            }
        }

        // The message id depends on the source. Every branch sends the result, receiverId and a
        // (productId, cost) pair, whether or not the gift succeeded.
        if (fromFlag == GiftConstants.GiftSource.FROM_CHAT_GIFT.getCode()) {
            MessageProxy.sendMessage(40150014, result, receiverId, new Combo2<>(productId, cost));
        } else if (fromFlag == GiftConstants.GiftSource.FROM_RECOMMEND_PEOPLE.getCode()) {
            MessageProxy.sendMessage(40150016, result, receiverId, new Combo2<>(productId, cost));
        } else if (fromFlag == GiftConstants.GiftSource.FROM_RANDOM_MATCH_SINGLE.getCode()) {
            MessageProxy.sendMessage(40260025, result, receiverId, new Combo2<>(productId, cost));
        } else {
            MessageProxy.sendMessage(40150001, result, receiverId, new Combo2<>(productId, cost));
        }
    }

    @Override
    public void onGiftNotifyID(GiftItem item, GiftConstants.GiftSource source) {
        // Music room gifts stop here: nothing is saved, shown or counted.
        if (source == GiftConstants.GiftSource.FROM_MUSIC_ROOM) {
            return;
        }

        // Saved for every other source, before any of the source filtering below.
        DatabaseManager.getDataTable(FunctionDb.class, GiftNotifyTable.class).saveNotify(item);//通知DB

        // GiftHolder only receives items from sources other than thumb-up flower, chat gift,
        // moment reward and random match single.
        if (source != GiftConstants.GiftSource.FROM_THUMB_UP_FLOWER && source != GiftConstants.GiftSource.FROM_CHAT_GIFT &&
                source != GiftConstants.GiftSource.FROM_MOMENT_REWARD && source != GiftConstants.GiftSource.FROM_RANDOM_MATCH_SINGLE)
            GiftHolder.addGift(item);

        //信息
        Message2 msg = new Message2();
        // The giver is item.getId() and the receiver is the current user. The message is only
        // delivered to onMessageReceived for the tutor and chat-apprentice sources, with media
        // types 1010 and 1011.
        GiftChatData gcd = new GiftChatData();
        gcd.setGiverId(item.getId());
        gcd.setReceiverId(MasterManager.getMasterId());
        gcd.setProductId(item.getGiftId());
        msg.setLeaveTime((int) item.getTimestamp());
        msg.addData(gcd);
        msg.setSeqId(MessageUtils.generateSeqId());
        msg.setSmsId(MessageUtils.nextLocalSeqId());
        msg.setUserId(item.getId());//发送者
        if(source == GiftConstants.GiftSource.FROM_TUTOR ){
            msg.setMediaType(1010);
            MessageResponse.getMessageResponse().onMessageReceived(msg);
        } else if(source == GiftConstants.GiftSource.FROM_CHAT_APPRENTICE){
            msg.setMediaType(1011);
            MessageResponse.getMessageResponse().onMessageReceived(msg);
        }

        //礼物通知显示
        MockProperty mp = ConfigTableManager.getTable(MockPropertyConfig.class).getProperty(item.getId());
        // A configured MockProperty for the giver id overrides the item's title as the displayed
        // name. A missing gift profile falls back to the default gift name string.
        String giverName = mp != null ? mp.getValue() : item.getTitle();
        GiftProfile profile = GiftCache.getProp(item.getGiftId());
        String giftName = profile != null ? profile.getName()
                : AppUtils.getContext().getString(R.string.gift_default_gift_name);
        // The system notification needs both the general setting and the gift-specific setting to
        // be on.
        if (NotifySettings.isNotifyEnabled() && NotifySettings.isGiftNotifyEnabled()) {
            NotificationHelper.notifyGift(giverName, giftName);
        }

        // The pet test compares item.getOrder() with the FROM_PET code, not the source argument.
        if(item.getOrder() != GiftConstants.GiftSource.FROM_PET.getCode()) { //!=宠物
            //更新礼物列表
            for (GiftCount gift : item.getCounts()) {
                // Non-pet items are merged count by count into the current user's received cache,
                // so an existing gift id has its count raised rather than gaining a new row.
                GiftManager.addReceivedGift(MasterManager.getMasterId(), gift);
            }
        } else {
            //宠物送才查询（10秒窗口）
            if (!TransactionManager.newTransaction("onGiftNotifyID",
                    null, 10000L, null).isRepeated()) {
                int masterId = MasterManager.getMasterId();
                GiftRequest.queryUserGift(masterId);
            }
        }

        //礼物通知消息数据
        GiftNotifyData gnd = new GiftNotifyData();
        gnd.setReceiverId(MasterManager.getMasterId());
        gnd.setGiverId(item.getId());
        gnd.setProductId(item.getGiftId());
        // Coin, point, charm and notify flag are fixed values here, not taken from the item.
        gnd.setProductCoin(0);
        gnd.setProductPoint(5);
        gnd.setProductCharm(5);
        gnd.setNotifyFlag(0);

        MessageProxy.sendMessage(40260040, gnd);

        MessageProxy.sendEmptyMessage(40150002);

    }

    @Override
    public void onTutorGiveRookieGift(GiftItem item, GiftConstants.GiftSource source) {

    }

    @Override
    public void onQueryUserGift(final int result, final int userId,
                                final List<GiftCount> gifts) {
        synchronized (gifts) {
            for (GiftCount count : gifts) {
                count.getCount();
            }
        }

        // A successful answer replaces the whole list for userId, discarding counts merged earlier
        // by addReceivedGift.
        if (result == 0) {
            GiftManager.putReceivedGifts(userId, gifts);
        }

        MessageProxy.sendMessage(40150009, result, userId);
    }

    @Override
    public void onQueryUserGiftWeekRank(int result, int userId, List<GiftBonus> bonusList) {
        MessageProxy.sendMessage(40150015, result, userId, bonusList);
    }

    @Override
    public void onGetUserGiftRank(int result, List<GiftBucket> rankList) {
        // The success flag goes to GiftManager.updateGiftList, which forwards it with the list to
        // the rank store.
        GiftManager.updateGiftList(result == 0, rankList);
    }

    @Override
    public void onGetUserGiftRankDetail(int result, GiftBucket giftRanking) {
        // The result code is not forwarded; only the bucket goes out.
        MessageProxy.sendMessage(40150008, giftRanking);
    }

    @Override
    public void onExchangeGift(int result, int propId, int count) {
        // propId and count travel together as one Combo2 pair.
        MessageProxy.sendMessage(40150010, result, new Combo2<>(propId, count));
    }

    @Override
    public void onGetRoomGiftInfo(final int result, final int userId,
                                  final List<GiftCount> gifts) {
        // Same rule as onQueryUserGift: the sent cache is updated only when result is 0.
        if (result == 0) {
            GiftManager.putSentGifts(userId, gifts);
        }
        MessageProxy.sendMessage(40150003, result, userId);
    }

    @Override
    public void onSpreadGift(int result, int type, int userId) {
        // userId is not forwarded; only result and type are.
        MessageProxy.sendMessage(40150013, result, type);
    }

    @Override
    public void onGetGrabGiftInfo(int result, GrabGiftEntity spreadGiftEntity) {
        // DNS defaults to 3 and takes the current state 1 or 2 only when result is 0. Any other
        // state, or a non-zero result, leaves it at 3.
        int DNS = 3;
        if (result == 0) {
            switch (spreadGiftEntity.getCurState()) {
                case 1:
                    DNS = 1;
                    break;
                case 2:
                    DNS = 2;
                    break;
                default:
                    DNS = 3;
                    break;
            }
        }
        // Flag 1 marks the attachment done by start time, then posts a badge that carries the gift
        // id and is tagged with the current room id through DaodaoMessageManager. It then sends
        // 40150012.
        if (spreadGiftEntity.getFlag() == 1) {
            DaodaoMessageManager.markAttachDone(spreadGiftEntity.getStartTime());
            BadgeData badgeData = new BadgeData();
            badgeData.setMsgType(1002);
            badgeData.setMediaType(13);
            badgeData.addData(new GiftGrabData2(spreadGiftEntity.getSpreadUserId(), spreadGiftEntity.getSpreadUserName(), MasterManager.getMasterId(), MasterManager.getMasterName(), DNS, spreadGiftEntity.getGiftId()));
            badgeData.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
            DaodaoMessageManager.sendMessage(badgeData);
            AppLogger.i("v :", " ====FROM_DAODAO");
            MessageProxy.sendMessage(40150012, result);
        } else if (spreadGiftEntity.getFlag() == 2) {
            GroupChatManager.setGroupLastReadId(spreadGiftEntity.getRemainPerson(), spreadGiftEntity.getStartTime());
            MessageProxy.sendMessage(40150012, result);
        } else if (spreadGiftEntity.getFlag() == 3) {
            ZalviRaManager.recallMessage(spreadGiftEntity.getRemainPerson(), spreadGiftEntity.getStartTime());
            MessageProxy.sendMessage(40150012, result);
        } else if (spreadGiftEntity.getFlag() == 4) {
            DaodaoMessageManager.markAttachDone(spreadGiftEntity.getStartTime());
            BadgeData badgeData = new BadgeData();
            badgeData.setMsgType(1002);
            badgeData.setMediaType(13);
            badgeData.addData(new GiftGrabData2(spreadGiftEntity.getSpreadUserId(), spreadGiftEntity.getSpreadUserName(), MasterManager.getMasterId(), MasterManager.getMasterName(), DNS));
            badgeData.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
            DaodaoMessageManager.sendMessage(badgeData);
            AppLogger.i("GiftResponse :", " ====FROM_ROOM_COMMAND");

            if (!RoomUIManager.isMessagesEnabled()) {
                Dispatcher.runOnUiThread(() -> openSpreadGiftResult(spreadGiftEntity));
            }

        }
    }

    /**
     * Uses whichever activity AppUtils reports as current at the moment the posted task runs.
     */
    private static void openSpreadGiftResult(GrabGiftEntity spreadGiftEntity) {
        SpreadGiftResultUI.openResult(AppUtils.getCurrentActivity(), spreadGiftEntity.getSpreadUserId(), spreadGiftEntity.getStartTime(), spreadGiftEntity.getPostscript());
    }

    @Override
    public void onGrabGift(int result, GrabGiftEntity spreadGiftEntity) {
        // Forwards the result and the whole entity without touching any cache.
        MessageProxy.sendMessage(40150011, result, spreadGiftEntity);
    }

}
