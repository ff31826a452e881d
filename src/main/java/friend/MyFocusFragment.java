/*
 * Lists the users the current user follows, taken from FriendManager's focus category. loadMore
 * syncs the category and refresh resets it; the fragment never edits the list itself but rebuilds
 * the adapter from the category in bindAdapter whenever a registered message reports a change, the
 * view is created, or the fragment is shown again.
 */
package friend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import friend.adapter.FollowerListAdapter;
import friend.manager.FriendManager;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyFocusFragment extends FavoriteBaseFragment {

    /**
     * Registered in onViewCreated; onHandleMessage handles all three.
     */
    private int[] messageIds = new int[]{
            40030037,
            40030035,
            40030036,
    };

    @Override
    protected void loadMore() {
        FriendManager.getFocusCategory().sync();
    }

    @Override
    protected void refresh() {
        FriendManager.getFocusCategory().reset();
    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Shares FollowerListAdapter with the followers list, which passes 1 where this list
        // passes 0.
        return new FollowerListAdapter(getActivity(), new ArrayList<>(), 0);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_focus_list_empty_tips);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerMessages(messageIds);
        bindAdapter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Rebinding on show picks up category changes that arrived while the fragment was
            // hidden.
            bindAdapter();
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40030037:
                // arg1 carries the user id and arg2 the new relationship; rows are redrawn in
                // place without rebinding.
                int userId = msg.arg1;
                int relationship = msg.arg2;

                FriendManager.setFollowState(userId, relationship);
                adapter.notifyDataSetChanged();
                break;

            case 40030036: {
                bindAdapter();

                // A non-zero arg2 means more pages exist, passed to listWrapper inverted as the
                // no-more flag.
                boolean hasMore = msg.arg2 != 0;

                if (showNetworkUnavailableIfNeed() && adapter.isEmpty()) {
                    listWrapper.onRefreshCompleteError(true, !hasMore);
                } else {
                    listWrapper.onRefreshComplete(adapter.isEmpty(), !hasMore);
                }
            }
            break;
            case 40030035:
                bindAdapter();
                break;
        }
        // Returns false for every message, handled or not.
        return false;
    }

    /**
     * Replaces all items with the category's current friends; an empty list while the network is
     * reported unavailable ends the refresh in the error state, otherwise it ends normally with
     * false as the no-more flag.
     */
    private void bindAdapter() {
        adapter.getItems().clear();
        adapter.getItems().addAll(FriendManager.getFocusCategory().getFriends());
        adapter.notifyDataSetChanged();

        if (showNetworkUnavailableIfNeed() && adapter.isEmpty()) {
            listWrapper.onRefreshCompleteError(true, false);
        } else {
            listWrapper.onRefreshComplete(adapter.isEmpty(), false);
        }
    }
}
