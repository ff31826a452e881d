/*
 * Shows the reward list of one moment passed in through an intent extra, and lets the list's
 * load-more gesture fetch more entries. The adapter is built over the list returned by
 * momentInfo.getReward().getRewardList(). loadRewards asks MomentApi.getRewardList for the same
 * moment and, on success, only notifies the adapter, so new rows can appear only through that same
 * list. onInitData needs listView, which is assigned in onInitView.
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

import moment.adapter.RecommendUserAdapter;
import moment.model.MomentInfo;

public class RewardUI extends BaseActivity implements OnRefreshListener {
    private MomentInfo momentInfo;
    /**
     * Set while a reward request is in flight, so repeated load-more callbacks cannot start
     * overlapping requests. It is cleared on the UI thread when the response arrives.
     */
    private boolean loading;
    private PtrWithListView listView;
    private RecommendUserAdapter adapter;

    public static void start(Context context, MomentInfo momentInfo) {
        Intent intent = new Intent(context, RewardUI.class);
        intent.putExtra("moment_info", momentInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_commend);
    }

    @Override
    protected void onPreInitView() {
        // Without the extra the activity finishes at once.
        momentInfo = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        if (momentInfo == null) {
            finish();
        }
    }

    @Override
    protected void onInitData() {
        adapter = new RecommendUserAdapter(RewardUI.this, momentInfo.getReward().getRewardList());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(adapter);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.moment_reward_title);
        listView = (PtrWithListView) findViewById(R.id.list);
        listView.setOnRefreshListener(this);
        // Only load-more is used here, which is why onPullToRefresh is left empty.
        listView.setPullToRefreshEnabled(false);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frameLayout) {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadRewards();
    }

    private void loadRewards() {
        if (loading) {
            return;
        }
        loading = true;
        MomentApi.getRewardList(momentInfo, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(final ApiResult2<MomentInfo> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // The footer is told whether the adapter is empty and whether the result
                        // is complete. This runs on failure as well, so the indicator is closed
                        // either way.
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
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
