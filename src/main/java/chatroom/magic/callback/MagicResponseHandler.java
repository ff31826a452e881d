/*
 * Handles chat-room magic results and pushes about who is under magic. The current user's own
 * successful use, or a pushed send while room messages are disabled, becomes a gift notice queued
 * on RoomUIManager. Other pushes update ChatRoomManager's map from target id to magic type. Each
 * change posts message 40120238 with a sub-code (0 remove, 1 send, 2 replace, 4 own use) so
 * listeners can refresh. Both gift-notice paths use product id -200 with the magic type set.
 */
package chatroom.magic.callback;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.magic.entity.UserMagicEntity;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.List;

import message.data.GiftNotifyData;

public class MagicResponseHandler implements MagicResponseListener {
    @Override
    public void onUseMagic(int result, UserMagicEntity entity) {
        AppLogger.i("RoomMagicResponse", "restlu:" + result + "magincEntity" + entity.toString());
        // Only result 0 acts. 1020017 shows the no-coin toast, and any other code does nothing.
        switch (result) {
            case 0:
                // A use by some other user triggers nothing in this branch.
                if (entity.getUserId() == MasterManager.getMasterId()) {
                    //自己发给别人的
                    GiftNotifyData giftNotify = new GiftNotifyData();
                    giftNotify.setGiverId(entity.getUserId());
                    giftNotify.setReceiverId(entity.getBeMagickedId());
                    giftNotify.setMagicType(entity.getMagicType());
                    giftNotify.setProductId(-200);
                    RoomUIManager.enqueueGift(giftNotify);
                    MessageProxy.sendMessage(40120238, 4, entity);
                }

                break;
            case 1020017:
                AppUtils.showToast(R.string.chat_room_magic_coin_null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMemberMagicked(int result, List<UserMagicEntity> giftUserList, boolean isFullData) {
        // Full data replaces the whole map, so clearing first drops any target missing from the
        // list. An empty or null full list still posts sub-code 0 so views refresh after the
        // clear.
        if (isFullData) {
            ChatRoomManager.clearValues();
            if (giftUserList == null || giftUserList.isEmpty()) {
                MessageProxy.sendMessage(40120238, 0);
            }
        }
        // A null partial list is a no-op; for a null full list the clear above has already run.
        if (giftUserList == null) {
            return;
        }
        for (UserMagicEntity entity : giftUserList) {
            // Op types 0, 1 and 2 map to remove, send and replace; any other value is skipped.
            switch (entity.getOpType()) {
                case 0:
                    //remove
                    ChatRoomManager.removeValue(entity.getBeMagickedId());
                    MessageProxy.sendMessage(40120238, 0);
                    break;
                case 1:
                    // With messages disabled, a send is shown as a gift notice plus sub-code 1 and
                    // is not stored. With messages enabled, it is only stored in the map and no
                    // message is posted.
                    if (!RoomUIManager.isMessagesEnabled()) {
                        GiftNotifyData giftNotify = new GiftNotifyData();
                        giftNotify.setGiverId(entity.getUserId());
                        giftNotify.setReceiverId(entity.getBeMagickedId());
                        giftNotify.setMagicType(entity.getMagicType());
                        giftNotify.setProductId(-200);
                        RoomUIManager.enqueueGift(giftNotify);
                        MessageProxy.sendMessage(40120238, 1, entity);
                    } else {
                        //赠送魔法
                        ChatRoomManager.putValue(entity.getBeMagickedId(), entity.getMagicType());
                    }
                    break;
                case 2:
                    //replace
                    ChatRoomManager.putValue(entity.getBeMagickedId(), entity.getMagicType());
                    MessageProxy.sendMessage(40120238, 2);
                    break;
            }
        }
    }
}
