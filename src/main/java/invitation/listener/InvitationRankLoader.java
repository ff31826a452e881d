/*
 * Pages through an income rank list of one type for DataLoader: onLoad asks for the first page
 * with an empty cursor or for the next page with the cursor saved from the last reply, and
 * onCompleted, which receives the reply, adds its items (after clearing them on reload) and
 * finishes the load. doLoad passes the accumulated list to the listener and posts 40400008 with
 * the type.
 */
package invitation.listener;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.InviteApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import invitation.model.item.InvitationRank;

import java.util.ArrayList;
import java.util.List;

public class InvitationRankLoader extends DataLoader implements CompletionCallback<List<InvitationRank>> {

    /**
     * Accumulated across pages; the listener receives this same list object, not a copy.
     */
    protected List<InvitationRank> items = new ArrayList<>();
    protected OnLoadCompleteListener listener;
    protected int type;
    protected String cursor;

    public InvitationRankLoader(int i, OnLoadCompleteListener listener) {
        this.type = i;
        this.listener = listener;
    }

    public List<InvitationRank> getItems() {
        return this.items;
    }

    @Override
    public void onCompleted(ApiResult2<List<InvitationRank>> result) {
        if (result.isSuccess()) {
            // A reload replaces the list; otherwise new items are appended after earlier pages.
            if (getReload()) {
                items.clear();
            }
            if (result.getData() != null) {
                items.addAll(result.getData());
            }

            finishLoad(result.isSuccess(), result.isComplete());
            // Saved after finishLoad, so anything run inside finishLoad still sees the previous
            // cursor; a failed reply keeps the old cursor.
            cursor = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }

    @Override
    protected void doLoad(boolean success, boolean isComplete) {
        if (listener != null) {
            listener.onLoadComplete(success, isComplete, type, items);
        }
        MessageProxy.sendMessage(40400008, type);
    }

    @Override
    public int getLoaderId() {
        return type;
    }

    @Override
    public int getLoaderType() {
        return type;
    }

    @Override
    public void onReset() {
        items.clear();
    }


    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            InviteApi.getIncomeRankList(type, "", this);
        } else {
            InviteApi.getIncomeRankList(type, cursor, this);
        }
    }

    @Override
    public String getTransactionKey() {
        // Built from master id, type and cursor, so each page gets its own key. Example: type 1
        // before any reply, when cursor is still null, gives "InvitationRankLoader_<id>_1_null".
        return "InvitationRankLoader_" + MasterManager.getMasterId() + "_" + type + "_" + cursor;
    }

    public interface OnLoadCompleteListener {
        void onLoadComplete(boolean success, boolean complete, int type, List<InvitationRank> items);
    }

}
