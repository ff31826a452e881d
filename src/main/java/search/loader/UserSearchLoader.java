/*
 * Pages through user search results. search sets the keyword and category and requests a reload,
 * and onLoad sends them with the cursor to SearchApi.searchUsers. On success, onCompleted clears
 * the list when reloading, takes the next cursor from the result's extra value and appends the
 * returned users. A failed page changes neither the list nor the cursor, and every outcome ends in
 * finishLoad.
 */
package search.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import renlalia.model.Renlalia;

import java.util.ArrayList;
import java.util.List;

public class UserSearchLoader extends DataLoader implements CompletionCallback<List<Renlalia>> {

    private String cursor = "0";

    //关键词
    private String keyword = "";
    private String category = "";
    private final List<Renlalia> results = new ArrayList<>();

    private int searchType;

    private UserSearchLoader() {
        this.cursor = "0";
    }

    private UserSearchLoader(int searchType) {
        this.searchType = searchType;
        this.cursor = "0";
    }

    public static UserSearchLoader create(int searchType) {
        return new UserSearchLoader(searchType);
    }

    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            cursor = "0";
        }
        SearchApi.searchUsers(searchType, keyword, category, cursor, this);
    }


    @Override
    protected void doLoad(boolean success, boolean hasMore) {
        // Receivers get only the success flag and read the users through getResults.
        MessageProxy.sendMessage(40330002, success);
    }

    @Override
    public String getTransactionKey() {
        // The key, loader id and loader type all derive from searchType alone, so loaders created
        // with the same type share them.
        return "UserSearchLoader" + "_" + searchType;
    }

    @Override
    public int getLoaderId() {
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


    public List<Renlalia> getResults() {
        return results;
    }

    public void search(String keyword, String category) {
        this.keyword = keyword;
        this.category = category;
        loadData(true, true);
    }


    @Override
    public void onCompleted(ApiResult2<List<Renlalia>> result) {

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
}
