/*
 * Shows one paged list of gift records, chosen by the type argument. loadPage sends the stored
 * symbol and the type to GiftApi. On success it appends the returned records to the list shared
 * with RoseDetailAdapter, then stores the new symbol and whether the server reports the list
 * complete. onScroll calls loadPage whenever the last row is visible, and the loading and complete
 * flags keep that from sending duplicate or needless requests.
 */
package gift;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import api.request.GiftApi;
import cn.jiubanapp.android.R;
import common.config.table.ConfigTableManager;
import common.config.MockPropertyConfig;
import common.config.TradeReasonConfig;
import common.ui.BaseFragment;
import gift.adapter.RoseDetailAdapter;
import gift.model.GiftRecord;

/**
 * One list of gift records: 1 received, 2 given, 3 the other records of the "my gifts" page. The
 * records come in pages; the server's symbol of the last page asks for the next one, which loads
 * when the list is scrolled to its end.
 */
public class GiftDetailsFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_TYPE = "type";

    private final List<GiftRecord> records = new ArrayList<>();
    private RoseDetailAdapter adapter;
    /**
     * Empty for the first request; after that, the last symbol the server returned.
     */
    private String symbol = "";
    private boolean loading;
    private boolean complete;

    public static GiftDetailsFragment newInstance(int type) {
        GiftDetailsFragment fragment = new GiftDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_details, container, false);
        ListView listView = view.findViewById(R.id.gift_details_list);
        TextView emptyView = view.findViewById(R.id.gift_details_empty);
        // Type 2 gets its own empty text; every other type shares the received-list text.
        emptyView.setText(getType() == 2 ? R.string.gift_notify_list_no_data : R.string.gift_received_list_no_data);
        listView.setEmptyView(emptyView);
        adapter = new RoseDetailAdapter(getActivity(), getType(), records,
                ConfigTableManager.getTable(MockPropertyConfig.class).getProperties(),
                ConfigTableManager.getTable(TradeReasonConfig.class));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        loadPage();
        return view;
    }

    private int getType() {
        return getArguments().getInt(ARG_TYPE);
    }

    private void loadPage() {
        // Guards against repeated onScroll calls while a request is in flight or after the last
        // page has arrived.
        if (loading || complete) {
            return;
        }
        loading = true;
        GiftApi.getGiftInOutRecords(symbol, getType(), result -> runIfActive(() -> {
            loading = false;
            // On failure loading is already cleared and symbol is unchanged, so the next scroll to
            // the end requests the same page again.
            if (!result.isSuccess()) {
                return;
            }
            if (result.getData() != null) {
                records.addAll(result.getData());
            }
            // A missing or non-string extra keeps the old symbol.
            if (result.getExtra() instanceof String) {
                symbol = (String) result.getExtra();
            }
            complete = result.isComplete();
            adapter.notifyDataSetChanged();
        }));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 skips the empty list. For example, with rows 10 to 19 visible out of
        // 20, 10 + 10 >= 20 holds and the next page is requested.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage();
        }
    }
}
