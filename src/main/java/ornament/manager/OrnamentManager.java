/*
 * Static hub for ornament data. It holds two per-type caches of OrnamentItem entries (the full
 * list and the pending choice), type display names and type states, plus a shared
 * OrnamentController store of Ornament models. clearAll and reload send the native list,
 * current-ornament and bubble requests and an HTTP config load; the config response rebuilds the
 * store's groups and then posts messages. UI paths read the store's current ornament to show
 * purchase dialogs or send set and remove requests, and updateStoreOrnament records selections.
 * Writers such as putOrnament and updateOrnaments lock on the map they change.
 */
package ornament.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.cpp.request.MsgBubbleRequest;
import api.cpp.request.OrnamentRequest;
import api.request.ApiResult2;
import api.request.OrnamentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.config2.ConfigKey;
import common.prefs.UserSettings;
import common.util.UserHonorCache;

import gift.manager.GiftCache;
import gift.model.GiftGroup;

import java.util.List;

import ornament.model.Ornament;
import ornament.model.OrnamentController;
import ornament.model.OrnamentGroup;
import ornament.model.OrnamentItem;
import ornament.model2.BubbleOrnament;
import ornament.model2.NormalOrnament;
import ornament.model2.OrnamentDetail;
import ornament.model2.OrnamentInfo;

import privilege.bubble.PrivilegeItem;
import privilege.list.PrivilegeManager;

import shop.BuyCoinActUI;
import shop.wallet.CoinManager;

/**
 * 处理装扮数据
 */
public class OrnamentManager {
    /**
     * Blocks that read or rebuild its groups lock on it, but getCurrentOrnament and setCurrent are
     * called outside the lock.
     */
    private static final OrnamentController store = new OrnamentController();

    /**
     * Maps type id to (getCount() value to item); getOrnament looks up that inner key as the
     * ornament id.
     */
    private static final SparseArray<SparseArray<OrnamentItem>> ornamentsByType = new SparseArray<>();
    /**
     * Same shape as ornamentsByType, holding the pending choice per type. replacePendingOrnament
     * keeps at most one entry per type; replacePendingOrnaments may store several.
     */
    private static final SparseArray<SparseArray<OrnamentItem>> pendingOrnamentsByType = new SparseArray<>();

    /**
     * Filled by clearAll; getTypeName returns a default label for any type not listed there.
     */
    private static final SparseArray<String> typeNames = new SparseArray<>();
    /**
     * Per-type state values set by callers; a type that was never set reads as -1.
     */
    private static final SparseIntArray typeStates = new SparseIntArray();

    public static OrnamentController getStore() {
        return store;
    }

    /**
     * Both item caches are emptied before the requests go out, so lookups return null until
     * something refills them. Type states and the store are left alone here; the store is rebuilt
     * when the config response arrives.
     */
    public static void clearAll() {
        ornamentsByType.clear();
        pendingOrnamentsByType.clear();

        typeNames.clear();
        typeNames.put(1, AppUtils.getContext().getString(R.string.ornament_type_headwear));
        typeNames.put(2, AppUtils.getContext().getString(R.string.ornament_type_pendent));
        typeNames.put(3, AppUtils.getContext().getString(R.string.ornament_type_fly));
        typeNames.put(10000, AppUtils.getContext().getString(R.string.ornament_type_bubble));
        typeNames.put(4, AppUtils.getContext().getString(R.string.ornament_type_monuts));

        OrnamentRequest.getOrnamentList();
        OrnamentRequest.queryCurOrnament(MasterManager.getMasterId());
        MsgBubbleRequest.getMsgBubbleList();


        requestOrnaments();

    }

    /**
     * Sends the same requests as clearAll but keeps the cached items and names, so the old data
     * stays readable until it is replaced.
     */
    public static void reload() {
        OrnamentRequest.getOrnamentList();
        OrnamentRequest.queryCurOrnament(MasterManager.getMasterId());
        MsgBubbleRequest.getMsgBubbleList();


        requestOrnaments();
    }

    public static void putOrnament(OrnamentItem ornament) {
        synchronized (ornamentsByType) {
            SparseArray<OrnamentItem> ornaments = ornamentsByType.get(ornament.getType());
            if (ornaments == null) {
                ornaments = new SparseArray<>();
                ornamentsByType.put(ornament.getType(), ornaments);
            }
            // An item with the same type and count replaces the earlier one.
            ornaments.put(ornament.getCount(), ornament);
        }
    }

