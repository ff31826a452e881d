/*
 * Shows one invitation leaderboard, chosen by the rank type passed to newInstance, as a
 * pull-to-refresh list. Its data comes from a loader shared through RankLoaderCache under that
 * rank type. The fragment registers itself for load callbacks and first shows the loader's cached
 * items, then asks for a fresh load. Each result is split so the first three entries fill a podium
 * header and the rest fill the adapter. A filling view below the list is kept aligned under that
 * header, and moves further down as the pull-to-refresh header grows.
 */
package invitation.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

import common.ui.BaseFragment;

import home.FrameworkUI;
import home.support.RankHeaderBinder;

import invitation.adapter.InvitationRankAdapter;
import invitation.listener.RankLoaderCache;
import invitation.listener.InvitationRankLoader;
import invitation.model.item.InvitationRank;

import java.util.ArrayList;
import java.util.List;

/**
 * Every load result reaches this fragment through onLoadComplete, and updateList is the only place
 * that changes the header, the adapter and the background. The listener is registered in
 * onCreateView and removed in onDestroyView.
 */
public class InvitationRankFragment extends BaseFragment implements OnRefreshListener, FrameworkUI.TabReselectListener, InvitationRankLoader.OnLoadCompleteListener {
    private PtrWithListView ptrListView;
    private InvitationRankAdapter adapter;
    private InvitationRankLoader rankPresenter;
    /**
     * Read from the fragment arguments in onCreate and used as the key for both the shared loader
     * and the listener registration.
     */
    private int rankType;
    private View fillingView;
    private View headerView;
    private int headerHeight;

