/*
 * Lists invited users with their coin status from TaskManager and lets the user claim rewards or
 * invite more. onInitData copies TaskManager's task list into the adapter, or opens InviteTaskUI
 * and closes when that list is empty; otherwise it requests each user's card and registers for the
 * codes in messageCodes. handleMessage reloads the list on successful 40140026 and 40140027
 * messages, and scheduleRefresh batches card callbacks into one redraw.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.UserCardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import task.adapter.InviteUserAdapter;
import task.data.CoinStatus;
import task.manager.TaskManager;

public class InviteUserListUI extends BaseActivity implements OnRefreshListener {
    private PtrWithListView listView;
    private InviteUserAdapter adapter;
    private TextView totalCoinView;
    /**
     * User ids whose card was already requested; reset only in onInitData, so reloads never ask
     * twice for the same id.
     */
    private Set<Integer> requestedUids;
    private int[] messageCodes = {40140026, 40140027, 40060004, 40060008};
    /**
     * True while no redraw is pending; scheduleRefresh clears it and doRefresh sets it again.
     */
    private boolean refreshScheduled = true;

    public static void start(Context context) {
        context.startActivity(new Intent(context, InviteUserListUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // These codes only redraw the current rows without reloading data.
            case 40060004:
            case 40060008:
                this.adapter.notifyDataSetChanged();
                break;
            case 40140026:
                // arg1 0 reloads the rows from TaskManager; either way the refresh spinner stops,
                // and it is told whether the adapter is empty and whether arg2 is 0.
                if (msg.arg1 == 0) {
                    reloadItems();
                }
                this.listView.onRefreshComplete(this.adapter.isEmpty(), msg.arg2 == 0);
                break;
            case 40140027:
                if (msg.arg1 == 0) {
                    reloadItems();
                    // On success, arg2 is the number formatted into the reward toast.
                    showToast(getString(R.string.task_growth_get_reward_success, new Object[]{Integer.valueOf(msg.arg2)}));
                    break;
                } else {
                    showToast(R.string.task_invite_task_get_reward_fail);
                    break;
                }
        }
        return false;
    }

    private void reloadItems() {
        updateTotalCoin();
        // The adapter's list is cleared and refilled in place, and cards are then requested only
        // for ids not seen before.
        List<CoinStatus> items = this.adapter.getItems();
        items.clear();
        items.addAll(TaskManager.getInstance().getTaskList());
        for (CoinStatus coinStatus : items) {
            int uid = coinStatus.getUserId();
            requestUserCard(uid);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invite_user_list);
    }

    @Override
    protected void onInitView() {
        setupHeader();
        this.listView = (PtrWithListView) findViewById(R.id.invite_list);
        this.totalCoinView = (TextView) findViewById(R.id.total_fetched_coin);
        this.listView.setOnRefreshListener(this);
        this.listView.setEmptyViewEnabled(false);
        this.listView.setLoadingViewEnabled(false);
        findViewById(R.id.task_continue_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteTaskUI.start(InviteUserListUI.this.getContext());
            }
        });
    }

    @Override
    protected void onInitData() {
        this.requestedUids = new HashSet();
        List<CoinStatus> items = new ArrayList<>();
        items.addAll(TaskManager.getInstance().getTaskList());
        this.adapter = new InviteUserAdapter(this, items);
        this.listView.getListView().setAdapter(this.adapter);
        // With nothing to show, the screen hands over to InviteTaskUI and returns before
        // registering messages, so no message handling runs for it.
        if (items.isEmpty()) {
            InviteTaskUI.start(this);
            finish();
            return;
        }
        // Passes 0, as onPullToRefresh does; onLoadMore passes the last row's user id instead.
        TaskManager.getInstance().setTaskType(0);
        for (CoinStatus coinStatus : items) {
            int uid = coinStatus.getUserId();
            requestUserCard(uid);
        }
        registerMessages(this.messageCodes);
        updateTotalCoin();
    }

    void updateTotalCoin() {
        SpannableString valueText = new SpannableString(String.valueOf(TaskManager.getInstance().getCompletedCount()));
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The colour covers the whole number, so "12"
        // spans 0 to 2, and the number is placed between the label and the coin unit.
        valueText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), 0, valueText.length(), 33);
        this.totalCoinView.setText(TextUtils.concat(getString(R.string.task_invite_total_fetched_coin), valueText, getString(R.string.common_coin)));
    }

    private void requestUserCard(int uid) {
        // Duplicate ids are skipped, so rows for users 7, 7 and 9 send two requests; a timeout is
        // ignored and never frees the id for another try.
        if (!this.requestedUids.contains(Integer.valueOf(uid))) {
            this.requestedUids.add(Integer.valueOf(uid));
            UserCardManager.requestCardWithOptions(uid, new Callback<UserCard>() {
                @Override
                public void onCallback(int uid2, int code, UserCard data) {
                    InviteUserListUI.this.scheduleRefresh();
                }

                @Override
                public void onTimeout(int uid2) {
                }
            }, true, false);
        }
    }

    // Coalesces card callbacks into a single list refresh after 500 ms.
    private synchronized void scheduleRefresh() {
        // The first callback posts one redraw 500 ms later; callbacks that arrive before it runs
        // find the flag false and add nothing. Both methods are synchronized on the activity, so
        // the check and the flip of the flag happen together.
        if (this.refreshScheduled) {
            this.refreshScheduled = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InviteUserListUI.this.doRefresh();
                }
            }, 500L);
        }
    }

    private synchronized void doRefresh() {
        AppLogger.d(" refreshList  ");
        this.adapter.notifyDataSetChanged();
        this.refreshScheduled = true;
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.task_invite_friend_grow);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        TaskManager.getInstance().setTaskType(0);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Assumes at least one row; the last row's user id is what gets passed on.
        int uid = ((CoinStatus) this.adapter.getLastItem()).getUserId();
        TaskManager.getInstance().setTaskType(uid);
    }
}