    public static void updateOrnaments(List<OrnamentItem> ornaments, boolean replacePersonal) {
        synchronized (ornamentsByType) {
            // When replacePersonal is false, every type's map except bubbles (10000) is emptied
            // first. The outer entries stay, so getOrnamentsOfType returns an empty array rather
            // than null. Example: type 1 holds ids 5 and 7; passing [type 1, id 7] with false
            // leaves {7}, and with true leaves {5, 7}.
            if (!replacePersonal) {
                // 清除除气泡外的所有装扮
                for (int i = 0; i < ornamentsByType.size(); i++) {
                    if (ornamentsByType.keyAt(i) != 10000) {
                        ornamentsByType.valueAt(i).clear();
                    }
                }
            }
            // A null list still performs the clearing above.
            if (ornaments == null) {
                return;
            }
            for (OrnamentItem ornament : ornaments) {
                SparseArray<OrnamentItem> items = ornamentsByType.get(ornament.getType());
                if (items == null) {
                    items = new SparseArray<>();
                    ornamentsByType.put(ornament.getType(), items);
                }
                items.put(ornament.getCount(), ornament);

                //更新OrnamentStore
                Ornament ornamentModel = store.findOrnament(ornament.getType(), ornament.getCount());
                if(ornamentModel != null){
                    // Any store model with the same type and id is reset once its item has been
                    // replaced.
                    ornamentModel.reset();
                }
            }

        }
    }

    public static void replacePendingOrnaments(List<OrnamentItem> pendingOrnaments) {
        synchronized (pendingOrnamentsByType) {
            // The whole pending cache is rebuilt from the list, so types missing from it lose
            // their pending entry.
            pendingOrnamentsByType.clear();
            for (OrnamentItem ornament : pendingOrnaments) {
                SparseArray<OrnamentItem> items = pendingOrnamentsByType.get(ornament.getType());
                if (items == null) {
                    items = new SparseArray<>();
                    pendingOrnamentsByType.put(ornament.getType(), items);
                }
                items.put(ornament.getCount(), ornament);
            }
        }
    }

    public static void replacePendingOrnament(OrnamentItem pendingOrnament) {
        synchronized (pendingOrnamentsByType) {
            SparseArray<OrnamentItem> ornaments = pendingOrnamentsByType.get(pendingOrnament.getType());

            // The store model of the first owned pending item is captured before the map is
            // cleared, because that item is gone afterwards.
            Ornament oldOrnament = null;
            if(ornaments != null){
                for (int i = 0; i < ornaments.size(); i++) {
                    OrnamentItem item = ornaments.valueAt(i);
                    if( item.isOwned()){
                        oldOrnament = store.findOrnament(item.getType(), item.getCount());
                        break;
                    }
                }
            }

            if (ornaments == null) {
                ornaments = new SparseArray<>();
                pendingOrnamentsByType.put(pendingOrnament.getType(), ornaments);
            }
            ornaments.clear();
            // A count of 0 leaves the type with no pending entry and skips the reset. Any other
            // count becomes the single pending entry and resets the previously owned model.
            if (pendingOrnament.getCount() != 0) {
                ornaments.put(pendingOrnament.getCount(), pendingOrnament);
                if(oldOrnament != null){
                    oldOrnament.reset();
                }

            }
        }
    }

    public static OrnamentItem getPendingOrnament(int ornamentType, int ornamentId) {
        SparseArray<OrnamentItem> ornaments = pendingOrnamentsByType.get(ornamentType);
        if (ornaments != null) {
            // Null when the type has no pending map or no entry under that id.
            return ornaments.get(ornamentId);
        }

        return null;
    }

    public static boolean hasGiftOrnament(int ornamentId) {
        // Compares the id with gift group ids, not with the ornament caches.
        for (GiftGroup group : GiftCache.getCategories()) {
            if (group.getGroupId() == ornamentId) {
                return true;
            }
        }

        return false;
    }

    public static SparseArray<SparseArray<OrnamentItem>> getAllOrnaments() {
        synchronized (ornamentsByType) {
            // Only the outer array is copied. The per-type inner arrays are the same objects the
            // cache keeps, so changing them changes the cache.
            return ornamentsByType.clone();
        }
    }

    public static SparseArray<OrnamentItem> getOrnamentsOfType(int ornamentType) {
        synchronized (ornamentsByType) {
            // Returns the live inner array, or null if the type was never added.
            return ornamentsByType.get(ornamentType);
        }
    }

    public static OrnamentItem getOrnament(int ornamentType, int ornamentId) {
        SparseArray<OrnamentItem> ornaments = getOrnamentsOfType(ornamentType);
        if (ornaments == null) {
            return null;
        }
        return ornaments.get(ornamentId);
    }

    public static String getTypeName(int type) {
        String name = typeNames.get(type);
        return name == null ? "装扮" : name;
    }

    public static int getTypeState(int type) {
        synchronized (typeStates) {
            return typeStates.get(type, -1);
        }
    }

    public static void setTypeState(int type, int state) {
        synchronized (typeStates) {
            typeStates.put(type, state);
        }
    }

