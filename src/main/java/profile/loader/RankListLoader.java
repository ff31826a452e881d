package profile.loader;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.UserListApi;

import common.util.DataLoader;

import java.util.ArrayList;
import java.util.List;

import profile.label2.ColorGroup;

/**
 * Loads the praise rank list through UserListApi, keeps the entries in one list and hands them to
 * a RankLoadListener.
 */
public class RankListLoader extends DataLoader implements CompletionCallback<ColorGroup> {

    /**
     * Returned as is by getItems, so callers see later appends and clears.
     */
    private List<profile.label2.ColorGroup.ColorValue> items = new ArrayList<>();
    private RankLoadListener listener;

    public RankListLoader(RankLoadListener listener) {
        this.listener = listener;
    }

    public List<ColorGroup.ColorValue> getItems() {
        return items;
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
    protected void onLoad(boolean reload) {
        // No reload flag or paging argument is sent, so reloads and later loads make the same
        // request.
        UserListApi.requestPraiseRank(this::onCompleted);
    }

    @Override
    protected void doLoad(boolean reload, boolean isSuccess) {
        if (listener != null){
            listener.onLoaded(reload, isSuccess, items);
        }
    }

    @Override
    public void onCompleted(ApiResult2<ColorGroup> result) {
        if (result.isSuccess()) {
            // A reload replaces the list's contents; otherwise the new entries are appended after
            // the existing ones.
            if (getReload()) {
                items.clear();
            }
            items.addAll(result.getData().getStops());
            // finishLoad is called on success and failure alike, passing the result's success and
            // completeness flags.
            finishLoad(result.isSuccess(), result.isComplete());
        } else {
            finishLoad(result.isSuccess(), result.isComplete());
        }
    }

    @Override
    public void onReset() {
        items.clear();
    }

    @Override
    public String getTransactionKey() {
        return "";
    }

    public interface RankLoadListener {
        void onLoaded(boolean reload, boolean isSuccess, List<ColorGroup.ColorValue> items);
    }
}