    /**
     * The rank type is stored under the argument key that onCreate reads back. A fragment built
     * without this factory has no arguments, so args.getInt in onCreate would throw.
     */
    public static InvitationRankFragment newInstance(int rankType) {
        Bundle args = new Bundle();
        args.putInt("extra_invitation_rank_type", rankType);
        InvitationRankFragment fragment = new InvitationRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the Bundle survives recreation, so the rank
        // type is restored with the fragment.
        Bundle args = getArguments();
        rankType = args.getInt("extra_invitation_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_room_item, container, false);
        ptrListView = view.findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        fillingView = view.findViewById(R.id.view_filling);

        // Inflated with a null parent, so the LayoutParams in the XML are not applied from a
        // parent here. The podium background's margin and height are then set in code: a 15dp top
        // margin and a 220dp height.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_rank_renlalia, null);
        LinearLayout mLlRankBg = (LinearLayout) headerView.findViewById(R.id.llRankBg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlRankBg.getLayoutParams();
        layoutParams.topMargin = ViewHelper.dp2px(getActivity(), 15);
        layoutParams.height = ViewHelper.dp2px(getActivity(), 220);
        mLlRankBg.setLayoutParams(layoutParams);

        // Added before setAdapter. Older ListView versions reject addHeaderView once an adapter is
        // set.
        ptrListView.getListView().addHeaderView(headerView);
        setupHeaderListeners();
        // The loader comes from a shared cache and is not created here, so its items and its
        // loading state may already exist from earlier use.
        rankPresenter = RankLoaderCache.getLoader(rankType);
        // Registration is keyed by the rank type; onDestroyView removes it using only that same
        // key.
        RankLoaderCache.registerListener(this, rankType);
        adapter = new InvitationRankAdapter(getActivity());
        ptrListView.getListView().setAdapter(adapter);
        // Shows cached items straight away. isSuccess is false, so an empty cache while online
        // leaves the loading view up until refreshData delivers a result.
        ptrListView.showLoadingView();
        updateList(false, rankPresenter.getItems(), false);
        refreshData();
        return view;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        refreshData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMoreData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RankLoaderCache.unregisterListener(rankType);
    }

    @Override
    public void onLoadComplete(boolean isSuccess, boolean isRefresh, int count, List<InvitationRank> rankList) {
        // The loader may call back off the main thread, so the work is posted to the UI thread
        // before any view is touched. The count argument is not used.
        Dispatcher.runOnUiThread(() -> handleLoadResult(isSuccess, rankList, isRefresh));
    }

    private void handleLoadResult(boolean isSuccess, List<InvitationRank> rankList, boolean isRefresh) {
        // On failure the list is cleared and hasMore is passed as true, and the empty text
        // switches to the library's generic no-data tip.
        if (isSuccess) {
            ptrListView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
            updateList(true, rankList, isRefresh);
        } else {
            ptrListView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
            updateList(true, new ArrayList<>(), true);
        }

    }

    @Override
    public void onTabReselected() {
        // Scrolls to the top on tab reselect only once views exist and the list adapter reports
        // items.
        if (ptrListView != null && !ptrListView.getListView().getAdapter().isEmpty()) {
            ptrListView.getListView().setSelection(0);
        }
    }
    /**
     * 刷新数据
     */
    private void refreshData() {
        // No request is sent when offline (the helper also shows the offline notice) or while the
        // loader is already loading. finishRefresh is posted instead so the pull-to-refresh
        // indicator still stops, after the current callback returns.
        if (showNetworkUnavailableIfNeed() || rankPresenter.getLoading()) {
            getHandler().post(this::finishRefresh);
            setWhiteBackground();
        } else {
            rankPresenter.loadData(true, true);
        }
    }

    private void finishRefresh() {
        // The empty flag comes from the loader's cached items, and "has more" is true while the
        // loader has not reported itself loaded.
        ptrListView.onRefreshComplete(rankPresenter.getItems().isEmpty(), !rankPresenter.getLoaded());
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Both flags false ask the loader for the next page rather than a reload.
        rankPresenter.loadData(false, false);
    }

    /**
     * hasMore is passed straight to onRefreshComplete. Example: 5 items give a header of items 0
     * to 2 and a list of items 3 and 4; 2 items fill two header slots and leave the list empty.
     */
    private void updateList(boolean isSuccess, List<InvitationRank> rankItems, boolean hasMore) {
        List<InvitationRank> mListHeader = new ArrayList<>(3);

        // Works on a copy so the loader's own list is not shortened by the removals below.
        List<InvitationRank> lastRankItems = new ArrayList<>(rankItems);
        for (int i = 0; i < 3; i++) {
            if (lastRankItems.size() > 0) {
                mListHeader.add(lastRankItems.get(0));
                lastRankItems.remove(0);
            }
        }
        // Rebinds the podium every time, so an empty result also clears the header slots.
        new RankHeaderBinder().bindInvitationRank(headerView, mListHeader);
        adapter.getItems().clear();
        adapter.getItems().addAll(lastRankItems);
        adapter.notifyDataSetChanged();
        // An empty result completes the refresh only after a real load, or when offline. Otherwise
        // the initial cached call keeps the loading state while a network load is pending.
        if (rankItems.isEmpty()) {
            if (isSuccess || !NetworkHelper.isConnected(AppUtils.getContext())) {
                ptrListView.onRefreshComplete(true, hasMore);
                setWhiteBackground();
            }
        } else {
            ptrListView.onRefreshComplete(false, hasMore);
            setTransparentBackground();
        }
    }

    public void setTransparentBackground() {
        Resources resources = AppUtils.getContext().getResources();
        ptrListView.setBackgroundColor(resources.getColor(R.color.transparent));
    }

    public void setWhiteBackground() {
        Resources resources = AppUtils.getContext().getResources();
        ptrListView.setBackgroundColor(resources.getColor(R.color.white));
    }

    private void setupHeaderListeners() {
        // Posted so the header has been measured; its height is not known while onCreateView runs.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                RelativeLayout.LayoutParams fillingParams = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                fillingParams.setMargins(0, headerHeight, 0, 0);
                fillingView.setLayoutParams(fillingParams);
            }
        });
        // The cast assumes the pull header is a PtrClassicHeader whenever one is present.
        if (ptrListView.getHeaderView() != null) {
            PtrClassicHeader mPtrClassicHeader = (PtrClassicHeader) ptrListView.getHeaderView();
            mPtrClassicHeader.setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                @Override
                public void onHeightChange(int height) {
                    // Example: a 600px list header and a 120px pull-down give a 720px top margin,
                    // which keeps the filling view below the header while the list is pulled.
                    int offset = headerHeight + height;
                    RelativeLayout.LayoutParams fillingParams = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                    fillingParams.setMargins(0, offset, 0, 0);
                    fillingView.setLayoutParams(fillingParams);
                }
            });
        }
    }
}
