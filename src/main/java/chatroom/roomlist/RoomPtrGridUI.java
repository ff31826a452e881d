/*
 * Grid variant of the room-list tab. It supplies a PtrWithListView and an OnlineRoomGridAdapter to
 * RoomListBaseUI, with the adapter built for the id from getLoaderId. newInstance stores that id
 * under "extra_loader_id" in the arguments bundle.
 */
package chatroom.roomlist;

import android.os.Bundle;

import chatroom.core.model.RoomInfo2;

import chatroom.roomlist.adapter.OnlineRoomGridAdapter;

import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseListAdapter;

public class RoomPtrGridUI extends RoomListBaseUI {

    @Override
    protected IPullToRefreshLayout createRefreshLayout() {
        return new PtrWithListView(getActivity());
    }

    @Override
    protected BaseListAdapter<RoomInfo2> createAdapter() {
        return new OnlineRoomGridAdapter(getContext(), getLoaderId());
    }

    public static RoomPtrGridUI newInstance(int loaderId) {
        Bundle args = new Bundle();
        args.putInt("extra_loader_id", loaderId);
        RoomPtrGridUI fragment = new RoomPtrGridUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onDeactivate() {

    }
}
