/*
 * Lists one group's members, with the owner first, then the managers, then everyone else. onCreate
 * reads the group id and from_type arguments and prepares the adapter; onCreateView registers for
 * messages and sends the first member request to GroupMemberCache. The success reply reaches
 * onMembersLoaded and then refreshList, which rebuilds members and headerMembers from the cache on
 * every call, so both lists are derived state. A long press gives the owner manager and removal
 * actions and gives managers removal only; with from_type 1 a tap returns the member by message
 * and closes the activity.
 */
package group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.stats.StatsHelper;
import common.ui.BaseFragment;
import common.widget.WaitingDialog;

import friend.FriendHomeUI;

import group.adapter.GroupMemberListAdapter;
import group.chat.GroupInfoManager;
import group.chat.GroupMemberCache;
import group.model.GroupMember;
import group.model.GroupMemberList;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListUI extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnRefreshListener {

    /**
     * Static, so it is shared across instances; onCreate clears it, and a true value seen in
     * onCreateView triggers one refreshList and is then cleared.
     */
    public static boolean needsRefresh;
    private PtrWithListView listView;
    private GroupMemberListAdapter adapter;
    private int groupId;
    /**
     * True from onCreate until the first onCreateView, so later onCreateView calls on the same
     * instance do not request members again.
     */
    private boolean needsLoad;
    private int fromType;
    /**
     * Re-read from GroupInfoManager in onCreateView, onItemLongClick and refreshList, so it
     * reflects the group info as of the most recent of those calls.
     */
    private List<Integer> managerIds;
    /**
     * Sent with every member request; only message 40130055 changes it, and refreshList checks for
     * values 3 and 4 to decide whether the owner row shows.
     */
    private int roleFilter = 1;
    /**
     * Cleared and refilled by every refreshList call and then handed to the adapter, so outside
     * changes are lost on the next refresh.
     */
    public List<GroupMember> members = new ArrayList<>();
    /**
     * Holds new GroupMember copies of the managers that refreshList finds in the cache, in cache
     * order.
     */
    public List<GroupMember> headerMembers = new ArrayList<>();

    private int[] messageIds = {
            40130005,
            40130009,
            40130006,
            40130007,
            40130022,
            40130055, 40130063

    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40130063:
                refreshList();
                break;
            case 40130005:
                // Only a success reply (arg1 of 0) for this fragment's group dismisses the dialog
                // and is drawn.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == groupId) {
                        dismissWaitingDialog();
                        onMembersLoaded((GroupMemberList) msg.obj);
                    }
                }
                break;
            case 40130006:
                // Refreshes only when arg1 is this group and arg2 is the master user.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    refreshList();
                }
                break;
            case 40130007: {
                if (msg.arg1 == MasterManager.getMasterId()) {
                    refreshList();
                }
            }
            break;
            case 40130009: {
                if (msg.arg1 == 0) {
                    refreshList();
                    showToast(getString(R.string.chat_room_kick_out_member_success));
                } else {
                    showToast(getString(R.string.chat_room_kick_out_member_fail));
                }
                // The dialog is dismissed in both outcomes, closing the one shown when removal was
                // chosen in onItemLongClick.
                dismissWaitingDialog();
            }
            break;
            case 40130022:
                showWaitingDialog(R.string.common_diaglog_freshen);
                break;
            case 40130055:
                // arg1 becomes the new filter and the cache is asked again with true as the last
                // argument, as in the first load.
                roleFilter = msg.arg1;
                GroupMemberCache.requestMembers(groupId, roleFilter, true);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle; extra_group_id falls back to 0 if absent.
        groupId = getArguments().getInt("extra_group_id");
        fromType = getArguments().getInt("from_type", 0);
        // This local managerIds is separate from the field; it only seeds the adapter, and the
        // field is first set in onCreateView.
        List<Integer> managerIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
        adapter = new GroupMemberListAdapter(getActivity(), null, groupId);
        adapter.setManagerIds(managerIds);
        GroupMemberCache.ensureMemberList(groupId);
        needsRefresh = false;
        needsLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        managerIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
        listView = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(this);
        // Long press is wired only when the master user is the owner (master id equals group id)
        // or a manager; everyone else gets a null listener, so long presses do nothing.
        listView.getListView().setOnItemLongClickListener(groupId != MasterManager.getMasterId() && !managerIds.contains(MasterManager.getMasterId())
                ? null : this);
        listView.setOnRefreshListener(this);
        // Pull-to-refresh is off and onPullToRefresh is empty, so only the initial request,
        // onLoadMore and incoming messages update the list.
        listView.setPullToRefreshEnabled(false);
        registerMessages(messageIds);
        if (needsLoad) {
            needsLoad = false;
            requestMembers();
        }
        // Draws whatever is already cached; the list may still be hidden by requestMembers until a
        // reply or the timeout.
        if (needsRefresh) {
            refreshList();
            needsRefresh = false;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onFragmentPause(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout layout) {

    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        // More members are requested only when the network check passes and the cache already
        // holds at least one member, with false as the last argument instead of the true used for
        // the first load.
        if (!showNetworkUnavailableIfNeed() && GroupMemberCache.getMemberList(groupId) != null && GroupMemberCache.getMemberList(groupId).size() > 0) {
            GroupMemberCache.requestMembers(groupId, roleFilter, false);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
        final GroupMember member = (GroupMember) parent.getAdapter().getItem(position);

        if (member == null) return false;

        // Re-read so the menu below matches the current group info rather than the list from
        // onCreateView.
        managerIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();

        final String groupName = GroupInfoManager.getGroupInfoOrDefault(groupId).getName();

        // When offline, or when the pressed member is the owner (user id equals group id), no menu
        // appears but true is still returned, so the press is consumed.
        if (!NetworkHelper.isConnected(getActivity())) {
            // 网络不可用
        } else if (member.getUserId() == groupId) {
            // 不能操作群主
        } else {

            String[] items = null;

            // The owner gets a manager toggle plus removal, and the toggle text depends on whether
            // the member is already a manager; a manager can only remove members who are not
            // managers.
            if (MasterManager.getMasterId() == groupId) {
                items = managerIds.contains(member.getUserId())
                        ? new String[]{
                        getString(R.string.group_cancel_manager),
                        getString(R.string.chat_room_remove_member)
                } : new String[]{
                        getString(R.string.group_add_manager),
                        getString(R.string.chat_room_remove_member)
                };
            } else if (managerIds.contains(MasterManager.getMasterId())) {
                if (managerIds.contains(member.getUserId())) {
                    // 不能操作管理员
                    return false;
                } else {
                    items = new String[]{
                            getString(R.string.chat_room_remove_member)
                    };
                }
            } else {
                // 非管理员不能操作
                return false;
            }

            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
            builder.setTitle(R.string.common_please_select);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the items array. For the owner, 0 is the manager toggle and 1
                    // is removal; for a manager the single item 0 is removal and goes to the else
                    // branch.
                    switch (which) {
                        case 0: {
                            if (MasterManager.getMasterId() == groupId) {
                                // 群主
                                if (managerIds != null && managerIds.contains(member.getUserId())) {
                                    // 取消管理员
                                    GroupRequest.setGroupManager(member.getUserId(), 0);
                                } else {
                                    // 设置管理员
                                    GroupRequest.setGroupManager(member.getUserId(), 1);
                                }
                            } else {
                                // 移除群成员
                                showWaitingDialog(R.string.chat_room_canceling_member);
                                // groupName was read before the menu opened and is sent along with
                                // the removal request.
                                GroupRequest.kickOutGroupMember(groupId, member.getUserId(), groupName);
                            }
                            break;
                        }
                        case 1: {
                            // 移除群成员
                            showWaitingDialog(R.string.chat_room_canceling_member);
                            GroupRequest.kickOutGroupMember(groupId, member.getUserId(), groupName);
                            break;
                        }
                    }
                }
            });

            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMember member = (GroupMember) parent.getAdapter().getItem(position);

        if (member == null) return;


        // With fromType 1 a tap picks the member: it is sent with message 40120342 and the host
        // activity finishes, so no home page opens.
        if (fromType == 1) {
            MessageProxy.sendMessage(40120342, member);
            getActivity().finish();
            return;
        }

        // A tap on the master user's own row does nothing; other members open their home page,
        // tagged with the host activity's simple class name.
        if (member.getUserId() != MasterManager.getMasterId()) {
            // 查看成员主页
            FriendHomeUI.start(getActivity(), member.getUserId(),
                    0, 4,
                    getActivity().getClass().getSimpleName(), 421);
        }
    }

    /**
     * Rebuilds the order owner, managers, others. Example: cache [A, M1, O, B] with O's id equal
     * to groupId and managerIds [M1] gives headerMembers [copy of M1], fills master from O, leaves
     * members [A, B], and then yields [master, M1 copy, A, B]. A null cache list returns early
     * with members emptied but the adapter not updated.
     */
    private void refreshList() {
        members.clear();
        headerMembers.clear();

        final List<GroupMember> groupMembers = GroupMemberCache.getMemberList(groupId);

        if (groupMembers == null) return;

        // Built from the group id; its fields are filled only if the owner appears in the cache,
        // otherwise it keeps whatever the constructor sets and may still be shown.
        GroupMember master = new GroupMember(groupId);
        managerIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();


        members.addAll(groupMembers);
        List<GroupMember> excludedMembers = new ArrayList<>();
        for (GroupMember groupMember : members) {
            // Matched managers go into headerMembers as new copies while the originals go to
            // excludedMembers, which are removed after the loop so the iteration is not disturbed.
            for (int i = 0; i < managerIds.size(); i++) {
                if (groupMember.getUserId() == managerIds.get(i)) {
                    GroupMember member = new GroupMember(managerIds.get(i));
                    excludedMembers.add(groupMember);
                    member.setNickName(groupMember.getNickName());
                    member.setLevel(groupMember.getLevel());
                    member.setMessageCount(groupMember.getMessageCount());
                    member.setAvatar(groupMember.getAvatar());
                    headerMembers.add(member);
                }
            }
            if (groupMember.getUserId() == groupId) {
                excludedMembers.add(groupMember);
                master.setNickName(groupMember.getNickName());
                master.setLevel(groupMember.getLevel());
                master.setMessageCount(groupMember.getMessageCount());
                master.setAvatar(groupMember.getAvatar());
            }


            // With fromType 1 the master user's own entry is also dropped; the contains check
            // avoids adding it twice when the master user is also a manager or the owner.
            if (fromType == 1) {
                if (groupMember.getUserId() == MasterManager.getMasterId()) {
                    if (!excludedMembers.contains(groupMember)) {
                        excludedMembers.add(groupMember);
                    }
                }
            }
        }
        members.removeAll(excludedMembers);
        // Filter 4 shows the owner row only when its message count is 2 and filter 3 only when it
        // is 1, while any other filter always shows it; when the owner is left out, the managers
        // are left out too, since addHeaderMembers adds both.
        if (roleFilter == 4) {
            if (master.getMessageCount() == 2)
                addHeaderMembers(master);
        } else if (roleFilter == 3) {
            if (master.getMessageCount() == 1)
                addHeaderMembers(master);
        } else
            addHeaderMembers(master);

        adapter.setManagerIds(managerIds);
        adapter.setItems(members);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 from the last manager backwards, then the owner. Example: headerMembers
     * [M1, M2] plus members [A] become [M2, A], then [M1, M2, A], then [owner, M1, M2, A].
     */
    private void addHeaderMembers(GroupMember master) {
        for (int i = headerMembers.size() - 1; i >= 0; i--) {
            members.add(0, headerMembers.get(i));
        }
        members.add(0, master);
    }

    private void requestMembers() {
        // When offline nothing is requested and no loading dialog appears.
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            // The list is hidden while loading; onMembersLoaded or the 15000 ms timeout listener
            // makes it visible again.
            listView.setVisibility(View.GONE);
            showWaitingDialog(R.string.common_data_loading, 15000, new WaitingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    listView.setVisibility(View.VISIBLE);
                }
            });

            GroupMemberCache.requestMembers(groupId, roleFilter, true);
        }
    }

    private void onMembersLoaded(GroupMemberList e) {
        listView.setVisibility(View.VISIBLE);
        // A nonzero total is appended to the download-failed toast; only zero leads to
        // refreshList.
        if (e.total != 0) {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + e.total + ")");
        } else {
            refreshList();
        }

        // Runs in both branches and dereferences getMemberList without a null check, so the cache
        // must hold a list for this group by now; hasMore tells the list whether further loading
        // is allowed.
        listView.onRefreshComplete(GroupMemberCache.getMemberList(groupId).isEmpty(), e.hasMore);
    }

}