    private static void requestOrnaments() {
        // Runs asynchronously; the store is rebuilt only when the callback delivers a successful
        // result with data.
        OrnamentApi.loadOrnamentConfig(result -> handleOrnamentResponse(result));
    }

    private static void handleOrnamentResponse( ApiResult2<OrnamentListResponse> result) {
        OrnamentListResponse response = result.getData();
        // A failed or empty response leaves the store as it was.
        if (!result.isSuccess() || response == null) {
            return;
        }

        // The whole rebuild runs under the store lock, so readers that also lock on the store
        // never see half-filled groups.
        synchronized (store) {
            store.clear();
            List<OrnamentInfo> types = response.ornamentTypes;
            if (types != null && types.size() != 0) {
                for (OrnamentInfo type2 : types) {
                    OrnamentGroup manager = store.getManager(type2.getId());

                    if (manager == null) {
                        manager = new OrnamentGroup(type2);
                        store.putGroup(type2.getId(), manager);
                    }
                    // Each listed type's group is left with an empty ornament list before owned
                    // ornaments are added.
                    manager.getOrnaments().clear();
                }
            }

            // Keyed by type id; lists for types that have no group are skipped.
            SparseArray<List<NormalOrnament>> normals = response.ownedOrnaments;
            if (normals != null && normals.size() > 0) {
                for (int i = 0; i < normals.size(); i++) {
                    List<NormalOrnament> temps = normals.valueAt(i);
                    OrnamentGroup manager = store.getManager(normals.keyAt(i));
                    if(manager != null){
                        if (temps != null && temps.size() > 0) {
                            for (NormalOrnament temp : temps) {
                                manager.addOrnament(temp);
                            }
                        }
                    }

                }
            }

            List<PrivilegeItem> pis = response.privilegeOrnaments;

            if (pis != null && pis.size() > 0) {
                // All privilege items go into bubble group 10000. That group is created with a
                // fixed name and the value 4 when the type list did not include it.
                OrnamentGroup manager = store.getManager(10000);
                if(manager == null){
                    manager = new OrnamentGroup(new OrnamentInfo(10000, "气泡",
                            4));
                    store.putGroup(10000, manager);
                }

                for (PrivilegeItem temp : pis) {
                    BubbleOrnament oTemp = new BubbleOrnament(temp);
                    long currentTime = System.currentTimeMillis();
                    // Only items active right now are added, with both ends inclusive: an item
                    // with start 1000 and end 2000 is accepted at time 2000 but not at 2001. The
                    // time is read again for each item.
                    if( temp.getStartTime() <= currentTime && currentTime <= temp.getEndTime()){
                        manager.addOrnament(oTemp);
                    }

                }
            }

        }

        // The privilege manager gets the full list, including items filtered out above.
        PrivilegeManager.setAllPrivileges(response.privilegeOrnaments);

        // 通知外部
        MsgBubbleRequest.getMsgBubbleList();
        // Both message ids are posted only after the store has been rebuilt, so listeners read the
        // new data.
        MessageProxy.sendMessage(40300009);
        MessageProxy.sendMessage(40300001);
    }

    public static void onOrnamentClick(Context context) {
        // Nothing happens when no ornament is current.
        final Ornament ornament = store.getCurrentOrnament();
        if(ornament == null){
            return ;
        }
        int action;
        // The info level picks the action; values other than 8, 9, 10 and 12 do nothing.
        synchronized (store) {
            //装扮信息
            action = store.getInfo(ornament.getOrnamentId(), ornament.getOrnamentType(), ornament).level;
        }
        switch (action) {
            case 8:
                //解绑数据
                store.removeEffect(ornament.getOrnamentType(), ornament.getOrnamentId());
                break;
            case 10:
                //解绑数据
                store.removeEffect(ornament.getOrnamentType(), ornament.getOrnamentId());
                break;
            case 9:
                showBuyDialog(context);
                break;
            case 12:
                // Sends with state 0 and reads the current ornament again for its original price,
                // cast to int.
                store.sendEffect(ornament.getOrnamentType(), ornament.getOrnamentId(), 0,
                        MasterManager.getMasterId(), (int) store.getCurrentOrnament().getOriginalPrice());
               break;
        }
    }

