/*
 * Shows one list of bean history records; the load type in its arguments picks the loader. The
 * loader owns fetching and the item list. This fragment asks the loader to load on first view, on
 * pull-to-refresh and on load-more, and copies the loader's items into the adapter when message
 * 40100003 arrives for the same load type. Data therefore goes from loader to message to
 * refreshList to adapter; requestData itself never touches the adapter.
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

import shop.adapter.BeanHistoryAdapter;
import shop.wallet.BeanHistoryLoader;

/**
 * 收入记录fragment
 */
public class BeanIncomeRecordFragment extends BaseFragment implements OnRefreshListener {

    private PtrWithListView recordList;
    /**
     * Defaults to 1 when no argument is given; it is also the value that filters refresh messages.
     */
    private int loadType = 1;

    private BeanHistoryLoader loader;
    private BeanHistoryAdapter adapter;

    // 记录数据更新后收到的消息
    private int[] refreshMessageIds = {40100003};

    public static BeanIncomeRecordFragment newInstance(int type) {
        BeanIncomeRecordFragment beanIncomeRecordFragment = new BeanIncomeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("load_type", type);
        beanIncomeRecordFragment.setArguments(bundle);
        return beanIncomeRecordFragment;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40100003:
                // arg1 carries the load type that changed, so when several of these fragments are
                // alive (say types 1, 2 and 3), only the one with the matching type reloads its
                // list.
                if (message.arg1 == loadType) {
                    refreshList();
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadType = getArguments().getInt("load_type", 1);
        }
        registerMessages(refreshMessageIds);
        // Created after the type is read, so the factory builds the loader for this fragment's
        // type.
        loader = BeanHistoryLoader.BeanHistoryLoaderFactory.create(loadType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);


        recordList = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        recordList.setOnRefreshListener(this);
        recordList.setEmptyText(R.string.shop_tip_list_bean_no_data);
        recordList.bindEmptyViewToList();

        // Starts empty; refreshList later replaces its contents in place instead of swapping in a
        // new adapter.
        adapter = new BeanHistoryAdapter(getContext(),new ArrayList<>());
        recordList.getListView().setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows whatever the loader already holds before any request is made; a request is sent
        // only when the network is available.
        refreshList();
        if (!NetworkHelper.isAvailable(getContext())) {
            showToast(R.string.common_network_unavailable);
        } else {
            requestData(true, false);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the loader turns any later requestData or refreshList call into a no-op.
        loader = null;
        super.onDestroy();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        // Pull-to-refresh restarts from the beginning and marks the request as user-initiated;
        // load-more appends with both flags false.
        requestData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        requestData(false, false);
    }

    private void requestData(boolean refresh, boolean fromUser) {
        // Drops the call while a load is running, so repeated pulls or scrolls do not start
        // overlapping requests.
        if (loader == null || loader.getLoading()) {
            return;
        }
        loader.loadData(refresh, fromUser);
    }

    private void refreshList() {
        if (loader == null) {
            return;
        }
        // Clears and refills the same list the adapter holds; the list view is then told whether
        // the list is empty and the loader's loaded flag.
        adapter.getItems().clear();
        adapter.getItems().addAll(loader.getItems());
        adapter.notifyDataSetChanged();
        recordList.onRefreshComplete(adapter.isEmpty(), loader.getLoaded());
    }

}
