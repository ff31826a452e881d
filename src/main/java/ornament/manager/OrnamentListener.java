package ornament.manager;

import java.util.List;

import ornament.model.OrnamentItem;

/**
 * Callbacks for ornament state, purchase, list and failure events; the int codes are passed
 * through unchanged.
 */
public interface OrnamentListener {
    void onOrnamentStateChanged(int type, int typeId, int state);
    void onOrnamentPurchased(int result, int code, int price, int resultCode, int durationDays);
    void onOrnamentListUpdated(int masterId, int type, List<OrnamentItem> mOrnaments);
    void onOrnamentsReceived(int masterId, List<OrnamentItem> ornaments);
    void onOrnamentActionFailed(int type, int originalAction, int code);
}
