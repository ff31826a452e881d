/*
 * List variant of the room-list tab. It gives RoomListBaseUI a PtrWithListView built on the
 * context and an OnlineListRoomAdapter for the id from getLoaderId. newInstance stores the id
 * under "extra_loader_id", the same key RoomListUI reads.
 */
package chatroom.roomlist;

import android.os.Bundle;

import chatroom.core.model.RoomInfo2;
import chatroom.roomlist.adapter.OnlineListRoomAdapter;

import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseListAdapter;

public class RoomPtrListUI extends RoomListBaseUI {

    @Override
    protected IPullToRefreshLayout createRefreshLayout() {
        return new PtrWithListView(getContext());
    }

    @Override
    protected BaseListAdapter<RoomInfo2> createAdapter() {
        return new OnlineListRoomAdapter(getContext(), getLoaderId());
    }

    public static RoomPtrListUI newInstance(int loaderId) {
        Bundle args = new Bundle();
        args.putInt("extra_loader_id", loaderId);
        RoomPtrListUI fragment = new RoomPtrListUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onDeactivate() {

    }
}
