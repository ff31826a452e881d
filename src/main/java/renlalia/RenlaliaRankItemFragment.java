/*
 * Shows one ranking list, chosen by the rank type in the fragment arguments, in a pull-to-refresh
 * list. The first three users go into a list header through RankHeaderBinder and the rest into
 * RankListAdapter. Data comes from a shared RenlaliaListRequest that RenlaliaRankManager holds for
 * the rank type. Results come back through onResult, which renders them on the UI thread. Loads
 * start when the view is created, on pull-down, on message 40160011, and in onVisible once a load
 * that was skipped while offline can be retried. A filling view is pushed down by the header's
 * measured height plus the pull header's current height.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDefaultFooterView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

import common.ui.BaseFragment;

import home.FrameworkUI;
import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

import renlalia.adapter.RankListAdapter;
import renlalia.list.RenlaliaListRequest;
import renlalia.manager.RenlaliaRankManager;
import renlalia.model.RankUser;

public class RenlaliaRankItemFragment extends BaseFragment implements OnRefreshListener, FrameworkUI.TabReselectListener, RenlaliaListRequest.RenlaliaListCallback {
    /**
     * Holds only the users from fourth place on; showRankList clears it and refills it on every
     * render.
     */
    private RankListAdapter rankAdapter;

    private PtrWithListView ptrListView;
    /**
     * List header that shows the top three users; its measured height also sets the filling view's
     * offset.
     */
    private View headerView;
    /**
     * Shared request from RenlaliaRankManager; getWanyous is the cached list rendered at once, and
     * getLoading and getLoaded decide how a refresh ends.
     */
    private RenlaliaListRequest rankModel;
    /**
     * Message 40160011 is sent by RenlaliaRankOrderUI when the order type or city changes, which
     * reloads this list.
     */
    private int[] messageIds = {40160011};
    private View fillingView;
    /**
     * Stays 0 until the runnable posted in setupHeaderOffset has measured the header, so a
     * pull-height change before then offsets the filling view by the pull height alone.
     */
    private int headerHeight;
    /**
     * Read from the arguments in onCreate; keys the manager request and listener and sets the
     * adapter's rank mode.
     */
    private int rankType;
    /**
     * Set when a load is skipped, or data comes back empty, while offline; onVisible clears it
     * only after the network is connected again.
     */
    private boolean pendingRefresh = false;

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Only message 40160011 triggers a reload; any other id falls through untouched.
        switch (msg.what) {
            case 40160011:
                loadRankData();
                break;
        }
        return false;
    }

    /**
     * The rank type goes into the arguments Bundle, so a fragment recreated by the fragment
     * manager gets the same value back in onCreate.
     */
    public static RenlaliaRankItemFragment newInstance(int rankType) {
        Bundle args = new Bundle();
        args.putInt("extra_renlalia_rank_type", rankType);
        RenlaliaRankItemFragment fragment = new RenlaliaRankItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null and this line throws.
        rankType = getArguments().getInt("extra_renlalia_rank_type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_rank_room_item, container, false);
        ptrListView = (PtrWithListView) layout.findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        fillingView = layout.findViewById(R.id.view_filling);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_rank_renlalia, null);
        LinearLayout llRankBg = (LinearLayout) headerView.findViewById(R.id.llRankBg);
        // The cast requires llRankBg's parent in header_rank_renlalia to be a RelativeLayout,
        // since the parent creates the child's LayoutParams even though the header was inflated
        // with no root.
        RelativeLayout.LayoutParams rankBgParams = (RelativeLayout.LayoutParams) llRankBg.getLayoutParams();
        // A fixed 230 dp background height, converted to pixels for the device density.
        rankBgParams.height = ViewHelper.dp2px(getActivity(), 230.0F);
        llRankBg.setLayoutParams(rankBgParams);
        // The header is added before the adapter is set below, which ListView requires on older
        // Android versions.
        ptrListView.getListView().addHeaderView(headerView);
        // The end-of-list text is set only when the list has a load-more footer; the cast assumes
        // that footer is a LoadMoreDefaultFooterView.
        if (ptrListView.getLoadMore() != null && ptrListView.getLoadMore().getFooterView() != null) {
            ((LoadMoreDefaultFooterView) ptrListView.getLoadMore().getFooterView()).setLoadFinishText(getString(R.string.cp_list_end));
        }
        // Must run after headerView and fillingView are assigned above, because both runnables use
        // them.
        setupHeaderOffset();
        rankModel = RenlaliaRankManager.getRank(rankType);
        // Registration is keyed by rankType and is undone in onDestroyView.
        RenlaliaRankManager.addListener(this, rankType);
        rankAdapter = new RankListAdapter(getActivity(), new ArrayList<>());
        rankAdapter.setRankMode(rankType);
        ptrListView.getListView().setAdapter(rankAdapter);

        ptrListView.showLoadingView();
        registerMessages(messageIds);
        // Renders the cached list at once with isRefresh false. With an empty cache and a
        // connected network, no completion call is made, so the loading view shown above stays
        // until onResult arrives.
        showRankList(false, rankModel.getWanyous(), false);
        loadRankData();
        return layout;
    }

    /**
     * Ends in one of three ways: an error completion when the base class reports the network
     * unavailable, closing the refresh with current data when a load is already running, or
     * starting a new load.
     */
    private void loadRankData() {
        MessageProxy.sendEmptyMessage(40160017);
        if (showNetworkUnavailableIfNeed()) {
            pendingRefresh = true;
            // The error completion is posted to the handler, so it runs on a later pass of the
            // queue rather than inside onCreateView or the pull callback.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ptrListView.onRefreshCompleteError(rankModel.getWanyous().isEmpty(), rankModel.getLoaded());
                    setWhiteBackground();
                }
            });
        } else {
            // No second load starts while one is running. The pull indicator is closed with the
            // cached data, and the running load still reports through onResult.
            if (rankModel.getLoading()) {
                getHandler().post(()-> applyRefreshResult());
                setWhiteBackground();
            } else {
                // Starts a new load; its data arrives later in onResult.
                rankModel.loadData(true, true);
            }
        }
    }

    private void applyRefreshResult() {
        ptrListView.onRefreshComplete(rankModel.getWanyous().isEmpty(), rankModel.getLoaded());
    }

    public void setTransparentBackground() {
        ptrListView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
    }

    public void setWhiteBackground() {
        ptrListView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
    }

    private void loadNextPage() {
        rankModel.loadData(false, false);
    }

    /**
     * Example: with five users, the header gets users 1 to 3 and the adapter gets 4 and 5. With
     * two users, the header gets both and the adapter is emptied.
     */
    private void showRankList(boolean isRefresh, List<RankUser> data, boolean loadEnd) {
        List<RankUser> rankBeans = new ArrayList<>(3);
        // Works on a copy, so removing from the front never changes the caller's list, such as
        // rankModel.getWanyous().
        List<RankUser> temp = new ArrayList<>(data);
        for (int i = 0; i < 3 && temp.size() > 0; i++) {
            rankBeans.add(temp.get(0));
            temp.remove(0);
        }
        // The header is rebound on every call, including with an empty list.
        new RankHeaderBinder().bindRenlaliaRank(headerView, rankBeans, RankListAdapter.getRankGroup(rankType));
        rankAdapter.getItems().clear();
        rankAdapter.getItems().addAll(temp);
        rankAdapter.notifyDataSetChanged();
        // With empty data: offline gives an error completion and marks pendingRefresh, online
        // during a refresh completes normally, and online outside a refresh leaves the list state
        // unchanged.
        if (data.isEmpty()) {
            if (!NetworkHelper.isConnected(getContext())) {
                pendingRefresh = true;
                ptrListView.onRefreshCompleteError(true, loadEnd);
                setWhiteBackground();
            } else if (isRefresh) {
                ptrListView.onRefreshComplete(true, loadEnd);
                setWhiteBackground();
            }
        } else {
            ptrListView.onRefreshComplete(false, loadEnd);
            // A non-empty list makes the list background transparent; empty outcomes switch it to
            // white.
            setTransparentBackground();
        }
        // Broadcasts message 40160017 after every render, as loadRankData does before each load.
        MessageProxy.sendEmptyMessage(40160017);
    }

    @Override
    public void onResult(final boolean isRefresh, final boolean isLoadFinished, int rankType, final List<RankUser> data) {
        // The manager may call back off the main thread, so all view work is moved onto the UI
        // thread.
        Dispatcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both branches render the same way; they differ only in the empty-list text, a
                // please-wait text for refreshes and the library's default no-data tip for later
                // pages.
                if (isRefresh) {
                    ptrListView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
                    showRankList(true, data, isLoadFinished);
                } else {
                    ptrListView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
                    showRankList(true, data, isLoadFinished);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener by rank type alone, matching the addListener call in onCreateView.
        RenlaliaRankManager.removeListener(rankType);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        loadRankData();
    }

    @Override
    public void onVisible() {
        // If the network is still down, pendingRefresh stays true, so the next onVisible tries
        // again.
        if (pendingRefresh) {
            if (NetworkHelper.isConnected(getContext())) {
                pendingRefresh = false;
                loadRankData();
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadNextPage();
    }

    @Override
    public void onTabReselected() {
        // Skips the jump when the view has not been created yet or the list adapter reports empty.
        if (ptrListView != null && !ptrListView.getListView().getAdapter().isEmpty()) {
            ptrListView.getListView().setSelection(0);
        }
    }

    /**
     * Example: with a measured header of 600 px and the pull header stretched to 120 px, the
     * filling view's top margin becomes 720 px.
     */
    private void setupHeaderOffset() {
        // The measured height is known only after layout, so it is read in a runnable posted to
        // the header view.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                RelativeLayout.LayoutParams fillingLp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                fillingLp.setMargins(0, headerHeight, 0, 0);
                fillingView.setLayoutParams(fillingLp);
            }
        });
        // The height listener is attached only when a pull header exists, and the cast assumes it
        // is a PtrClassicHeader.
        if (ptrListView.getHeaderView() != null) {
            ((PtrClassicHeader) ptrListView.getHeaderView()).setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                @Override
                public void onHeightChange(int height) {
                    int marginTop = headerHeight + height;
                    RelativeLayout.LayoutParams fillingLp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                    fillingLp.setMargins(0, marginTop, 0, 0);
                    fillingView.setLayoutParams(fillingLp);
                }
            });
        }
    }
}
