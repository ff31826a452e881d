/*
 * Loads a paged list of ranked users for one list type, paging with a token returned by the
 * server. A reload requests with an empty token; each successful result clears the in-memory list
 * on reload, appends the page and keeps the result's extra value as the next token. doLoad
 * forwards the list and the outcome to the callback given at construction.
 */
package renlalia.list;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.UserListApi;

import common.util.DataLoader;

import renlalia.model.RankUser;

import java.util.ArrayList;
import java.util.List;

public class RenlaliaListRequest extends DataLoader implements CompletionCallback<List<RankUser>> {

    private int                  listType;
    private List<RankUser>       wanyous = new ArrayList<>();
    private RenlaliaListCallback   listener;
    /**
     * Null until the first successful result, so a non-reload load before then sends null as the
     * token.
     */
    private String               nextToken;

    public RenlaliaListRequest(int listType, RenlaliaListCallback listener) {
        this.listType = listType;
        this.listener = listener;
    }

    public List<RankUser> getWanyous() {
        return wanyous;
    }

    @Override
    protected void onLoad(boolean reload) {
        if (reload) {
            UserListApi.requestPlayFriendList(listType, "", this);
        } else {
            UserListApi.requestPlayFriendList(listType, nextToken, this);
        }
    }

    @Override
    protected void doLoad(boolean reload, boolean success) {
        if (listener != null) {
            listener.onResult(reload, success, listType, wanyous);
        }
    }

    @Override
    public String getTransactionKey() {
        // String concatenation turns a null token into the text null, so before any result the key
        // for type 3 is 3null.
        return String.valueOf(listType) + nextToken;
    }

    @Override
    public int getLoaderId() {
        return listType;
    }

    @Override
    public int getLoaderType() {
        return listType;
    }
    
    @Override
    public void onReset() {
        wanyous.clear();
    }

    @Override
    public void onCompleted(ApiResult2<List<RankUser>> result) {
        if (result.isSuccess()) {
            // getReload is read here rather than passed in, so it reflects the flag of the load
            // that started this request.
            if (getReload()) {
                wanyous.clear();
            }

            wanyous.addAll(result.getData());

            finishLoad(result.isSuccess(), result.isComplete());
            // Replaced only on success, so a failed page leaves the token unchanged and the next
            // load asks for the same page.
            nextToken = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }

    public interface RenlaliaListCallback {
        void onResult(boolean reload, boolean success, int loaderId, List<RankUser> wanyous);
    }
}
