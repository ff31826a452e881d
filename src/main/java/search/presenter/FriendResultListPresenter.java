/*
 * Shows friends that match a keyword from a local lookup, with no paging and no pull-to-refresh. A
 * keyword arrives either through the public search call or as a SearchParams payload on message
 * 40330006. Both paths reach applyResults, which refills the adapter, ends the list's refresh
 * state and posts message 40330010 with -1 and whether the list is empty. An empty or null keyword
 * changes nothing, so the previous results stay on screen.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;

import java.util.List;

import search.FriendResultListFragment;
import search.adapter.FriendSearchAdapter;
import search.loader.SearchHelper;
import search.model.SearchParams;

public class FriendResultListPresenter extends Presenter<FriendResultListFragment> {
    private PtrWithListView resultList;
    private FriendSearchAdapter adapter;

    public FriendResultListPresenter(FriendResultListFragment view) {
        super(view);
        resultList = (PtrWithListView) findView(R.id.search_result_list);

        // Both gestures are off because SearchHelper returns the results at once, so there is
        // nothing to page or reload.
        resultList.setPullToRefreshEnabled(false);
        resultList.setLoadMoreEnabled(false);

        adapter = new FriendSearchAdapter(getContext());
        resultList.getListView().setAdapter(adapter);
        // The adapter itself handles item clicks.
        resultList.getListView().setOnItemClickListener(adapter);
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> collectBindings(MessageListBuilder builder) {
        return builder
                .add(40330006, this::handleSearchResult)
                .getMessages();
    }

    private void handleSearchResult(Message msg) {
        // A null payload is ignored rather than clearing the list.
        SearchParams searchParams = (SearchParams) msg.obj;
        if (searchParams != null) {
            applyResults(searchParams.getKeyword());
        }
    }

    public void search(SearchParams params) {
        if (params != null) {
            applyResults(params.getKeyword());
        }
    }

    private void applyResults(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            List<Friend> friends = SearchHelper.searchFriends(keyword);
            adapter.setSearchKeyword(keyword);
            // The adapter's items are cleared and refilled in place, so the list shows only the
            // latest keyword's matches.
            adapter.getItems().clear();
            adapter.getItems().addAll(friends);
            adapter.notifyDataSetChanged();

            // Connectivity does not change the local results; it only chooses the toast plus error
            // state or the normal completion, with false as the second argument in both.
            if (!NetworkHelper.isConnected(getContext())) {
                AppUtils.showToast(R.string.common_network_unavailable);
                resultList.onRefreshCompleteError(adapter.isEmpty(), false);
            } else {
                resultList.onRefreshComplete(adapter.isEmpty(), false);
            }

            MessageProxy.sendMessage(40330010, -1, adapter.isEmpty());
        }
    }
}
