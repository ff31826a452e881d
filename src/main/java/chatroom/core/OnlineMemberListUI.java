/*
 * Fragment listing room members: waiting members from the music room manager, then members from
 * server pages. It auto-refreshes when its view is created, and again on becoming visible two
 * minutes after the last refresh. A refresh sends getMemberList(1, 0) and load more sends
 * getMemberList(1, 1). The requesting flag blocks another request until message 40120029 replies.
 * A reply with totalCount 0 is merged into the list; any other value shows a failure toast with
 * that number. Tapping a member sends it in message 40120342 and closes the activity.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.ChatRoomRequest;

import booter.BaseApplication;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;
import chatroom.core.model.MemberList;
import chatroom.core.model.RoomInfo2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.ui.BaseFragment;

import group.adapter.GroupMemberListAdapter;
import group.model.GroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnlineMemberListUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {
    /**
     * Captured once in onCreate; later room changes are not picked up.
     */
    private RoomInfo2 room;
    private PtrWithListView ptrListView;
    private GroupMemberListAdapter memberAdapter;
    private List<GroupMember> members;

    private long lastRefreshTime;
    /**
     * When this is 1, toMemberItems leaves out the current user's row.
     */
    private int roleFilter;
    /**
     * Stays true from sending a request until its 40120029 reply arrives, whatever the reply's
     * result.
     */
    private boolean requesting = false;
    private boolean isRoomOwner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        room = ChatRoomManager.getRoomInfo();
        // The owner flag is set only for a valid room. Without a room the adapter gets room id 0.
        if (room != null && room.isValid()) {
            isRoomOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        }
        members = new ArrayList<>();
        memberAdapter = new GroupMemberListAdapter(getActivity(), members, room != null ? room.getRoomId() : 0);
        // No manager ids are passed, and the owner label text comes from resources.
        memberAdapter.setManagerIds(null);
        memberAdapter.setOwnerLabel(getResources().getString(R.string.chat_room_member_list_owner));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        ptrListView = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);
        ptrListView.setEmptyText(R.string.chat_room_online_empty);
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().setAdapter(memberAdapter);
        ptrListView.bindEmptyViewToList();
        registerMessages(messageIds);
        // The list starts refreshing as soon as the view exists, so no separate first load is
        // needed.
        ptrListView.getPtrFrame().autoRefresh(true);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMember temp = (GroupMember) ptrListView.getListView().getAdapter().getItem(position);
        // The tapped member is passed on through message 40120342, then the activity closes.
        MessageProxy.sendMessage(40120342, temp);
        getActivity().finish();
    }

    private int[] messageIds = {
            40120029};

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (msg.what == 40120029) {
            MemberList result = (MemberList) msg.obj;
            // A totalCount of 0 is the success case; nonzero values go only to the refresh
            // completion below.
            if (result.totalCount == 0) {
                onAudienceResult(result);
            }
            requesting = false;
            // Completion runs for success and failure alike, with hasMore taken from the reply.
            ptrListView.onRefreshComplete(memberAdapter.isEmpty(), result.hasMore);
        }
        return false;
    }

    @Override
    public void onVisible() {
        if (System.currentTimeMillis() - lastRefreshTime > 120000) {
            lastRefreshTime = System.currentTimeMillis();
            ptrListView.autoRefresh();
        }
    }

    private void requestOnlineMembers() {
        if (!requesting) {
            ChatRoomRequest.getMemberList(1, 0);
            requesting = true;
        }
    }

    private void requestNextPage() {
        if (!requesting) {
            ChatRoomRequest.getMemberList(1, 1);
            requesting = true;
        }
    }

    /**
     * Page 0 replaces the list and puts the sorted waiting members before the server's members;
     * later pages only append.
     */
    private void onAudienceResult(MemberList members) {
        ChatRoomManager.logRoom("onGetAudiences, result:" + members.totalCount + ", size:" + members.members.size());
        List<GroupMember> pendingSubmit = new ArrayList<>();
        if (members.totalCount == 0) {
            if (members.pageIndex == 0) {
                this.members.clear();
                List<MemberInfo> waitings = ChatRoomManagers.getMusicRoomManager().getWaitingMembers();
                // Collections.sort reorders the list returned by the manager in place.
                Collections.sort(waitings, OnlineMemberListUI::compareMembers);
                this.members.addAll(toMemberItems(waitings));
            }
            this.members.addAll(toMemberItems(members.members));
            memberAdapter.notifyDataSetChanged();
            pendingSubmit.clear();
        } else
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + members.totalCount + ")");
    }

    /**
     * The owner member is matched by reference and sorts first; the others sort by ascending seat.
     * Seats 3 and 1 give 3 - 1 = 2, so seat 1 comes first.
     */
    private static int compareMembers(MemberInfo lhs, MemberInfo rhs) {
        if (lhs == ChatRoomManager.getOwnerMember()) {
            return -1;
        } else if (rhs == ChatRoomManager.getOwnerMember()) {
            return 1;
        }
        return lhs.getUserSeat() - rhs.getUserSeat();
    }

    /**
     * A null or empty input gives an empty list. The join date, as text, is stored in each item's
     * avatar field.
     */
    private List<GroupMember> toMemberItems(List<MemberInfo> members) {
        List<GroupMember> items = new ArrayList<>();
        if (members == null || members.isEmpty())
            return items;
        for (MemberInfo member : members) {
            GroupMember item = new GroupMember(member.getUserId());
            item.setAvatar(String.valueOf(member.getJoinDate()));
            if (roleFilter == 1 && member.getUserId() == MasterManager.getMasterId())
                continue;
            items.add(item);
        }
        return items;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // With no network, no request is sent and the refresh is finished on a posted call
        // instead.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(this::finishRefresh);
        } else {
            requestOnlineMembers();
        }
    }

    private void finishRefresh() {
        ptrListView.onRefreshComplete(memberAdapter.isEmpty());
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        requestNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's ref watcher.
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }
}
