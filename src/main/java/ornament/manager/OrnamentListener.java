/*
 * Callback contract for ornament request results: setting, buying, querying a user's current
 * ornaments, fetching the list and fetching one ornament's info.
 */
package ornament.manager;

import java.util.List;

import ornament.model.OrnamentItem;

public interface OrnamentListener {
    void onSetOrnament(int result, int ornamentId, int ornamentType);
    void onBuyOrnament(int result, int ornamentId, int ornamentType, int payType, int sendToMasterId);
    void onQueryCurOrnament(int result, int userId, List<OrnamentItem> items);
    void onGetOrnamentList(int result, List<OrnamentItem> itemList);
    void onGetOrnamentInfo(int result, int ornamentId, int ornamentType);
}
