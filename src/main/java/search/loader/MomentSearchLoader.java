/*
 * Follows the same paging flow as the group loader, but for moments and with a keyword only.
 * onLoad calls SearchApi.searchMoments with the type, keyword and cursor. On success, onCompleted
 * clears the list first when this is a reload, stores the returned cursor and appends the page. A
 * failure leaves both the list and the cursor untouched and still reports through finishLoad.
 */
package search.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import moment.model.MomentInfo;

import java.util.ArrayList;
import java.util.List;

public class MomentSearchLoader extends DataLoader implements CompletionCallback<List<MomentInfo>> {

    private String cursor = "0";

    // 关键字
    private String keyword = "";

    // 搜索类型
    private int searchType;

    private final List<MomentInfo> results;

    private MomentSearchLoader(int type) {
        this.searchType = type;
        results = new ArrayList<>();
        cursor = "0";
    }

    public static MomentSearchLoader create(int type) {
        return new MomentSearchLoader(type);
    }

    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            cursor = "0";
        }
        SearchApi.searchMoments(searchType, keyword, cursor, this);
    }

    @Override
    protected void doLoad(boolean success, boolean hasMore) {
        MessageProxy.sendMessage(40330012, success);
    }

    @Override
    public String getTransactionKey() {
        return "MomentSearchLoader" + searchType;
    }

    @Override
    public int getLoaderId() {
        // The loader id and loader type are both the search type, so two loaders created with the
        // same type share the id and the transaction key.
        return searchType;
    }

    @Override
    public int getLoaderType() {
        return searchType;
    }

    @Override
    public void onReset() {
        results.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<MomentInfo>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                onReset();
            }
            cursor = (String) result.getExtra();
            if (result.getData() != null)
                results.addAll(result.getData());
        }
        finishLoad(result.isSuccess(), result.isComplete());
    }

    public List<MomentInfo> getResults() {
        return results;
    }

    /**
     * Requests a reload, and a reload restarts paging from cursor "0" in onLoad.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        loadData(true, true);
    }
}
