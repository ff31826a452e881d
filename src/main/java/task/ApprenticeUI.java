/*
 * Lists recommended apprentices and sends an invitation when one is tapped. onInitData asks
 * TaskApi for the list, and onApprenticesLoaded routes the result to showApprentices or
 * showLoadFailed on the UI thread; pull-to-refresh repeats the same load. A tap goes out through
 * TaskRequest.setRookie. Its outcome returns as message 40140046, registered in onPreInitView,
 * which handleMessage turns into a chat screen on success or a toast, and sometimes a reload,
 * otherwise.
 */
package task;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskRequest;
import api.request.ApiResult2;
import api.request.TaskApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;
import common.util.VersionManager;

import invitation.listener.InvitationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import message.ChatUI;

import task.adapter.ApprenticeAdapter;
import task.data.PopState;

public class ApprenticeUI extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ApprenticeAdapter.ApprenticeClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private ApprenticeAdapter apprenticeAdapter;
    /**
     * Refilled in place by showApprentices rather than replaced, so the reference handed to
     * ApprenticeAdapter in onInitView stays the one being updated.
     */
    private List<PopState> apprentices = new ArrayList();

    @Override
    protected boolean handleMessage(Message msg) {
        // Only 40140046 is handled, and false is returned for every message.
        switch (msg.what) {
            case 40140046:
                // arg1 0 with a non-null obj means success: the Integer in obj is the invited
                // user's id, the matching entries are marked, ChatUI is opened through
                // startWithCalling and the screen closes. Any exception, such as a non-Integer
                // obj, is swallowed, and a null obj does nothing.
                if (msg.arg1 == 0) {
                    if (msg.obj != null) {
                        try {
                            markInvited(((Integer) msg.obj).intValue());
                            ChatUI.startWithCalling(this, ((Integer) msg.obj).intValue(), false);
                            finish();
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else if (msg.arg1 == 1020034) {
                    // Code 1020034 only shows its toast, while 1020050 and any other failure code
                    // also reload the list.
                    AppUtils.showToast(getString(R.string.invitation_fail_already_done));
                    break;
                } else if (msg.arg1 == 1020050) {
                    AppUtils.showToast(getString(R.string.invitation_fail_have_apprentice));
                    onInitData();
                    break;
                } else {
                    AppUtils.showToast(getString(R.string.invitation_fail));
                    onInitData();
                    break;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskApi.logOldBeltNewTaskEntry();
        setContentView(R.layout.apprentice_layout);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        registerMessages(40140046);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(getString(R.string.task_apprentice));
        getHeader().getRightIcon().setImageResource(R.drawable.icon_coin_ui_help);
        this.recyclerView = (RecyclerView) findViewById(R.id.apprentice_recyclerview);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.apprentice_swiperereshlayout);
        this.emptyText = (TextView) findViewById(R.id.apprentice_text);
        this.apprenticeAdapter = new ApprenticeAdapter(this, this.apprentices);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.apprenticeAdapter);
        this.apprenticeAdapter.setListener(this);
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // emptyText must already be bound by onInitView; it shows a loading label until a result
        // replaces it.
        this.emptyText.setText(getString(cn.velmeria.lmkit.R.string.ptr_loading));
        TaskApi.getRecommendApprentices(result -> onApprenticesLoaded(result));
    }

    private void onApprenticesLoaded(ApiResult2 result) {
        // A failed call and a success with null data take the same failure path. Views are touched
        // only through Dispatcher.runOnUiThread.
        if (result.isSuccess()) {
            if (result.getData() != null) {
                Dispatcher.runOnUiThread(() -> showApprentices(result));
            } else {
                onLoadFailed();
            }
        } else {
            onLoadFailed();
        }
    }

    private void showApprentices(ApiResult2 result) {
        this.apprentices.clear();
        this.apprentices.addAll((Collection) result.getData());
        // Stops the spinner left running by a pull-to-refresh.
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        // A successful but empty result shows the same invitation_empty text as a failed load.
        if (this.apprentices.size() == 0) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.emptyText.setText(getString(R.string.invitation_empty));
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
        this.apprenticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onApprenticeClick(int guestId) {
        UserCard masterCard = UserCardManager.getMasterCard();
        // The request carries the guest's gender type, the current user's gender type and the
        // minimum version code; the reply comes back as message 40140046.
        TaskRequest.setRookie(guestId, UserCardManager.getCard(guestId).getGenderType(), masterCard.getGenderType(), VersionManager.getMinVersionCode());
    }

    private void markInvited(int uid) {
        for (PopState p : this.apprentices) {
            // Compares getPopType() with the uid and sets shown on every match, so duplicate
            // entries are all marked.
            if (p.getPopType() == uid) {
                p.setShown(true);
            }
        }
    }

    private void showLoadFailed() {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        this.emptyText.setVisibility(View.VISIBLE);
        this.emptyText.setText(getString(R.string.invitation_empty));
    }

    private void onLoadFailed() {
        Dispatcher.runOnUiThread(() -> showLoadFailed());
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        InvitationConfig.showHelp(getContext());
    }

    @Override
    public void onRefresh() {
        onInitData();
    }
}
