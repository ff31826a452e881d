/*
 * Runs a room search whose adapter and loader depend on a room type given at setup. setupSearch
 * must run first: it builds a RoomSearchAdapter and RoomSearchLoader for that type, and only then
 * can startSearch, message 40330006 or the refresh gestures use them. Each search sets the
 * loader's search type from the params id and then waits for message 40330003, which fills the
 * list and ends the refresh state.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;

import search.RoomResultListFragment;
import search.adapter.RoomSearchAdapter;
import search.loader.RoomSearchLoader;
import search.loader.SearchHelper;
import search.model.SearchParams;

public class RoomResultListPresenter extends Presenter<RoomResultListFragment> implements OnRefreshListener {
    private PtrWithListView resultList;
    private RoomSearchAdapter adapter;
    private RoomSearchLoader searchModel;
    /**
     * Is 0 until setupSearch sets it; only type 1 saves a search record.
     */
    private int roomType;

    public RoomResultListPresenter(RoomResultListFragment view) {
        super(view);
        resultList = (PtrWithListView) findView(R.id.search_result_list);
        resultList.setOnRefreshListener(this);
    }

    private void startSearch(SearchParams params) {
        if (params != null) {
            String label = !TextUtils.isEmpty(params.getLabel()) ? params.getLabel() : params.getKeyword();
            if (roomType == 1) {
                // Record key 2 gets the label, or the keyword when the label is empty.
                SearchHelper.saveRecord(2, label);
            }

            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15 * 1000);

            adapter.refresh(params);
            // Unlike the group search, the same loader is reused and only its search type changes.
            searchModel.setSearchType(params.getId());
            searchModel.search(params.getKeyword(), params.getLabel());
        }
    }

    private void refreshItems() {
        adapter.getItems().clear();
        adapter.getItems().addAll(searchModel.getResults());
        // No 40330010 message is sent here; RoomResultTabPresenter sends it when it handles the
        // same 40330003 message.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330003, this::onSearchDone)
                .add(40330006, this::onSearchRequest)
                .getMessages();
    }

    private void onSearchDone(Message msg) {
        // The payload of 40330003 is not read here; RoomResultTabPresenter reads the same message
        // as a load state.
        getContainer().dismissWaitingDialog();

        refreshItems();
        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            resultList.onRefreshCompleteError(adapter.isEmpty(), searchModel.getLoaded());
        } else {
            resultList.onRefreshComplete(adapter.isEmpty(), searchModel.getLoaded());
        }
    }

    private void onSearchRequest(Message msg) {
        SearchParams params = (SearchParams) msg.obj;
        // Filtering is turned off, the id set to 2 and the label cleared, so the saved record uses
        // the keyword.
        params.setFiltered(false);
        params.setId(2);
        params.setLabel("");
        startSearch(params);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Gestures during a load are dropped; this needs setupSearch to have run, or searchModel
        // is null.
        if (searchModel.getLoading()) {
            return;
        }
        searchModel.loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (searchModel.getLoading()) {
            return;
        }
        searchModel.loadData(false, false);
    }

    public void setupSearch(SearchParams params, int roomType) {
        this.roomType = roomType;
        // A second call replaces the adapter and the loader, dropping the old ones' results and
        // loading state.
        adapter = new RoomSearchAdapter(getContext(), this.roomType);
        resultList.getListView().setAdapter(adapter);
        resultList.getListView().setOnItemClickListener(adapter);
        searchModel = RoomSearchLoader.create(params.getId(), this.roomType);
        startSearch(params);
    }
}
