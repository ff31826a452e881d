/*
 * Loads one couple ranking list of a given type through CoupleApi and keeps the rows in items.
 * onLoad requests a page with this object as the callback. onCompleted appends the returned rows,
 * clearing first on a reload, and calls finishLoad. doLoad then hands the outcome and the whole
 * accumulated list to the listener.
 */
package couple.relation;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.CoupleApi;

import common.util.DataLoader;

import couple.model.CpValueRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 情侣榜单列表数据的加载器
 */
public class CoupleListLoader extends DataLoader implements CompletionCallback<List<CpValueRecord>> {

    private OnLoadCompleteListener listener;
    private List<CpValueRecord> items;
    /**
     * The type also serves as loader id, loader type and part of the transaction key.
     */
    private int type;
    /**
     * Starts at 1 and is not changed anywhere in this class.
     */
    private int pageNo;

    public CoupleListLoader(int type, OnLoadCompleteListener listener) {
        this.type = type;
        this.listener = listener;
        items = new ArrayList<>();
        pageNo = 1;
    }

    @Override
    protected void onLoad(boolean reload) {
        // A reload requests page 1 without touching the field, so the next non-reload call asks
        // for this.pageNo again.
        int pageNo = reload ? 1 : this.pageNo;
        CoupleApi.getCpRankList(type, pageNo, this);
    }

    @Override
    protected void doLoad(boolean result, boolean loadApiResult) {
        if (listener != null) {
            listener.onLoadComplete(result, loadApiResult, type, pageNo, items);
        }
    }

    @Override
    public String getTransactionKey() {
        // Type 2 on page 1 gives the key "2_1".
        return type + "_" + pageNo;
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

    /**
     * On failure the existing items are kept as they are; finishLoad gets true as its second
     * argument in both branches.
     */
    @Override
    public void onCompleted(ApiResult2<List<CpValueRecord>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            finishLoad(result.isSuccess(), true);
        } else {
            finishLoad(result.isSuccess(), true);
        }
    }

    public List<CpValueRecord> getItems() {
        return items;
    }

    /**
     * 加载完成监听
     */
    public interface OnLoadCompleteListener {
        /**
         * 加载完成
         *
         * @param result     是否加载成功
         * @param loadResult 同DataLoader#doLoad(boolean, boolean) 的第二个参数
         */
        void onLoadComplete(boolean result, boolean loadResult,
                            int type, int pageNo, List<CpValueRecord> items);
    }
}
