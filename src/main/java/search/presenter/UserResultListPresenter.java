/*
 * Runs a user search and shows its results in a pull-to-refresh list. performSearch records the
 * query, shows a waiting dialog and starts a new loader. When message 40330002 arrives,
 * onSearchDone closes the dialog, copies the loader's results into the adapter and ends the
 * refresh state. Pull and load-more go back to the same loader, and message 40330006 reruns the
 * search with relaxed parameters.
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

import search.UserResultListFragment;
import search.adapter.UserSearchAdapter;
import search.loader.SearchHelper;
import search.loader.UserSearchLoader;
import search.model.SearchParams;

public class UserResultListPresenter extends Presenter<UserResultListFragment> implements OnRefreshListener {
    private PtrWithListView resultList;
    private UserSearchAdapter resultAdapter;
    /**
     * Null until the first performSearch, which replaces it on every search; refreshResults and
     * both list callbacks read it, so they assume a search has already started.
     */
    private UserSearchLoader resultLoader;

    public UserResultListPresenter(UserResultListFragment fragment) {
        super(fragment);

        resultList = findView(R.id.search_result_list);
        resultAdapter = new UserSearchAdapter(getContext());
        resultList.getListView().setAdapter(resultAdapter);
        resultList.getListView().setOnItemClickListener(resultAdapter);
        resultList.setOnRefreshListener(this);
    }

    public void performSearch(SearchParams params) {
        if (params == null) {
            return;
        }
        // The record holds the label when one is set, else the keyword; for example, label "" and
        // keyword "abc" saves "abc".
        SearchHelper.saveRecord(1, !TextUtils.isEmpty(params.getLabel()) ? params.getLabel() : params.getKeyword());
        getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15 * 1000);
        resultAdapter.setSearchInfo(params);
        resultLoader = UserSearchLoader.create(params.getId());
        resultLoader.search(params.getKeyword(), params.getLabel());
    }

    public void refreshResults() {
        resultAdapter.getItems().clear();
        resultAdapter.getItems().addAll(resultLoader.getResults());
        resultAdapter.notifyDataSetChanged();

        // Tells other listeners whether the list ended up empty after the swap.
        MessageProxy.sendMessage(40330010, 1, resultAdapter.isEmpty());
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330002, this::onSearchDone)
                .add(40330006, this::retrySearch)
                .getMessages();
    }

    private void onSearchDone(Message msg) {
        getContainer().dismissWaitingDialog();
        refreshResults();

        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            // Both branches pass the same emptiness and loaded state; when offline, a toast is
            // shown and the error variant is used.
            resultList.onRefreshCompleteError(resultAdapter.isEmpty(), resultLoader.getLoaded());
        } else {
            resultList.onRefreshComplete(resultAdapter.isEmpty(), resultLoader.getLoaded());
        }
    }

    private void retrySearch(Message msg) {
        // Edits the message's own params object in place before searching again; the empty label
        // makes performSearch record the keyword.
        SearchParams params = (SearchParams) msg.obj;
        params.setFiltered(false);
        params.setId(1);
        params.setLabel("");
        performSearch((SearchParams) msg.obj);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Skips the request while the loader is still busy, so two loads never overlap; refresh
        // passes true, true and load-more passes false, false.
        if (resultLoader.getLoading()) {
            return;
        }
        resultLoader.loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (resultLoader.getLoading()) {
            return;
        }
        resultLoader.loadData(false, false);
    }
}