    private static void showBuyDialog(Context context) {
        // The current ornament is read again here rather than passed in.
        final Ornament ornament = store.getCurrentOrnament();
        if(ornament == null){
            return;
        }

        // A VIP user gets the ornament without a dialog when its price is at or under the
        // configured limit, which is 200 if unset. At a price of 150 the request is sent at once;
        // at 250 it falls through to the coin check.
        if (MasterManager.getMaster().isVip() && ornament.getPrice() <= ConfigKey.getInt(ConfigKey.DRESS_VIP_FREE_GOLE, 200)) {
            store.sendEffect(ornament.getOrnamentType(), ornament.getOrnamentId(), ornament.getState(),
                    MasterManager.getMasterId(), (int) ornament.getOriginalPrice());
        } else {
            // The coin check uses getPrice() for both the gold wording and the gift wording.
            if (CoinManager.hasEnoughCoin(ornament.getPrice())) {
                String message;
                // State 1 shows the gold price; any other state shows the discount price with a
                // gift name looked up by getDuration().
                if (ornament.getState() == 1) {
                    message = String.format(context.getString(R.string.buying_tips_text_gold),
                            ornament.getPrice() , context.getString(R
                                    .string.gold_coin));
                } else {
                    message = String.format(context.getString(R.string.buying_tips_text_gift),
                            ornament.getDiscountPrice(), GiftCache.getGiftName(ornament.getDuration()));
                }
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(message);
                // The request is sent only after the user confirms.
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        store.sendEffect(ornament.getOrnamentType(), ornament.getOrnamentId(), ornament.getState(),
                                MasterManager.getMasterId(), (int) ornament.getOriginalPrice());
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                // Back dismisses the dialog, but a tap outside it does not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // Without enough coins, the confirm button closes the dialog and opens the coin
                // purchase screen.
                DialogUtil.showCustomTextDialog(context, context.getString(R.string.common_prompt),
                        context.getString(R.string.gift_lack_gold_message), context.getString(R.string.common_ok),
                        context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 跳转到充值界面
                                BuyCoinActUI.start(context);
                            }
                        }, null);
            }
        }
    }


    public static void useOrnament(OrnamentItem ornament) {
        // An owned item sends a fixed value (1 for bubbles, 0 otherwise) instead of its count; an
        // item that is not owned sends its count.
        if (ornament.getType() == 10000) {
            if (ornament.isOwned()) {
                // 气泡
                MsgBubbleRequest.setMsgBubble(1);
            } else {
                // 气泡
                MsgBubbleRequest.setMsgBubble(ornament.getCount());
            }
        } else {
            if (ornament.isOwned()) {
                OrnamentRequest.setOrnament(0, ornament.getType());
            } else {
                OrnamentRequest.setOrnament(ornament.getCount(), ornament.getType());
            }
        }
    }

    public static int getPendingOrnamentId(int type) {
        synchronized (pendingOrnamentsByType) {
            SparseArray<OrnamentItem> items = pendingOrnamentsByType.get(type);
            if (items != null && items.size() > 0) {
                // SparseArray keeps its keys ascending, so with several pending entries this
                // returns the lowest id; 0 means there is no pending entry.
                return items.valueAt(0).getCount();
            } else {
                return 0;
            }
        }
    }

    public static int getOnlineMinutes() {
        return UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes();
    }

    public static int getWealth() {
        // The cast narrows wealth to int.
        return (int) UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth();
    }

    public static void syncSavedOrnaments() {
        // 将本地缓存中的新装扮统一标记为已读
        SparseArray<OrnamentGroup> managers = store.cloneManagers();
        for (int i = 0; i < managers.size(); i++) {
            OrnamentGroup manager = managers.valueAt(i);
            if(manager == null){
                continue;
            }
            SparseArray<Ornament> ornaments = manager.getOrnaments();
            for (int j = 0; j < ornaments.size(); j++) {
                Ornament ornament = ornaments.valueAt(j);
                if(ornament == null){
                    continue;
                }
                if(ornament.isNew()){
                    if (ornament.getOrnamentType() == 10000) {
                        UserSettings.markVisitedBubble(ornament.getOrnamentId());
                    } else {
                        UserSettings.markVisitedOrnament(ornament.getOrnamentId());
                    }
                }
            }
        }
    }

    public static Ornament getStoreOrnament(int ornamentType, int ornamentId) {
        synchronized (store) {
            OrnamentGroup manager = store.getManager(ornamentType);
            // Null when the type has no group in the store.
            if(manager == null){
                return null;
            }
            return manager.getOrnament(ornamentId);
        }

    }

    public static void updateStoreOrnament(int type, Ornament ornament) {
        //更新装扮
        synchronized (store) {
            OrnamentGroup manager  = store.getManager(type);
            if(manager != null){
                // The group is updated under the lock, and the store's current ornament is set
                // after it outside the lock. A null ornament, as OrnamentAdapters sends for an
                // equipped item, goes through both calls.
                manager.select(ornament);
            }
        }
        store.setCurrent(type,ornament);
    }

    public static OrnamentDetail getOrnamentDetail(int ornamentId, int ornamentType) {
        Ornament ornament = null;
        synchronized (store) {
            OrnamentGroup manager = store.getManager(ornamentType);
            if(manager != null){
                ornament = manager.getOrnament(ornamentId);
            }
        }
        // getInfo runs outside the lock and receives null when the group or the ornament is
        // missing.
        return store.getInfo(ornamentId, ornamentType, ornament);
    }
}
