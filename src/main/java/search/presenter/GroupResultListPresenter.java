/*
 * Runs a paged group search and shows its results. search saves the label, or the keyword when the
 * label is empty, under 255, shows a waiting dialog and starts a new GroupSearchLoader for the
 * params id. Results come back on message 40330004: onLoadComplete dismisses the dialog, copies
 * the loader's results into the adapter and ends the refresh state. Message 40330006 restarts the
 * search with filtering off, id 3 and an empty label. Pull-to-refresh and load-more reuse the
 * current loader, so search must run once before either gesture.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;

import search.GroupResultListFragment;
import search.adapter.GroupSearchAdapter;
import search.loader.GroupSearchLoader;
import search.loader.SearchHelper;
import search.model.SearchParams;

public class GroupResultListPresenter extends Presenter<GroupResultListFragment> implements OnRefreshListener {
    private PtrWithListView resultList;
    private GroupSearchAdapter adapter;
    /**
     * Replaced by a fresh loader on every search; null until the first one.
     */
    private GroupSearchLoader searchModel;

    public GroupResultListPresenter(GroupResultListFragment view) {
        super(view);
        resultList = (PtrWithListView) findView(R.id.search_result_list);

        adapter = new GroupSearchAdapter(getContext());
        resultList.getListView().setAdapter(adapter);
        resultList.getListView().setOnItemClickListener(adapter);

        resultList.setOnRefreshListener(this);
    }

    public void search(SearchParams params) {
        if (params != null) {
            String label = !TextUtils.isEmpty(params.getLabel()) ? params.getLabel() : params.getKeyword();
            SearchHelper.saveRecord(255, label);

            // 15 * 1000 gives 15000 as the dialog's second argument.
            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15 * 1000);

            adapter.setSearchInfo(params);
            // The previous search's loader is dropped here, not reused.
            searchModel = GroupSearchLoader.create(params.getId());
            searchModel.search(params.getKeyword(), params.getLabel());
        }
    }

    private void refreshItems() {
        adapter.getItems().clear();
        adapter.getItems().addAll(searchModel.getResults());
        adapter.notifyDataSetChanged();

        // After each load, posts 3 and whether the list is empty through message 40330010.
        MessageProxy.sendMessage(40330010, 3, adapter.isEmpty());
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330004, this::onLoadComplete)
                .add(40330006, this::onSearchRequest)
                .getMessages();
    }

    private void onLoadComplete(Message msg) {
        getContainer().dismissWaitingDialog();

        refreshItems();
        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            // The loader's getLoaded value is the second completion argument in both branches;
            // only the toast and the error state depend on connectivity.
            resultList.onRefreshCompleteError(adapter.isEmpty(), searchModel.getLoaded());
        } else {
            resultList.onRefreshComplete(adapter.isEmpty(), searchModel.getLoaded());
        }
    }

    private void onSearchRequest(Message msg) {
        SearchParams params = (SearchParams) msg.obj;
        // Clearing the label makes search fall back to the keyword for the saved record, e.g.
        // keyword "cat" with any earlier label saves "cat".
        params.setFiltered(false);
        params.setId(3);
        params.setLabel("");
        search(params);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // A gesture that comes during a load is dropped, not queued.
        if (searchModel.getLoading()) {
            return;
        }
        // Refresh passes true, true; load-more below passes false, false.
        searchModel.loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (searchModel.getLoading()) {
            return;
        }
        searchModel.loadData(false, false);
    }
}
