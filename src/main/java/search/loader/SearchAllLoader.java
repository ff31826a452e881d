/*
 * Runs a single combined search with no paging. search stores the keyword and type and requests a
 * load, and onLoad passes them with the fixed loader id 0 to SearchApi.searchAll. onCompleted
 * replaces the held SearchResult on success; a failure keeps the previous one. Before any success,
 * getResult returns a fresh SearchResult whose lists are all null.
 */
package search.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import search.model.SearchResult;

public class SearchAllLoader extends DataLoader implements CompletionCallback<SearchResult> {

    //关键词
    private String keyword = "";
    private int type;
    private final int loaderId = 0;
    private SearchResult result;

    private SearchAllLoader() {
        this.result = new SearchResult();
    }

    public static SearchAllLoader create() {

        return new SearchAllLoader();
    }

    @Override
    protected void onLoad(boolean reload) {
        SearchApi.searchAll(loaderId, keyword, type, this);
    }


    @Override
    protected void doLoad(boolean success, boolean hasMore) {
        MessageProxy.sendMessage(40330001, success);
    }

    @Override
    public String getTransactionKey() {
        // The keyword is part of the key, so each keyword gets its own transaction key.
        return "SearchAllLoader" + "_" + loaderId + "_" + keyword;
    }

    @Override
    public int getLoaderId() {
        return loaderId;
    }

    @Override
    public int getLoaderType() {
        return loaderId;
    }

    /**
     * Nothing to clear: the result is replaced whole on success rather than accumulated.
     */
    @Override
    public void onReset() {
    }

    public void search(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
        loadData(true, true);
    }

    public SearchResult getResult() {
        return result;
    }

    @Override
    public void onCompleted(ApiResult2<SearchResult> result) {
        if (result.isSuccess()) {
            this.result = result.getData();
        }
        finishLoad(result.isSuccess(), result.isComplete());
    }

}
