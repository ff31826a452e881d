/*
 * Activity that lists the users who liked a moment, opened through start with the moment passed as
 * a serializable extra. The list first shows the like list the MomentInfo already holds.
 * Pull-to-refresh is switched off, so only the load-more callback fetches more, through
 * MomentApi.getLikeList; the list is then redrawn on the UI thread. The loading flag keeps one
 * request in flight at a time.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import moment.adapter.CommendAdapter;
import moment.model.MomentInfo;

/**
 * @业务点 动态点赞列表
 */
public class LikeUI extends BaseActivity implements OnRefreshListener {

    public static void start(Context context, MomentInfo info) {
        Intent intent = new Intent(context, LikeUI.class);
        intent.putExtra("moment_info", info);
        context.startActivity(intent);
    }

    private PtrWithListView listView;
    private CommendAdapter adapter;
    private MomentInfo moment;

    /**
     * Set while a getLikeList request is outstanding and cleared in its UI-thread callback, so
     * repeated load-more events while waiting are ignored.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_commend);
    }

    @Override
    protected void onPreInitView() {
        // With no moment in the intent the screen is finished; onInitData depends on this moment's
        // like list.
        moment = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        if (moment == null) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_commend_title);

        listView = (PtrWithListView) findViewById(R.id.list);
        listView.setOnRefreshListener(this);
        listView.setPullToRefreshEnabled(false);
    }

    @Override
    protected void onInitData() {
        // The adapter is built on the moment's like list, and loadData redraws it with
        // notifyDataSetChanged rather than handing it a new list.
        adapter = new CommendAdapter(this, moment.getLikeInfo().getLikeList());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(adapter);
    }

    private void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        MomentApi.getLikeList(moment, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(final ApiResult2<MomentInfo> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // Runs for every result, success or not, passing whether the adapter is
                        // empty and whether the result is complete; rows are redrawn only on
                        // success.
                        listView.onRefreshComplete(adapter.isEmpty(), result.isComplete());
                        if (result.isSuccess()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        // The only caller of loadData, since pull-to-refresh is disabled and onPullToRefresh is
        // empty.
        loadData();
    }
}
