/*
 * Shows a paged mission list for the user id passed in the intent. start stores the id under
 * "uid". onInitData reads it, finishes when it is 0, then creates a MissionLoader and asks for the
 * first load. Results come back as message 40400006, which onCreate registers. handleMessage then
 * copies the loader's missions into the adapter and closes the list's loading state. Load-more
 * asks the same loader again, while pull-to-refresh is disabled and its handler only closes the
 * indicator.
 */
package invitation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;

import invitation.listener.MissionLoader;
import invitation.adapter.MissionDetailAdapter;

/**
 * <p>任务列表</p>
 */
public class MissionUI extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private PtrWithListView missionList; // 任务列表
    private MissionDetailAdapter adapter; // 任务列表适配器
    private MissionLoader missionRequest; // 任务请求

    /**
     * 关联用户Id
     */
    private int userId;

    /**
     * 消息注册
     */
    private int[] messageIds = {40400006};


    /**
     * 显示任务列表
     *
     * @param context 上下文
     * @param userId  关联用户Id
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, MissionUI.class);
        // The "uid" key must match the one read in onInitData.
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40400006:
                // 返回任务列表结果
                adapter.setItems(missionRequest.getMissions());
                adapter.notifyDataSetChanged();
                // The second flag comes from the message's arg1: 0 gives true, any other value
                // gives false.
                missionList.onRefreshComplete(adapter.isEmpty(), msg.arg1 == 0 ? true : false);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mission_detail);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        missionList = (PtrWithListView) findViewById(R.id.list_mission_detail);

        // 返回按钮
        findViewById(R.id.common_header_left_icon_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.common_header_left_icon_btn).setOnClickListener(this);
        // 标题
        findViewById(R.id.common_header_text_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.common_header_text_title)).setText(R.string.invitation_reward_detail);

        // Load-more is the only paging gesture; pull-to-refresh is switched off on the next line.
        missionList.setLoadMoreEnabled(true);
        missionList.setPullToRefreshEnabled(false);
        missionList.setOnRefreshListener(this);
        missionList.setEmptyText(R.string.invitation_no_mission);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // 0 is the default when the extra is absent, and is treated as no user.
        userId = getIntent().getIntExtra("uid", 0);
        if (userId == 0) finish();
        missionRequest = new MissionLoader(userId);
        adapter = new MissionDetailAdapter(getContext());
        missionList.getListView().setAdapter(adapter);
        // The first page is requested here, after the adapter is attached, so the reply in
        // handleMessage has an adapter to fill.
        missionRequest.loadMissions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_icon_btn:
                finish();
                break;
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptr) {
        // The refresh is completed through a handler post, so it runs after this callback has
        // returned rather than inside it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                missionList.onRefreshComplete(true);
            }
        });
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMore) {
        // 加载下一页
        missionRequest.loadMissions();
    }
}
