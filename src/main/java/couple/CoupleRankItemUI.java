/*
 * Shows one couple ranking, chosen by a rank type stored in the fragment arguments. Data comes
 * from a loader shared per rank type through CoupleListManager. Cached items render at once;
 * otherwise a load starts, and every result reaches onLoadComplete, is posted to the UI thread and
 * goes through renderItems. On page 1 the top three entries are bound into a header above the list
 * and the rest fill the adapter, while later pages are appended. A filler view is offset by the
 * header's measured height plus the pull header's current height.
 */
package couple;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDefaultFooterView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrClassicHeader;

import common.ui.BaseFragment;

import couple.adapter.CoupleRankItemAdapter;
import couple.model.CpValueRecord;
import couple.relation.CoupleListLoader;
import couple.relation.CoupleListManager;

import home.FrameworkUI;
import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

public class CoupleRankItemUI extends BaseFragment implements OnRefreshListener,
        CoupleListLoader.OnLoadCompleteListener,
        FrameworkUI.TabReselectListener
{

    /**
     * Read in onCreate, with a default of 1; it also keys the listener registration and removal.
     */
    private int rankType;
    private int page;
    private CoupleRankItemAdapter adapter;
    private PtrWithListView listView;
    /**
     * Measured height of the rank header, 0 until the post in setupHeaderListener runs.
     */
    private int headerHeight;
    private View headerView;
    private View fillingView;
    private CoupleListLoader rankManager;

    public static CoupleRankItemUI newInstance(int rankType) {
        Bundle args = new Bundle();
        args.putInt("rank_type", rankType);
        CoupleRankItemUI fragment = new CoupleRankItemUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankType = getArguments().getInt("rank_type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_rank_room_item, container, false);
        mainView.setBackgroundColor(0xffffff);
        listView = (PtrWithListView) mainView.findViewById(R.id.ptr_listview);
        fillingView = mainView.findViewById(R.id.view_filling);

        // The header must exist before loadInitialData, since rendering cached items binds the top
        // three into it.
        setupHeader();

        loadInitialData();
        setupRefresh();

        showNetworkError();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerListener in loadInitialData, so results stop reaching this fragment
        // once its views are gone.
        CoupleListManager.unregisterListener(rankType);
    }

    private void setupHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_rank_couple, null);
        listView.getListView().addHeaderView(headerView);

        if (listView.getLoadMore() != null && listView.getLoadMore().getFooterView() != null) {
            ((LoadMoreDefaultFooterView) listView.getLoadMore().getFooterView())
                    .setLoadFinishText(getString(R.string.cp_list_end));
        }

        listView.showLoadingView();

        setupHeaderListener();
    }


    private void loadInitialData() {
        page = 1;
        adapter = new CoupleRankItemAdapter(getActivity(), new ArrayList<CpValueRecord>());
        listView.getListView().setAdapter(adapter);

        rankManager = CoupleListManager.getLoader(rankType);
        CoupleListManager.registerListener(this::onLoadComplete, rankType);
        // A null or empty loader list starts a fresh load; otherwise its items are drawn at once
        // as page 1 with reset set.
        if (rankManager.getItems() == null || rankManager.getItems().isEmpty()){
            rankManager.loadData(true, true);
        }else{
            renderItems(1, rankManager.getItems(), true);
        }
    }

    private void setupRefresh() {
        listView.setOnRefreshListener(this);
    }

    /**
     * Set whenever an error state is shown; onVisible uses it to recheck the network.
     */
    private boolean showingError = false;

    private void renderItems(int page, List<CpValueRecord> items, boolean reset) {
        // Works on a copy, so removing the top entries leaves the caller's list untouched.
        List<CpValueRecord> list = new ArrayList<>(items);
        if (page == 1) {
            List<CpValueRecord> subList = new ArrayList<>(3);
            // Moves up to three leading entries into subList: with 5 items the header gets 3 and
            // the adapter 2, and with 2 items the header gets both and the adapter none.
            for (int i = 0; i < 3 && list.size() > 0; i++) { // 取前三
                subList.add(list.get(0));
                list.remove(0);
            }
            new RankHeaderBinder().bindCoupleRank(headerView, subList);
            adapter.getItems().clear();
            adapter.getItems().addAll(list);
            adapter.notifyDataSetChanged();
            // Emptiness is judged on the full items list, so with 1 to 3 items the list counts as
            // filled even though every entry sits in the header.
            if (items.isEmpty()) {
                // With no items, being offline gives the error state and sets showingError, while
                // being online gives the normal empty state; the background is white when empty
                // and transparent otherwise.
                if (!NetworkHelper.isConnected(getContext())) {
                    showingError = true;
                    listView.onRefreshCompleteError(true, reset);
                    showWhiteBackground();
                } else {
                    listView.onRefreshComplete(true, reset);
                    showWhiteBackground();
                }
            } else {
                listView.onRefreshComplete(false, reset);
                showTransparentBackground();
            }

        } else {
            // Later pages only append, leaving the header and background alone; an empty page
            // still ends the refresh as empty, or as an error when offline.
            adapter.getItems().addAll(list);
            adapter.notifyDataSetChanged();
            if (items.isEmpty()) {
                if (!NetworkHelper.isConnected(getContext())) {
                    showingError = true;
                    listView.onRefreshCompleteError(true, reset);
                } else {
                    listView.onRefreshComplete(true, reset);
                }
            } else {
                listView.onRefreshComplete(false, reset);
            }
        }
    }

    private void showTransparentBackground() {
        listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
    }

    private void showWhiteBackground() {
        listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
    }

    private void showNetworkError() {
        // The error state is posted to the handler rather than set directly, so it runs after the
        // current onCreateView pass.
        if (showNetworkUnavailableIfNeed()) {
            showingError = true;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshCompleteError(true, false);
                    showWhiteBackground();
                }
            });
        }
    }

    @Override
    public void onVisible() {
        // When an earlier error was shown and the network is back, the flag is cleared and
        // showNetworkError checks again; no reload starts here.
        if (showingError && NetworkHelper.isConnected(getContext())) {
            showingError = false;
            showNetworkError();
        }
    }

    @Override
    public void onTabReselected() {
        if (listView != null) {
            // Scrolls to the top only when the list has content; listView is null before
            // onCreateView.
            if (!listView.getListView().getAdapter().isEmpty()) {
                listView.getListView().setSelection(0);
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
    }

    @Override
    public void onLoadComplete(final boolean success, final boolean fromCache, final int type,
                               final int page, final List<CpValueRecord> items) {
        // fromCache is passed on as renderItems' reset flag.
        Dispatcher.runOnUiThread(() -> CoupleRankItemUI.this.onRankLoaded(success, page, items, fromCache));
    }

    private void onRankLoaded(boolean success, int page, List items, boolean reset) {
        if (success) {
            listView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
            renderItems(page, items, reset);
        } else {
            listView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
            renderItems(page, new ArrayList(), reset);
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    private void setupHeaderListener() {
        // Posted so the header has been measured before its height is read.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                int topMargin = headerHeight = headerView.getMeasuredHeight();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                int left = 0;
                int top = topMargin;
                int right = 0;
                int bottom = 0;

                lp.setMargins(left, top, right, bottom);
                fillingView.setLayoutParams(lp);
            }
        });

        if (listView.getHeaderView() != null) {
            ((PtrClassicHeader) listView.getHeaderView())
                    .setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                        @Override
                        public void onHeightChange(int newHeight) {
                            // The offset is the pull header height plus the rank header height; a
                            // 300 px rank header with the pull header at 120 px gives a top margin
                            // of 420 px.
                            int topMargin = newHeight + headerHeight;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                            int left = 0;
                            int top = topMargin;
                            int right = 0;
                            int bottom = 0;

                            lp.setMargins(left, top, right, bottom);
                            fillingView.setLayoutParams(lp);
                        }

                    });
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        // Reloads through the shared loader; the result returns through onLoadComplete.
        rankManager.loadData(true, true);
    }
}
