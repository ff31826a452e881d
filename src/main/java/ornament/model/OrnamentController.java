/*
 * Tracks the currently selected ornament and a registry of OrnamentGroup instances keyed by
 * ornament type in a SparseArray. Purchase and removal requests are passed to request and manager
 * helpers, and type 10000 is routed to the message-bubble request. Registry access is synchronized
 * on the controller, but the current ornament is not. setCurrent broadcasts message 40300010,
 * while setCurrentQuietly does not.
 */
package ornament.model;

import android.util.SparseArray;

import api.cpp.request.MsgBubbleRequest;
import api.cpp.request.OrnamentRequest;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import ornament.manager.OrnamentManager;
import ornament.model2.OrnamentDetail;

public class OrnamentController {
    private final SparseArray<OrnamentGroup> managers = new SparseArray<>();
    private Ornament currentOrnament;


    /**
     * Type 10000 goes to the bubble request, which receives goldenType as a boolean that is true
     * only for 1. Every other type passes goldenType unchanged to the ornament request.
     */
    public void sendEffect(int ornamentType,int ornamentId, int goldenType, int weight, int minute){
        if (ornamentType == 10000) {
            MsgBubbleRequest.buyMsgBubble(ornamentId, goldenType == 1, weight, minute);
        } else {
            OrnamentRequest.buyOrnament(ornamentId, ornamentType, goldenType, weight, minute);
        }
    }

    /**
     * Does nothing when the manager has no item for this type and id.
     */
    public void removeEffect(int ornamentType,int ornamentId){
        OrnamentItem ornament2 = OrnamentManager.getOrnament(ornamentType, ornamentId);
        if(ornament2 != null){
            OrnamentManager.useOrnament(ornament2);
        }
    }

    /**
     * With no ornament, builds a default detail that is hidden, kind 1. Its level is 8 for scene 1
     * with type 10000 and 7 otherwise, so scene 2 with type 10000 gives level 7. When an ornament
     * is given, its own toInfo decides everything.
     */
    public OrnamentDetail getInfo(int scene, int ornamentType, Ornament ornament) {
        OrnamentDetail info;
        if (ornament == null) {
            info = new OrnamentDetail();
            info.visible = false;
            info.kind = 1;
            if (scene == 1 && ornamentType == 10000) {
                info.level = 8;
            } else {
                info.level = 7;
            }
        } else {
            info = ornament.toInfo();
        }
        return info;
    }

    /**
     * Clears the owned flag on the previous ornament only when the new one is null or differs in
     * type or id, so setting the same ornament again keeps its flag. The new ornament is not
     * marked owned here. Message 40300010 carries the id and type, or 0 and 0 when the selection
     * is cleared.
     */
    public void setCurrent(int ornamentType, Ornament ornament) {

        if (this.currentOrnament != null) {
            if (ornament == null || ornamentType != this.currentOrnament.getOrnamentType() ||
                    ornament.getOrnamentId() != currentOrnament.getOrnamentId()) {
                this.currentOrnament.setOwned(false);
            }
        }
        this.currentOrnament = ornament;
        if (ornament != null) {
            MessageProxy.sendMessage(40300010, ornament.getOrnamentId(), ornament.getOrnamentType());
        } else {
            MessageProxy.sendMessage(40300010, 0, 0);
        }
    }

    public synchronized void clear() {
        managers.clear();
    }

    public Ornament getCurrentOrnament() {
        return currentOrnament;
    }

    /**
     * Replaces the current ornament without touching any owned flag and without sending a message.
     */
    public void setCurrentQuietly(Ornament currentOrnament) {
        this.currentOrnament = currentOrnament;
    }

    /**
     * Returns a shallow copy, so callers can iterate it outside the lock while the groups
     * themselves remain shared.
     */
    public synchronized SparseArray<OrnamentGroup> cloneManagers() {
        return managers.clone();
    }

    public synchronized OrnamentGroup getManager(int ornamentType) {
        return managers.get(ornamentType);
    }

    public synchronized void putGroup(int ornamentType, OrnamentGroup manager) {
        managers.put(ornamentType, manager);
    }

    /**
     * Returns null when no group is registered for the type or when the group has no entry for the
     * id.
     */
    public Ornament findOrnament(int ornamentType, int ornamentId) {

        if(getManager(ornamentType)==null)
            return null;

        return getManager(ornamentType).getOrnament(ornamentId);
    }
}
