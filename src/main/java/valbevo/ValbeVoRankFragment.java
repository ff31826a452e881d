/*
 * Shows one ranking list for the rank type given in its arguments, with the first records bound
 * into a header view and the rest in a pull-to-refresh list. Data comes from a loader taken from
 * ValbeVoCache, and this fragment is registered there as a listener. Pull-to-refresh and load-more
 * call the loader, and its results come back through onRankLoaded, which moves onto the UI thread
 * before handing them to updateList. A filling view's top margin is kept equal to the measured
 * header height plus the current height of the pull header.
 */
package valbevo;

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

import valbevo.adapter.ValbeVoRankAdapter;
import valbevo.controller.ValbeVoCache;
import valbevo.controller.ValbeVoRankLoader;
import valbevo.model.RankRecord;

import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

public class ValbeVoRankFragment extends BaseFragment implements OnRefreshListener, ValbeVoRankLoader.RankLoadListener {

    private PtrWithListView listView;
    private ValbeVoRankLoader rankLoader;
    private ValbeVoRankAdapter rankAdapter;

    private int rankType;
    private View headerView;
    private View fillingView;
    /**
     * Set once after the header's first layout pass; it stays 0 until then, so early pull-height
     * changes use only the pull height.
     */
    private int headerHeight;

    /**
     * The rank type goes into the fragment arguments under "extra_draw_guess_rank_type", the key
     * onCreate reads back.
     */
    public static ValbeVoRankFragment newInstance(int rankType) {
        Bundle args = new Bundle();
        args.putInt("extra_draw_guess_rank_type", rankType);
        ValbeVoRankFragment fragment = new ValbeVoRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankType = getArguments().getInt("extra_draw_guess_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_rank_room_item, container, false);
        listView = (PtrWithListView) contentView.findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        listView.setPageSize(5);
        fillingView = contentView.findViewById(R.id.view_filling);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_rank_renlalia, null);

        LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.llRankBg);
        linearLayout.setBackgroundResource(R.drawable.rank_header_draw_guess);

        // These values override the layout's own margin and height for the banner; the cast needs
        // llRankBg to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.topMargin = ViewHelper.dp2px(getActivity(), 15);
        layoutParams.height = ViewHelper.dp2px(getActivity(), 220);
        linearLayout.setLayoutParams(layoutParams);

        // The header is added before setAdapter at the list setup below.
        listView.getListView().addHeaderView(headerView);
        setupHeaderOffset();

        // The loader may already hold records from an earlier fragment of the same type, and
        // updateList shows them straight away.
        rankLoader = ValbeVoCache.getRoom(rankType);
        // The loader is shared through ValbeVoCache per rank type, so several fragments of the
        // same type see one ranking list.
        ValbeVoCache.registerListener(this, rankType);

        rankAdapter = new ValbeVoRankAdapter(getActivity(), rankType);
        listView.getListView().setAdapter(rankAdapter);
        listView.showLoadingView();

        // With complete set to false, an empty cached list while online does not end the loading
        // state; that waits for onRankLoaded.
        updateList(false, rankLoader.getRankList(), false);
        // Requests a fresh first page right after showing any cached records.
        refresh();
        return contentView;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMoreData();
    }

    @Override
    public void onRankLoaded(final boolean success, final boolean hasMoreData, final int rankType, final List<RankRecord> items) {
        // Views are touched only inside runOnUiThread, so the callback can arrive on any thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
                    updateList(true, items, hasMoreData);
                } else {
                    listView.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
                    updateList(true, new ArrayList<>(), true);
                }
            }
        });
    }

    private void updateList(boolean complete, List<RankRecord> list, boolean hasMoreData) {
        // The first up to three records are moved out; for example, 5 records leave records 4 and
        // 5 in the adapter, and 2 records leave it empty.
        List<RankRecord> topThreeRanks = new ArrayList<RankRecord>(3);
        // Works on a copy, so removing records does not change the loader's list passed in.
        List<RankRecord> otherRanks = new ArrayList<RankRecord>(list);
        int index = 0;
        while (index < 3 && otherRanks.size() > 0) {
            topThreeRanks.add(otherRanks.get(0));
            otherRanks.remove(0);
            index++;
        }
        // The header binder receives the whole list.
        new RankHeaderBinder().bindValbeVoRank(headerView, list);
        rankAdapter.getItems().clear();
        rankAdapter.getItems().addAll(otherRanks);
        rankAdapter.notifyDataSetChanged();

        if (list.isEmpty()) {
            // An empty list ends the refresh only when loading is complete or there is no
            // connection, and then uses the white background.
            if (complete || !NetworkHelper.isConnected(getContext())) {
                listView.onRefreshComplete(true, hasMoreData);
                showWhiteBackground();
            }
        } else {
            // A non-empty list always ends the refresh state and switches to the transparent
            // background.
            listView.onRefreshComplete(false, hasMoreData);
            showTransparentBackground();
        }
    }

    private void refresh() {
        // Starts a load only when the network is available and the loader is not already loading.
        if (!showNetworkUnavailableIfNeed() && !rankLoader.getLoading()) {
            rankLoader.loadData(true, true);
        } else {
            // Otherwise the refresh state is ended from a posted task, using the cached list's
            // emptiness and the loader's loaded flag.
            getHandler().post(new Runnable() {
                public void run() {
                    listView.onRefreshComplete(rankLoader.getRankList().isEmpty(), rankLoader.getLoaded());
                    showWhiteBackground();
                }
            });
        }
    }

    private void loadMoreData() {
        // Unlike refresh, this asks for the next page without a network or loading check.
        rankLoader.loadData(false, false);
    }

    /**
     * 设置背景为透明
     */
    public void showTransparentBackground() {
        listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
    }

    /**
     * 设置背景为白色
     */
    public void showWhiteBackground() {
        listView.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
    }

    //设置headerView的底部跟view_filling的margin保持一致
    private void setupHeaderOffset() {
        // Posted so the header is measured after layout; before layout getMeasuredHeight returns
        // 0.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                params.setMargins(0, headerHeight, 0, 0);
                fillingView.setLayoutParams(params);
            }
        });

        // Only a PtrClassicHeader gets the listener; for example, a 500 px header with the pull
        // header at 120 px gives a top margin of 620 px.
        if (listView.getHeaderView() != null) {
            ((PtrClassicHeader) listView.getHeaderView()).setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                @Override
                public void onHeightChange(int height) {
                    int margin = height + headerHeight;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                    params.setMargins(0, margin, 0, 0);
                    fillingView.setLayoutParams(params);
                }
            });
        }
    }
}
