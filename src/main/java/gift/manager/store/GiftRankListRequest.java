/*
 * Loads gift rank buckets through the shared DataLoader cycle. onLoad fires
 * GiftRequest.getUserGiftRank. The response comes back through setRanks, which stores the list and
 * reports to finishLoad. doLoad broadcasts a message carrying the reload flag. The list stays in
 * memory until onReset clears it.
 */
package gift.manager.store;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import gift.model.GiftBucket;

import java.util.ArrayList;
import java.util.List;

public class GiftRankListRequest extends DataLoader {

    /**
     * Built once at class initialisation from the master id, so every instance shares this one
     * transaction key.
     */
    public static final String CACHE_KEY = MasterManager.getMasterId() + "_getGiftRankList";
    private List<GiftBucket> ranks;

    public GiftRankListRequest() {
        ranks = new ArrayList<>();
    }

    @Override
    protected void onLoad(boolean reload) {
        GiftRequest.getUserGiftRank();
    }

    @Override
    protected void doLoad(boolean reload, boolean result) {
        MessageProxy.sendMessage(40150007, Boolean.valueOf(reload));
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later onReset empties that same
     * list.
     */
    public void setRanks(boolean success, List<GiftBucket> ranks) {
        this.ranks = ranks;
        finishLoad(success, true);
    }

    public List<GiftBucket> getRanks() {
        return ranks;
    }

    @Override
    public String getTransactionKey() {
        return CACHE_KEY;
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
}
