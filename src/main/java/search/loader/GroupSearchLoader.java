/*
 * Pages through group search results. search stores the keyword and category and asks DataLoader
 * for a reload, and onLoad sends them with the cursor to SearchApi.searchGroups, with this object
 * as the callback. onCompleted appends each returned page to the shared results list and saves the
 * next cursor. The cursor restarts at "0" on reload, and the old list is cleared only once a
 * reload succeeds, so a failed reload leaves the earlier results in place.
 */
package search.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

import group.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchLoader extends DataLoader implements CompletionCallback<List<GroupInfo>> {

    private String cursor = "0";

    //关键词
    private String keyword = "";

    private String category = "";
    private int searchType;
    private final List<GroupInfo> results;

    private GroupSearchLoader() {
        this.results = new ArrayList<>();
        this.cursor = "0";
    }

    private GroupSearchLoader(int searchType) {
        this.searchType = searchType;
        this.results = new ArrayList<>();
        this.cursor = "0";
    }

    public static GroupSearchLoader create(int type) {
        return new GroupSearchLoader(type);
    }

    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            cursor = "0";
        }
        SearchApi.searchGroups(searchType, keyword, category, cursor, this);
    }


    @Override
    protected void doLoad(boolean success, boolean hasMore) {
        // Posts a MessageProxy message carrying only the success flag; receivers read the groups
        // through getResults.
        MessageProxy.sendMessage(40330004, success);
    }

    @Override
    public String getTransactionKey() {
        return "GroupSearchLoader" + searchType;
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

    @Override
    public void onCompleted(ApiResult2<List<GroupInfo>> result) {
        if (result.isSuccess()) {
            if (getReload()) {
                onReset();
            }
            // The next-page cursor arrives as the result's extra value and is cast to String. A
            // failed request skips this, so the next load asks for the same page again.
            cursor = (String) result.getExtra();
            if (result.getData() != null)
                results.addAll(result.getData());
        }
        finishLoad(result.isSuccess(), result.isComplete());
    }

    public List<GroupInfo> getResults() {
        return results;
    }

    public void search(String keyword, String category) {
        this.keyword = keyword;
        this.category = category;
        loadData(true, true);
    }
}
