/*
 * Shows a ranking list with pull-to-refresh. The top three entries are drawn into a list header,
 * and the rest go into the adapter. RankListLoader does the fetching and reports through onLoaded,
 * which moves to the UI thread and feeds showRankList. At start the loader's cached items are
 * shown, then a fresh load is requested. The registered message and the pull gesture also reload.
 * A filling view is kept pushed down by the header's measured height plus the pull header's
 * height. The list background is white when empty and transparent when there are entries.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.support.RankHeaderBinder;

import java.util.ArrayList;
import java.util.List;

import profile.adapter.EulogyRankAdapter;
import profile.label2.ColorGroup;
import profile.loader.RankListLoader;

public class EulogyRankUI extends BaseActivity implements OnRefreshListener, RankListLoader.RankLoadListener {

    private PtrWithListView refreshLayout;

    private EulogyRankAdapter adapter;
    private RankListLoader presenter;

    private View headerView;

    private View fillingView;

    private int headerHeight;

    /**
     * Registered in onInitView; handleMessage answers this id by reloading the ranking.
     */
    private int[] messageIds = new int[]{
            40030013,
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, EulogyRankUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030013:
                requestRankData();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eulogy_rank_ui);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        initHeaderBar();


        refreshLayout = (PtrWithListView) findViewById(R.id.ptr_listview);
        refreshLayout.setOnRefreshListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_rank_renlalia, null);
        refreshLayout.getListView().addHeaderView(headerView);
        fillingView = findViewById(R.id.view_filling);

        final LinearLayout llAll = (LinearLayout) headerView.findViewById(R.id.llRankBg);
        RelativeLayout.LayoutParams layoutParamsAll = (RelativeLayout.LayoutParams) llAll.getLayoutParams();
        // Sizes the ranking background in dp so it scales with screen density. On a 3x screen, for
        // example, 15 dp and 220 dp become 45 px and 660 px.
        layoutParamsAll.topMargin = ViewHelper.dp2px(this, 15);
        layoutParamsAll.height = ViewHelper.dp2px(this, 220);
        llAll.setLayoutParams(layoutParamsAll);

        setupHeaderOffset();


        adapter = new EulogyRankAdapter(this, new ArrayList<>());
        refreshLayout.getListView().setAdapter(adapter);
        // Load-more is enabled, but onLoadMore fetches nothing and only ends the load-more state.
        refreshLayout.setLoadingViewEnabled(false);
        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.showLoadingView();

        presenter = new RankListLoader(this);

        registerMessages(messageIds);

        // Shows whatever the loader already holds before the network request. With forLatest
        // false, an empty list on a connected device leaves the refresh open, so the loading view
        // stays until onLoaded.
        showRankList(false, presenter.getItems(), false);
        requestRankData();

    }

    private void initHeaderBar() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftIconButton().setImageResource(R.drawable.common_header_back_icon);
        getHeader().getTitleView().setText(R.string.today_zan_rank);
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        initHeaderStyle();
    }

    private void initHeaderStyle() {
        $(R.id.v5_common_header).setBackgroundColor(getResources().getColor(R.color.transparent));
        ((ImageButton) $(R.id.common_header_left_icon_btn)).setImageResource(R.drawable.common_exit_icon_selector);
    }

    private void requestRankData() {
        // A load starts only with network and no load already in flight. Otherwise the posted
        // onDataLoaded still ends the refresh state, so the indicator is not left spinning.
        if (!showNetworkUnavailableIfNeed()) {
            if (!presenter.getLoading()) {
                presenter.loadData(true, true);
                return;
            }
        }
        getHandler().post(() -> onDataLoaded());
    }

    private void onDataLoaded() {
        // Ends the refresh, using the loader's empty items as the empty flag and its loaded flag
        // as hasMore, then turns the list background white.
        refreshLayout.onRefreshComplete(presenter.getItems().isEmpty(), presenter.getLoaded());
        setListWhite();
    }

    private void showRankList(boolean forLatest, List<ColorGroup.ColorValue> items, boolean hasMore) {
        final List<ColorGroup.ColorValue> headerItems = new ArrayList<>(3);
        final List<ColorGroup.ColorValue> bodies = new ArrayList<>(items);
        // Moves up to three leading items into headerItems. For example, 5 items give 3 in the
        // header and 2 in the list; 2 items give 2 in the header and an empty list.
        for (int i = 0; i < 3; i++) {
            if (bodies.size() > 0) {
                headerItems.add(bodies.get(0));
                bodies.remove(0);
            } else {
                break;
            }
        }
        new RankHeaderBinder().bindProfileRank(headerView, headerItems);
        adapter.getItems().clear();
        adapter.getItems().addAll(bodies);

        adapter.notifyDataSetChanged();
        // An empty result completes the refresh only for fresh data or when offline; otherwise the
        // loading view keeps waiting. A non-empty result always completes it and makes the list
        // transparent.
        if (items.isEmpty()) {
            if (forLatest || !NetworkHelper.isConnected(getContext())) {
                refreshLayout.onRefreshComplete(true, hasMore);
                setListWhite();
            }
        } else {
            refreshLayout.onRefreshComplete(false, hasMore);
            setListTransparent();
        }
    }

    private void setListTransparent() {
        refreshLayout.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
    }

    private void setListWhite() {
        refreshLayout.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        requestRankData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        refreshLayout.onRefreshComplete(false, true);
    }

    @Override
    public void onLoaded(boolean forLatest, boolean hasMore, List<ColorGroup.ColorValue> items) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forLatest) {
                    refreshLayout.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
                    showRankList(true, items, hasMore);
                } else {
                    refreshLayout.setEmptyText(cn.velmeria.lmkit.R.string.ptr_no_data_tips);
                    showRankList(true, new ArrayList<>(), true);
                }
            }
        });
    }

    private void setupHeaderOffset() {
        // Posted so that it runs after layout, when the header's measured height is known.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                layoutParams.setMargins(0, headerHeight, 0, 0);
                fillingView.setLayoutParams(layoutParams);
            }
        });

        if (refreshLayout.getHeaderView() != null) {
            ((PtrClassicHeader) refreshLayout.getHeaderView()).setHeaderHeightChangeListener(new PtrClassicHeader.OnHeaderHeightChangeListener() {
                @Override
                public void onHeightChange(int mHeaderHeight) {
                    // Keeps the filling view just below the list header while the pull header
                    // changes height. For example, a 600 px header plus a 120 px pull gives a 720
                    // px top margin.
                    int offset = headerHeight + mHeaderHeight;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fillingView.getLayoutParams();
                    layoutParams.setMargins(0, offset, 0, 0);
                    fillingView.setLayoutParams(layoutParams);
                }
            });
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
