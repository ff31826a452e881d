/*
 * Shows a room's contribution ranking in a pull-to-refresh list and deletes the entries the user
 * selects. When the view is created, the list is set up, an empty adapter is attached and a first
 * load starts through RoomContributionLoader. The loader's onRankLoaded callback moves to the UI
 * thread and replaces the adapter's items. Edit mode arrives as message 40160020 from
 * RoomContributionUI. refresh() sends the selected user ids to the server, and onDeleteResult
 * updates the list and then posts 40160023 with false.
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
import chatroom.roomrank.loader.RoomContributionLoader;
import chatroom.roomrank.model.RoomContributionInfo;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.List;

public class RoomContributionFragment extends UIFragment implements RankPageRefreshable, RoomContributionLoader.ContributionLoadListener, OnRefreshListener {

    private PtrWithListView ptrListView;
    private RoomContributionRankAdapter adapter;
    private RoomContributionLoader loader;
    private int roomId;

    /**
     * Stores roomId under extra_room_id, the key that initContent reads back with a default of 0.
     */
    public static RoomContributionFragment newInstance(int roomId) {
        Bundle args = new Bundle();
        args.putInt("extra_room_id", roomId);
        RoomContributionFragment fragment = new RoomContributionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageHandler>> provideMessages(MessageListBuilder builder) {
        // Listens for 40160020, which RoomContributionUI posts with its toggled
        // contributionEditing flag; msg.obj is unboxed by the boolean cast.
        return builder
                .add(40160020, new MessageHandler() {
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
        adapter = new RoomContributionRankAdapter(getContext(), new ArrayList<>(), 0);
        ptrListView.getListView().setAdapter(adapter);
        roomId = getArguments().getInt("extra_room_id", 0);
        loader = new RoomContributionLoader(roomId, this);
        // Passing the adapter's own list works because replaceItems copies it before clearing;
        // this also closes the refresh state with an empty result before the first load.
        replaceItems(adapter.getItems());
        loadData();
        ptrListView.showLoadingView();
    }

    private void loadData() {
        // A load starts only when the network check reports nothing and the loader is idle;
        // otherwise the refresh indicator is closed through a handler post instead of inline.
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
        // The copy matters when items is the adapter's own list: without it, clear() would empty
        // the source before addAll, leaving nothing.
        List<RoomContributionInfo> list = new ArrayList<>(items);
        adapter.getItems().clear();
        adapter.getItems().addAll(list);
        adapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete(items.isEmpty());
    }

    @Override
    public void onRankLoaded(boolean isRefresh, boolean suc, List<RoomContributionInfo> items) {
        // The view update is dispatched to the UI thread before any list view is touched.
        Dispatcher.runOnUiThread(() -> showResult(isRefresh, items, suc));
    }

    /**
     * The third parameter receives the loader's success flag and passes it on as the second
     * argument of onRefreshComplete; isRefresh picks the room-specific empty text, otherwise the
     * list library's generic tip.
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
        // While editing, a pull only closes the indicator, because a reload would replace the
        // items and drop their selected flags.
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
        // Reads one snapshot while removing from a second copy, so the removals never disturb the
        // loop. Example: rows A, B, C with B selected give userIds [B's id] and list [A, C]; the
        // request uses type 1, and list is what stays shown on success.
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
        RoomWebApi.deleteRoomRank(roomId, userIds, 1,
                result -> onDeleteResult(list, result));
    }

    private void onDeleteResult(final List list, ApiResult2 result) {
        // Only a successful result whose data unboxes to 0 counts as deleted; a failed call or
        // null data becomes -1.
        int code = result.isSuccess() && result.getData() != null ? (int) result.getData() : -1;
        if (code == 0) {
            AppUtils.showToast(R.string.common_delete_success);
            // If every row was deleted, a fresh load runs instead of leaving an empty list;
            // otherwise the remaining rows are shown without a server round trip.
            if (list.isEmpty()) {
                loadData();
            } else {
                Dispatcher.runOnUiThread(() -> refreshItems(list));
            }
        } else {
            AppUtils.showToast(R.string.common_delete_failed);
        }
        // Sent after success and failure alike; RoomContributionUI stores the false value and
        // disables its delete button.
        MessageProxy.sendMessage(40160023, false);
    }

    private void refreshItems(List list) {
        adapter.getItems().clear();
        adapter.getItems().addAll(list);
        adapter.notifyDataSetChanged();
    }
}
