/*
 * Shows a user's medals in a list whose first entry is the top four nodes, followed by the grouped
 * nodes from TaskRelationHelper. onInitData registers for messages, fills the list from local data
 * and queries the medal list. Message 40140032 records the order type, rebuilds the list and may
 * open ReceiveMedalUI for the master user's claimable rewards. A header button, shown only on the
 * master user's own screen, opens MedalSettingUI with that order type.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WrapHeightListView;

import java.util.ArrayList;

import task.adapter.MedalCategoryAdapter;
import task.data.TaskRewardInfo;
import task.manager.TaskRelationHelper;

public class MedalUI extends BaseActivity{
    private int userId;

    private WrapHeightListView medalList;
    private TextView nullText;

    private MedalCategoryAdapter categoryAdapter;

    /**
     * Taken from arg2 of message 40140032; it stays 0 until the first such message and is what
     * MedalSettingUI receives.
     */
    private int orderType;

    private int[] messageIds = new int[]{
             40140032,
             40140033,
             40120016,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40140032:
                orderType = msg.arg2;
                refreshMedals();
                loadReceivableMedals();
                break;
            case 40140033:
                refreshMedals();
                break;
            case 40120016:
                finish();
                break;
                default:
                    break;
        }
        return false;
    }

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, MedalUI.class);
        intent.putExtra("userID", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_medal);
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("userID", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.task_user_medal_icon);
        getHeader().getRightButton().setText(R.string.setting);
        // The settings button appears only when viewing the master id, and only when
        // removeUnfinishedRecords returns a non-zero value.
        if (userId == MasterManager.getMasterId()) {
            if (TaskRelationHelper.removeUnfinishedRecords(MasterManager.getMasterId()) != 0) {
                getHeader().getRightButton().setVisibility(View.VISIBLE);
            } else {
                getHeader().getRightButton().setVisibility(View.GONE);
            }
        } else {
            getHeader().getRightButton().setVisibility(View.GONE);
        }
        medalList = (WrapHeightListView) $(R.id.medal_list);
        nullText = (TextView) $(R.id.medal_null);

        categoryAdapter = new MedalCategoryAdapter(this, userId);
        medalList.setAdapter(categoryAdapter);
    }


    @Override
    protected void onInitData() {
        // Registered before the query is sent, so its reply is handled.
        registerMessages(messageIds);
        refreshMedals();
        TaskRequest.queryMedalList(0, userId);
    }

    private void refreshMedals() {
        // Rebuilt from scratch: the adapter's own list is cleared, the top four nodes go at index
        // 0, and the grouped nodes follow.
        categoryAdapter.getItems().clear();
        categoryAdapter.getItems().add(0, TaskRelationHelper.getTopFourNodes(userId));
        categoryAdapter.getItems().addAll(TaskRelationHelper.getGroupedNodes(userId));
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        MedalSettingUI.start(this, userId, orderType);
    }

    private void loadReceivableMedals() {
        // The cast is needed because ReceiveMedalUI.start takes an ArrayList to put into the
        // intent.
        ArrayList<TaskRewardInfo> list = (ArrayList<TaskRewardInfo>) TaskRelationHelper.getFilteredRecords(userId);
        // Rewards are offered only when viewing the master id and with the network available;
        // otherwise nothing opens.
        if (list.size() != 0) {
            //only master can receive medal
            if (userId == MasterManager.getMasterId()) {
                if (!showNetworkUnavailableIfNeed()) {
                    ReceiveMedalUI.start(this, list);
                }
            }
        }
    }
}
