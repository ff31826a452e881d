/*
 * Handles message-bubble privilege results. On success it syncs the privilege list and the
 * type-10000 ornament cache and marks the selected bubble as pending, then posts a message so
 * listeners learn the outcome. A purchase is either stored for the current user or sent to another
 * talker.
 */
package privilege.event;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import message.manager.MessageManager;

import ornament.manager.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentItem;
import ornament.model2.ProductOrnament;

import privilege.bubble.PrivilegeItem;

/**
 * 特权事件处理器
 */
public class PrivilegeEventHandler implements PrivilegeListener {
    @Override
    public void onGetMsgBubbleList(int result, int cur_priv, List<PrivilegeItem> privs) {

        if (result == 0) {
            privilege.list.PrivilegeManager.refreshList(cur_priv, privs);

            List<OrnamentItem> ornaments = new ArrayList<>();
            for (PrivilegeItem priv : privs) {
                // Each received item becomes a type-10000 ornament; its level starts as the item's
                // type and is replaced by the type of the matching entry in the refreshed list
                // when one exists.
                ProductOrnament row = new ProductOrnament(priv.getId(), 10000, priv.getBuyBegin(), priv.getBuyEnd(), priv.getTimeLeft());
                row.setLevel(priv.getType());
                PrivilegeItem item = privilege.list.PrivilegeManager.findPrivilegeById(priv.getId());
                if (item != null) {
                    row.setPrivilege(item);
                    row.setLevel(item.getType());
                }
                ornaments.add(row);

                // The item matching cur_priv is the one in use, so it becomes the pending
                // ornament.
                if (cur_priv == priv.getId()) {
                    OrnamentManager.replacePendingOrnament(row);
                }
            }

            // The cached type-10000 set is emptied before the rows built above are passed to
            // updateOrnaments.
            SparseArray<OrnamentItem> ornamentSets = OrnamentManager.getOrnamentsOfType(10000);
            if (ornamentSets != null) {
                ornamentSets.clear();
            }

            OrnamentManager.updateOrnaments(ornaments, true);
        }

        // Sent for every result, failures included, so listeners can react to errors too.
        MessageProxy.sendMessage(40240001, result, cur_priv, privs);
    }

    @Override
    public void onSetMsgBubble(int result, int target) {
        switch (result) {
            case 0:
                revokePrivilege(target);
                MessageProxy.sendMessage(40300005, target, 10000);
                break;
        }
        MessageProxy.sendMessage(40240003, result, target);
    }

    @Override
    public void onBuyMsgBubble(int result, int target, int target_talk) {
        switch (result) {
            case 0:
                ProductOrnament ornament = new ProductOrnament(target, 10000, 0, 0, 0);
                Ornament ware = OrnamentManager.getStore().findOrnament(10000, target);

                // Buying for the current user stores the ornament locally and selects it; buying
                // for someone else sends it to that talker as a message.
                if (target_talk == MasterManager.getMasterId()) {
                    ornament.setExpireTime(ware.getOriginalPrice());
                    OrnamentManager.putOrnament(ornament);
                    revokePrivilege(target);
                } else {
                    MessageManager.sendOrnamentMessage(ware, target_talk);
                }
                MessageProxy.sendMessage(40300003, target, 10000, target_talk);
                break;
            // These two error codes are forwarded; any other non-zero result sends no message.
            case 1020017:
            case 1020063:
                MessageProxy.sendMessage(40300004, result);
                break;
        }
    }

    @Override
    public void onGetMsgBubbleInfo(int result, int privilege) {
        MessageProxy.sendMessage(40300012, result, privilege, 10000);
    }

    /**
     * Marks target as the current privilege and, when its ornament is cached, makes it pending and
     * resets its store entry.
     */
    private void revokePrivilege(int target) {
        privilege.list.PrivilegeManager.setCurrentType(target);
        //从缓存中获取修改状态
        OrnamentItem entity = OrnamentManager.getOrnament(10000, target);
        if (entity != null) {
            OrnamentManager.replacePendingOrnament(entity);
            Ornament ornamentEntity = OrnamentManager.getStore().findOrnament(10000, target);
            if (ornamentEntity != null) {
                ornamentEntity.reset();
            }
        }
    }

}
