/*
 * Reacts to ornament server results by updating OrnamentManager's local state and broadcasting
 * numbered messages through MessageProxy. Most handlers act only on result 0: onBuyOrnament also
 * forwards three listed error codes, and onGetOrnamentInfo forwards every result. Buying for
 * oneself stores the ornament and makes it pending, while buying for another user sends that user
 * an ornament message instead. A query for a user's current ornaments replaces the pending set
 * only for the master, and records the user's first type-1 item as their avatar ornament.
 */
package ornament.manager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.image.AvatarOrnamentHelper;

import java.util.List;

import message.manager.MessageManager;

import ornament.model.Ornament;
import ornament.model.OrnamentGroup;
import ornament.model.OrnamentItem;
import ornament.model2.ProductOrnament;

public class OrnamentMessageHandler implements OrnamentListener {

    @Override
    public void onBuyOrnament(int result, int ornamentId, int ornamentType, int payType, int sendToMasterId) {
        if (result == 0) {
            // A new ProductOrnament with zeroed numbers is built from the ids; the store's config
            // entry supplies the values below.
            ProductOrnament ornament = new ProductOrnament(ornamentId, ornamentType, 0, 0, 0);
            Ornament configOrnament = OrnamentManager.getStore().findOrnament(ornamentType, ornamentId);
            if (sendToMasterId == MasterManager.getMasterId()) {
                // The expire time is taken from the config's original price. The store must hold
                // this ornament, because configOrnament is used here without a null check.
                ornament.setExpireTime(configOrnament.getOriginalPrice());
                OrnamentManager.putOrnament(ornament);
                OrnamentManager.replacePendingOrnament(ornament);
                // The same store entry is looked up again and reset after the purchase.
                OrnamentManager.getStore().findOrnament(ornamentType, ornamentId).reset();
                // For type 1, the master's type state is also set to the ornament id.
                if (ornamentType == 1) {
                    OrnamentManager.setTypeState(MasterManager.getMasterId(), ornamentId);
                }
            } else {
                MessageManager.sendOrnamentMessage(configOrnament, sendToMasterId);
            }
            // Sent after every successful buy, whether it was for the master or for another user.
            MessageProxy.sendMessage(40300003, ornamentId, ornamentType, sendToMasterId);
        } else if (result == 1020017 || 1020063 == result || 1020055 == result) {
            MessageProxy.sendMessage(40300004, result);
        }
    }

    @Override
    public void onSetOrnament(int result, int ornamentId, int ornamentType) {
        if (result == 0) {
            // An ornament already held locally is reused. Otherwise one is built as in
            // onBuyOrnament, and its expire time is set only when a config entry exists.
            ProductOrnament ornament = (ProductOrnament) OrnamentManager.getOrnament(ornamentType, ornamentId);
            if (ornament == null) {
                ornament = new ProductOrnament(ornamentId, ornamentType, 0, 0, 0);
                Ornament configOrnament = OrnamentManager.getStore().findOrnament(ornamentType, ornamentId);
                if (configOrnament != null) {
                    ornament.setExpireTime(configOrnament.getOriginalPrice());
                }
            }
            OrnamentManager.replacePendingOrnament(ornament);
            if (ornamentType == 1) {
                OrnamentManager.setTypeState(MasterManager.getMasterId(), ornamentId);
            }

            OrnamentGroup onSetCurrentType = OrnamentManager.getStore().getManager(ornamentType);
            // For a non-zero type whose group has a current entry with a different id than the one
            // just set, that group's current entry is written back to the store.
            if (onSetCurrentType != null
                    && ornamentType != 0
                    && onSetCurrentType.getCurrent() != null) {
                if (ornamentId != onSetCurrentType.getCurrent().getOrnamentId()) {
                    OrnamentManager.getStore().setCurrent(onSetCurrentType.getCurrent().getOrnamentType(), onSetCurrentType.getCurrent());
                }
            }
            MessageProxy.sendMessage(40300005, ornamentId, ornamentType);
            // The store entry is reset after the message is sent; a missing entry is skipped.
            Ornament storeOrnament = OrnamentManager.getStore().findOrnament(ornamentType, ornamentId);
            if (storeOrnament != null) {
                storeOrnament.reset();
            }
        }
    }

    @Override
    public void onGetOrnamentList(int result, List<OrnamentItem> itemList) {
        if (result == 0) {
            OrnamentManager.updateOrnaments(itemList, false);
        }
    }

    @Override
    public void onQueryCurOrnament(int result, int userId, List<OrnamentItem> items) {
        if (result == 0) {
            if (userId == MasterManager.getMasterId()) {
                // Pending ornaments are replaced only for the master's own id, but the message
                // below is sent for any user.
                OrnamentManager.replacePendingOrnaments(items);
            }
            MessageProxy.sendMessage(40300006, userId, items);
            // The type state is first reset to 0 and then set from the first type-1 item, if any;
            // the loop stops there. Example: items of types 2, 1, 1 with counts 7, 5, 9 set the
            // state to 5 and notify with 5.
            OrnamentManager.setTypeState(userId, 0);
            String requestId = "getAvatarOrnament:" + userId;
            for (OrnamentItem item : items) {
                if (item.getType() == 1) {
                    OrnamentManager.setTypeState(userId, item.getCount());
                    AvatarOrnamentHelper.notifyOrnamentCallback(userId, item.getCount());
                    break;
                }
            }
            // Sent after the type-1 scan, whether or not a type-1 item was found.
            MessageProxy.sendMessage(40300008, userId);
        }
    }

    @Override
    public void onGetOrnamentInfo(int result, int ornamentId, int ornamentType) {
        // Forwarded for every result, successful or not.
        MessageProxy.sendMessage(40300012, result, ornamentId, ornamentType);
    }
}
