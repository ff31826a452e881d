/*
 * Loads gift records page by page for one rank type and hands each result to a weakly held
 * listener. A reload queries GiftApi with an empty key. Later loads send the key from the last
 * successful response and append the new page to ranks. A successful reload first empties the list
 * and also passes the fresh page to GiftManager with the rank type.
 */
package gift.manager.store;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.GiftApi;

import common.util.DataLoader;

import gift.manager.GiftManager;

import gift.model.GiftRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GiftRankLoader extends DataLoader implements CompletionCallback<List<GiftRecord>> {
    /**
     * Held weakly so the loader does not keep the listener alive; once the listener is collected,
     * doLoad reports nothing.
     */
    private WeakReference<Listener> listener;
    private String cacheKey;
    private List<GiftRecord> ranks;
    private int rankType;

    public interface Listener {
        void onRankLoaded(boolean reload, boolean result, List<GiftRecord> ranks);
    }

    public GiftRankLoader(int type, Listener listener) {
        cacheKey = "";
        ranks = new ArrayList<>();
        rankType = type;
        this.listener = new WeakReference<Listener>(listener);
    }

    @Override
    protected void onLoad(boolean reload) {
        if(reload) GiftApi.getGiftInOutRecords("", rankType, this);
        else GiftApi.getGiftInOutRecords(cacheKey, rankType, this);
    }

    @Override
    protected void doLoad(boolean reload, boolean result) {
        if(listener != null && listener.get() != null) {
            listener.get().onRankLoaded(reload, result, ranks);
        }
    }

    @Override
    public String getTransactionKey() {
        // Joins the type and key as text, e.g. type 3 with key "k1" gives "3k1".
        return rankType + cacheKey;
    }

    @Override
    public int getLoaderType() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 0;
    }

    @Override
    public void onReset() {
        ranks.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<GiftRecord>> result) {
        if(result.isSuccess()) {
            if(getReload()) {
                ranks.clear();
                GiftManager.setPendingRecords(result.getData(), rankType);
            }
            ranks.addAll(result.getData());
            finishLoad(result.isSuccess(), result.isComplete());
            // Set only after finishLoad returns, so anything run inside finishLoad still sees the
            // previous key; a failed call leaves both the key and the list unchanged.
            cacheKey = (String) result.getExtra();
        }else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }
}
