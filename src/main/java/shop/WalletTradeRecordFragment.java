/*
 * Lists coin trade records of one type in a pull-to-refresh list backed by a CoinHistoryLoader
 * chosen by that type. View creation, pull-to-refresh and load-more start loads. The list is
 * redrawn from the loader's items whenever message 40100002 arrives with a matching type in arg1.
 * onDestroy drops the loader so that later redraws and loads do nothing.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;

import java.util.ArrayList;

import shop.adapter.TradeRecordAdapter;
import shop.wallet.CoinHistoryLoader;

public class WalletTradeRecordFragment extends BaseFragment implements OnRefreshListener {
    private PtrWithListView listView;
    private TradeRecordAdapter recordAdapter;
    private CoinHistoryLoader dataSource;
    /**
     * Holds 1, 2 or 3 as passed through newInstance, and stays 1 when no arguments are set.
     */
    private int loadType = 1;

    private int[] messageIds = new int[]{40100002};

    /**
     * The type travels in the arguments bundle under "load_type" and is read back in onCreate.
     */
    public static WalletTradeRecordFragment newInstance(int loadType) {
        WalletTradeRecordFragment fragment = new WalletTradeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("load_type", loadType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40100002:
                int type = msg.arg1;
                // Fragments of several types can be registered at once, so only the one whose type
                // equals arg1 redraws.
                if (loadType == type)
                    refreshList();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The type is read before the loader is created, so the factory receives this
            // fragment's type.
            loadType = getArguments().getInt("load_type", 1);
        }
        registerMessages(messageIds);
        dataSource = CoinHistoryLoader.CoinHistoryLoaderFactory.create(loadType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        listView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        listView.setEmptyText(R.string.coin_trade_history_empty);
        listView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty, and refreshList fills it with whatever the loader already holds,
        // so those records show before any network load.
        recordAdapter = new TradeRecordAdapter(getContext(), new ArrayList<>());
        listView.getListView().setAdapter(recordAdapter);
        refreshList();
        // Without a network connection, only a toast is shown and no load starts, while records
        // already held stay visible.
        if (!NetworkHelper.isAvailable(getContext())) {
            showToast(R.string.common_network_unavailable);
        } else {
            loadData(true, false);
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Pull-to-refresh passes true for both flags, load-more passes false for both, and the
        // first load passes true and false.
        loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadData(false, false);
    }

    private void loadData(boolean auto, boolean clean) {

        // A request is skipped while the loader reports it is still loading, so overlapping pulls
        // and scrolls do not start a second load.
        if (dataSource == null || dataSource.getLoading()) {
            return;
        }

        dataSource.loadData(auto, clean);
    }

    /**
     * Copies the loader's items into the adapter's own list, then passes the empty state and the
     * loader's getLoaded flag to end the refresh indicator.
     */
    private void refreshList() {
        if (dataSource == null) {
            return;
        }
        recordAdapter.getItems().clear();
        recordAdapter.getItems().addAll(dataSource.getItems());
        recordAdapter.notifyDataSetChanged();
        listView.onRefreshComplete(recordAdapter.isEmpty(), dataSource.getLoaded());
    }

    @Override
    public void onDestroy() {
        // With the loader cleared, the null checks in loadData and refreshList return early for
        // any message or callback after destruction.
        dataSource = null;
        super.onDestroy();
    }
}
