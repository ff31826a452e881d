/*
 * Shows the praise records of one couple id in a pull-to-refresh list. The id travels in the
 * launch intent, and onInitData reads it and starts the first load. Every load replaces the whole
 * list, because load-more is turned off. Results arrive through an API callback and are moved to
 * the UI thread before onPraisesLoaded updates the adapter and ends the loading or refresh state.
 */
package couple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.CoupleApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDefaultFooterView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import couple.adapter.CouplePraiseAdapter;
import couple.model.CpBindRecord;

import java.util.ArrayList;
import java.util.List;

public class CouplePraiseUI extends BaseActivity implements OnRefreshListener {

    private PtrWithListView praiseList;
    private long cpId;
    private CouplePraiseAdapter adapter;

    public static void launch(Context context, long cpId) {
        if (context == null) return;
        Intent intent = new Intent(context, CouplePraiseUI.class);
        // Read back in onInitData, with 0 as the default when the extra is missing.
        intent.putExtra("jump_cp_id", cpId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_couple_praise);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.cp_praise_list);
        praiseList = (PtrWithListView) findViewById(R.id.ptr_listView);
        praiseList.setBackgroundColor(getResources().getColor(R.color.white));
        praiseList.setEmptyText(getString(R.string.cp_praise_none));
        praiseList.setEmptyTextTopMargin(ViewHelper.dp2px(getContext(), 10));
        praiseList.setEmptyIcon(R.drawable.profile_praise_torvedor);

        adapter = new CouplePraiseAdapter(this, new ArrayList<CpBindRecord>());
        praiseList.getListView().setAdapter(adapter);
        // Paging is off, so onLoadMore below stays empty and each pull reloads everything.
        praiseList.setLoadMoreEnabled(false);
        praiseList.setPullToRefreshEnabled(true);
        // The finish text is set only when the list has a footer view, and the cast expects the
        // default footer type.
        if (praiseList.getLoadMore() != null && praiseList.getLoadMore().getFooterView() != null) {
            ((LoadMoreDefaultFooterView) praiseList.getLoadMore().getFooterView())
                    .setLoadFinishText(getString(R.string.cp_list_end));
        }
        praiseList.setOnRefreshListener(this);
        // The loading view stays until onPraisesLoaded reports the first result.
        praiseList.showLoadingView();
    }

    @Override
    protected void onInitData() {
        cpId = getIntent().getLongExtra("jump_cp_id", 0);

        loadPraises();
    }

    public void loadPraises() {
        CoupleApi.getCpPraiseList(cpId, new CompletionCallback<List<CpBindRecord>>() {
            @Override
            public void onCompleted(ApiResult2<List<CpBindRecord>> result) {
                // onPraisesLoaded touches views, so it is posted to the UI thread rather than run
                // on the callback's thread.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPraisesLoaded(result.isSuccess(), result.getData());
                    }
                });
            }
        });
    }

    public void onPraisesLoaded(boolean success, List<CpBindRecord> data) {

        // On success the old rows are cleared before the new data is set; the first argument tells
        // the list whether to show its empty state.
        if (success) {
            adapter.getItems().clear();
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
            praiseList.onRefreshComplete(adapter.getItems().isEmpty(), true);
        } else {
            // On failure the current rows stay; if showNetworkUnavailableIfNeed returns true the
            // list ends in its error state, otherwise in its normal finished state.
            if (showNetworkUnavailableIfNeed()) {
                praiseList.onRefreshCompleteError(adapter.getItems().isEmpty(), true);
            } else {
                praiseList.onRefreshComplete(adapter.getItems().isEmpty(), true);
            }
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        loadPraises();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {

    }
}
