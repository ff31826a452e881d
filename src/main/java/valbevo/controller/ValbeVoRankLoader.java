/*
 * Pages through the ValbeVo rank list of one rank type using the DataLoader cycle. onLoad requests
 * a page, sending an empty token on reload and otherwise the token saved from the previous reply.
 * onCompleted appends a successful page, clearing the list first on reload, calls finishLoad and
 * stores the next token. doLoad passes the accumulated list, rank type and flags to the listener.
 */
package valbevo.controller;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.ValbeVoWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.util.DataLoader;

import valbevo.model.RankRecord;

import java.util.ArrayList;
import java.util.List;

public class ValbeVoRankLoader extends DataLoader implements CompletionCallback<List<RankRecord>>{

    /**
     * Holds the token for the next page, taken from the extra of the last successful reply. A
     * failed reply leaves it unchanged.
     */
    private String pageToken = "";
    private int rankType;
    private RankLoadListener listener;
    List<RankRecord> rankItems = new ArrayList<RankRecord>();

    public ValbeVoRankLoader(int rankType, RankLoadListener listener) {
        this.rankType = rankType;
        this.listener = listener;
    }

    public List<RankRecord> getRankList() {
        return rankItems;
    }

    @Override
    public void onCompleted(ApiResult2<List<RankRecord>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                rankItems.clear();
            }
            rankItems.addAll(result.getData());
            // finishLoad runs before pageToken is updated, so work it triggers synchronously still
            // sees the previous token.
            finishLoad(result.isSuccess(), result.isComplete());
            pageToken = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }

    @Override
    protected void onLoad(boolean reload) {

        if (reload) {
            ValbeVoWebApi.getValbeVoRankList(rankType,"",this);
        } else {
            ValbeVoWebApi.getValbeVoRankList(rankType,pageToken,this);
        }
    }

    @Override
    protected void doLoad(boolean success , boolean complete) {
        if (listener != null) {
            listener.onRankLoaded(success,complete,rankType,rankItems);
        }
    }

    @Override
    public String getTransactionKey() {
        // The key differs for each master user and rank type.
        return "ValbeVoRankLoader=>masterId;" + MasterManager.getMasterId() + ",mRankType:" + String.valueOf(rankType);
    }

    @Override
    public int getLoaderId() {
        // The rank type serves as both the loader id and the loader type.
        return rankType;
    }

    @Override
    public int getLoaderType() {
        return rankType;
    }

    @Override
    public void onReset() {
        // Resetting empties the accumulated list but keeps pageToken.
        rankItems.clear();
    }

    public interface RankLoadListener {
        void onRankLoaded(boolean success, boolean complete, int rankType, List<RankRecord> rankItems);
    }
}
