/*
 * Lists the current user's followers from FriendManager's fans category, using the same pattern as
 * the focus list. loadMore syncs and refresh resets the category, and bindAdapter copies the
 * category's friends into the adapter after view creation, on being shown again, and on either
 * registered message.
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
 * 我的粉丝
 */
public class MyFollowersFragment extends FavoriteBaseFragment {

    /**
     * Registered in onViewCreated; both ids are handled in onHandleMessage.
     */
    private int[] messageIds = new int[]{
            40030038,
            40030053
    };

    @Override
    protected void loadMore() {
        FriendManager.getFansCategory().sync();
     }

    @Override
    protected void refresh() {
        FriendManager.getFansCategory().reset();
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new FollowerListAdapter(getContext(), new ArrayList<>(), 1);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_followers_list_empty_tips);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40030038: {
                bindAdapter();

                // A non-zero arg2 means more pages exist; listWrapper gets the inverse as its
                // no-more flag.
                boolean hasMore = msg.arg2 != 0;

                // An empty list while the network is reported unavailable ends the refresh in the
                // error state instead of showing an empty list.
                if (showNetworkUnavailableIfNeed() && adapter.isEmpty()) {
                    listWrapper.onRefreshCompleteError(true, !hasMore);
                } else {
                    listWrapper.onRefreshComplete(adapter.isEmpty(), !hasMore);
                }
            }
            break;

            case 40030053:
                bindAdapter();
                break;

        }
        // Returns false whether or not the message was handled.
        return false;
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
            bindAdapter();
        }
    }

    /**
     * Rebuilds the adapter from scratch each time, so repeated calls never duplicate rows; false
     * is always passed as the no-more flag here.
     */
    private void bindAdapter() {
        adapter.getItems().clear();
        adapter.getItems().addAll(FriendManager.getFansCategory().getFriends());
        adapter.notifyDataSetChanged();

        if (showNetworkUnavailableIfNeed() && adapter.isEmpty()) {
            listWrapper.onRefreshCompleteError(true, false);
        } else {
            listWrapper.onRefreshComplete(adapter.isEmpty(), false);
        }
    }
}
