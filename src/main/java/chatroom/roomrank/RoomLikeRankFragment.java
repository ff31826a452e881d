/*
 * Shows a room's like ranking in a pull-to-refresh list and lets the user delete selected entries.
 * It works like the contribution page but uses its own loader, adapter mode 1, message 40160022
 * and delete type 2. initContent attaches an empty adapter and starts the first load, and
 * RoomLikeRankLoader reports through onRankLoaded, which replaces the items on the UI thread.
 * refresh() sends the selected user ids to RoomWebApi.deleteRoomRank. onDeleteResult shows the
 * remaining rows or reloads, then posts 40160024 with false so RoomContributionUI disables its
 * delete button.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import api.request.ApiResult2;
import api.request.RoomWebApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import chatroom.roomrank.adapter.RoomContributionRankAdapter;
import chatroom.roomrank.loader.RoomLikeRankLoader;
import chatroom.roomrank.model.RoomContributionInfo;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomLikeRankFragment extends UIFragment implements RankPageRefreshable, RoomLikeRankLoader.LikeRankLoadListener, OnRefreshListener {

    private PtrWithListView ptrListView;
    private RoomContributionRankAdapter adapter;
    private RoomLikeRankLoader loader;
    private int roomId;

    public static RoomLikeRankFragment newInstance(int roomId) {
        Bundle args = new Bundle();
        args.putInt("extra_room_id", roomId);
        RoomLikeRankFragment fragment = new RoomLikeRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Listens for 40160022, which RoomContributionUI posts with its toggled likeEditing flag;
        // msg.obj is unboxed from Boolean.
        return builder
                .add(40160022, new MessageHandler() {
                    @Override
                    public void handle(Message o) {
                        onEditModeChanged(o);
                    }

                    public void onEditModeChanged(Message msg) {
                        boolean editMode = (boolean) msg.obj;
                        adapter.setEditMode(editMode);
                    }
                })
                .getMessages();
    }

    @Override
    protected Presenter createPresenter() {
        return new RoomContributionPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_ptr_list_view_wrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        initContent();
    }

    private void initListView() {
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_rank_header, null);
        ptrListView = (PtrWithListView) $(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().addHeaderView(headerView);
        ptrListView.setLoadMoreEnabled(false);
        ptrListView.setPageSize(10);
    }

    private void initContent() {
        // roomId has to be read before the loader is built, since the loader takes it at
        // construction.
        roomId = getArguments().getInt("extra_room_id", 0);
        loader = new RoomLikeRankLoader(roomId, this);

        adapter = new RoomContributionRankAdapter(getContext(), new ArrayList<>(), 1);
        ptrListView.getListView().setAdapter(adapter);
        // replaceItems copies its argument before clearing, so handing it the adapter's own list
        // does not lose the entries.
        replaceItems(adapter.getItems());
        loadData();
        ptrListView.showLoadingView();
    }

    private void loadData() {
        // Skips the request when the network check reports a problem or a load is already running,
        // and instead closes the refresh indicator through a handler post.
        if (!showNetworkUnavailableIfNeed() && !loader.getLoading()) {
            loader.loadData(true, true);
        } else {
            getHandler().post(this::finishRefresh);
        }
    }

    private void finishRefresh() {
        ptrListView.onRefreshComplete(adapter.isEmpty());
    }

    private void replaceItems(List<RoomContributionInfo> items) {
        // Copying first is what lets a call with the adapter's own list work; clear() would
        // otherwise empty the source as well.
        List<RoomContributionInfo> list = new ArrayList<>(items);
        adapter.getItems().clear();
        adapter.getItems().addAll(list);
        adapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete(items.isEmpty());
    }

    @Override
    public void onRankLoaded(boolean isRefresh, boolean suc, List<RoomContributionInfo> items) {
        // Moves the view update onto the UI thread before the list is touched.
        Dispatcher.runOnUiThread(() -> showResult(isRefresh, items, suc));
    }

    /**
     * The loader's success flag arrives as loadMore and goes to onRefreshComplete; a refresh shows
     * the room-specific no-data text, and a page load shows the library's default tip.
     */
    private void showResult(boolean isRefresh, List items, boolean loadMore) {
        if (isRefresh) {
            ptrListView.setEmptyText(R.string.chat_room_contribution_no_data);
        } else {
            ptrListView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
        }
        replaceItems(items);
        ptrListView.onRefreshComplete(items.isEmpty(), loadMore);
        dismissWaitingDialog();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // A pull during edit mode only stops the indicator, which keeps the selected flags that a
        // reload would replace.
        if (adapter.isEditMode()) {
            ptrListView.onRefreshComplete(adapter.isEmpty());
        } else {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loader.loadData(false, true);
    }

    @Override
    public void refresh() {
        // Removals go to one copy while the loop reads another snapshot. Example: rows A, B, C
        // with A and C selected give userIds [A's id, C's id] and list [B], which is shown once
        // the server confirms.
        List<Integer> userIds = new ArrayList<>();
        List<RoomContributionInfo> items = new ArrayList<RoomContributionInfo>(adapter.getItems());
        List<RoomContributionInfo> list = new ArrayList<RoomContributionInfo>(items);
        int size = items.size();
        for (int i = 0; i < size; i++) {
            RoomContributionInfo info = items.get(i);
            if (info.isSelected()) {
                userIds.add(info.getUserId());
                list.remove(info);
            }
        }
        RoomWebApi.deleteRoomRank(roomId, userIds, 2,
                result -> onDeleteResult(list, result));
    }

    private void onDeleteResult(final List list, ApiResult2 result) {
        // Anything other than a successful call whose data is 0 counts as a failure.
        int code = result.isSuccess() && result.getData() != null ? (int) result.getData() : -1;
        if (code == 0) {
            AppUtils.showToast(R.string.common_delete_success);
            // An emptied list triggers a reload from the server instead of showing a blank page.
            if (list.isEmpty()) {
                loadData();
            } else {
                Dispatcher.runOnUiThread(() -> refreshItems(list));
            }
        } else {
            AppUtils.showToast(R.string.common_delete_failed);
        }
        // Posted after either outcome, so RoomContributionUI disables the delete button for the
        // like tab.
        MessageProxy.sendMessage(40160024, false);
    }

    private void refreshItems(List list) {
        adapter.getItems().clear();
        adapter.getItems().addAll(list);
        adapter.notifyDataSetChanged();
    }
}
