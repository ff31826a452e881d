/*
 * Shows recommended users in a three-column grid, with a subscribe button and a refresh control.
 * Refresh asks MomentApi for the list, and the reply is handled on the UI thread. When the reply
 * succeeds and is non-empty, setUsers passes it to the adapter and copies it into recommendUsers.
 * The adapter's check-changed callback then replaces recommendUsers with just the checked users
 * and enables the button only while any are checked. The button sends whatever recommendUsers
 * holds at that moment.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import moment.adapter.RecommentSubscribeAdapter;
import moment.model.IdKey;

/**
 * 推荐：无订阅时的推荐用户列表
 */
public class RecommendSubscribeLayout extends LinearLayout {

    /**
     * Shared by setUsers and onUsersLoaded: it holds all loaded users until the adapter reports a
     * selection, then only the checked ones. It is cleared and refilled in place, never replaced.
     */
    private final List<IdKey> recommendUsers = new ArrayList<>();

    private RecommentSubscribeAdapter adapter;

    private View emptyButton;

    public RecommendSubscribeLayout(Context context) {
        this(context, null);
    }

    public RecommendSubscribeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendSubscribeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_subscribe, this);
        RecyclerView subEmptyRecommendUserGV = (RecyclerView) findViewById(R.id.moment_subscribe_empty_recommend_user);
        TextView subRecommendRefresh = (TextView) findViewById(R.id.moment_subscribe_recommend_refresh);
        emptyButton = findViewById(R.id.moment_subscribe_empty_btn);
        emptyButton.setOnClickListener(this::onEmptyButtonClick);
        subRecommendRefresh.setOnClickListener(this::onRefreshClick);
        // Starts disabled until users arrive or are checked.
        emptyButton.setEnabled(false);

        subEmptyRecommendUserGV.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new RecommentSubscribeAdapter(context);
        adapter.setOnCheckChangedListener(this::onUsersLoaded);
        subEmptyRecommendUserGV.setAdapter(adapter);
        // 18 dp is split into 9 dp on each side of every cell, so neighbouring cells end up 18 dp
        // apart.
        subEmptyRecommendUserGV.addItemDecoration(new SpacingDecoration(ViewHelper.dp2px(getContext(), 18)));
    }

    @SuppressWarnings("UnusedParameters")
    private void onEmptyButtonClick(View view) {
        // Nothing is sent while the list is empty.
        if (recommendUsers.size() > 0) {
            MomentApi.setSubscribeUserThread(recommendUsers, 6);
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void onRefreshClick(View view) {
        getSubUserList();
    }

    /**
     * The adapter calls this with the checked users; a null or empty selection disables the
     * button.
     */
    private void onUsersLoaded(List selectedList) {
        recommendUsers.clear();
        if (selectedList != null && selectedList.size() > 0) {
            recommendUsers.addAll(selectedList);
            emptyButton.setEnabled(true);
        } else {
            emptyButton.setEnabled(false);
        }
    }

    /**
     * Enables the button only for a non-empty list and never disables it here. The list is copied
     * into recommendUsers, so the button sends all of them until a check change narrows the
     * selection.
     */
    public void setUsers(List<IdKey> users) {
        if (emptyButton != null && users != null && users.size() > 0) {
            emptyButton.setEnabled(true);
        }
        recommendUsers.clear();
        recommendUsers.addAll(users);
        adapter.setSubscribes(users);
    }

    private static class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = 0;
            // 上下间距 第一行间距为0，其余为正常间距
            if (parent.getChildAdapterPosition(view) <= 2) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }

    }

    public void getSubUserList() {
        MomentApi.getSubscribeUserList(this::onSubUserResponse);
    }

    private void onSubUserResponse(ApiResult2 result) {
        // The view is changed only inside applySubUserResponse, which Dispatcher runs on the UI
        // thread, whatever thread delivers the reply.
        Dispatcher.runOnUiThread(() -> applySubUserResponse(result));
    }

    private void applySubUserResponse(ApiResult2 result) {
        // A failed or empty reply keeps the current users.
        if (result.isSuccess()) {
            List re = (List) result.getData();
            if(re!=null&&re.size()>0){
                setUsers((List) result.getData());
            }
        }
    }
}
