/*
 * Keeps one process-wide list of moments fetched through MomentApi.getWonderfulRecordMoments, as a
 * MomentLoader subclass. requestData sends the request with the key taken from the load
 * parameters. On success, onLoadComplete records the returned key as the paging cursor and then
 * either replaces the list (refresh) or extends it. getPageKey exposes that cursor, and
 * getLatestMoment returns the last stored item.
 */
package moment.loader;

import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.ArrayList;
import java.util.List;

import moment.model.MomentInfo;

public class WonderfulMomentList extends MomentLoader {
    /**
     * Built once when the class is initialized, so it keeps the master id that was current at that
     * time.
     */
    public static final String REQUEST_KEY = MasterManager.getMasterId() + "_getWonderfulRecordMomentList";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile WonderfulMomentList instance = null;
    private String cursor = "";
    private List<MomentInfo> moments;

    private WonderfulMomentList() {
        this.moments = new ArrayList<>();
    }

    public static WonderfulMomentList getInstance() {
        if (instance == null) {
            synchronized (WonderfulMomentList.class) {
                if (instance == null) {
                    instance = new WonderfulMomentList();
                }
            }
        }
        return instance;
    }

    @Override
    protected void requestData(LoadParams params, CompletionCallback<List<MomentInfo>> callback) {
        MomentApi.getWonderfulRecordMoments(params.key, callback);
    }

    @Override
    protected void fillParams(boolean isRefresh, LoadParams params) {

    }

    @Override
    public MomentInfo getLatestMoment() {
        if (moments == null || moments.isEmpty()) {
            return null;
        }
        return moments.get(moments.size() - 1);
    }

    @Override
    public List<MomentInfo> getMoments() {
        return moments;
    }

    @Override
    public void onLoadComplete(boolean isRefresh, boolean isSucceed, List<MomentInfo> result, String key) {
        // A failed load changes nothing. On success the cursor is updated first, and a refresh
        // clears the old items before appending; e.g. two stored items followed by a refresh that
        // returns three leaves three.
        if (isSucceed) {
            cursor = key;
            if (isRefresh) {
                moments.clear();
            }
            moments.addAll(result);
        }
    }

    @Override
    public String getPageKey() {
        return cursor;
    }

    @Override
    public String getTransactionKey() {
        return REQUEST_KEY;
    }

    @Override
    public int getLoaderId() {
        return 13;
    }

    @Override
    public void onReset() {
        // Only the list is cleared; cursor keeps its last value.
        moments.clear();
    }
}
