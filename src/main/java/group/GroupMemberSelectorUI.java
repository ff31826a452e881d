/*
 * Lets the master user pick members of the group whose id equals the master id and returns their
 * ids to the caller. start puts SelectorParams into the intent, onPreInitView reads them back,
 * onInitView builds the adapter, and onInitData sets the header and button text and then requests
 * members from GroupMemberCache. The reply message reaches onMembersLoaded and refreshMembers,
 * which drop the master user and hand the remaining members to the adapter. The adapter reports
 * selections through onGroupsReceived, and the apply button puts the chosen ids and the payload
 * into the result.
 */
package group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import chatroom.invite.selection.InviteSelection;

import group.adapter.GroupMemberSelectorAdapter;
import group.chat.GroupMemberCache;
import group.model.GroupMember;
import group.model.GroupMemberList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupMemberSelectorUI extends BaseActivity implements View.OnClickListener, OnRefreshListener, GroupListCallback {

    private PtrWithListView memberListView;
    private Button applyButton;
    // 暂存选择了的邀请
    private List<GroupMember> selectedMembers;
    private ViewGroup bottomLayout;
    private SelectorParams params;
    /**
     * Copied from params in onPreInitView; it is 0 until then and feeds both the button label and
     * getMaxCount.
     */
    private int maxCount;
    private GroupMemberSelectorAdapter adapter;

    private int[] messageIds = {
            40130005,
            40130007
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130005: {
                // The dialog is dismissed for any reply, but only a success for the master's own
                // group is drawn.
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    if (msg.arg2 == MasterManager.getMasterId()) {
                        onMembersLoaded((GroupMemberList) msg.obj);
                    }
                }
            }
            break;
            case 40130007: {
                if (msg.arg1 == MasterManager.getMasterId()) {
                    refreshMembers();
                }
            }
            break;
        }
        return false;
    }

    public static void start(Activity activity, SelectorParams params, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberSelectorUI.class);
        // onPreInitView reads the params back under the same key, so both sides must use key_data.
        intent.putExtra("key_data", params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_member_selector);
        selectedMembers = new ArrayList<>(0);
        GroupMemberCache.ensureMemberList(MasterManager.getMasterId());
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    protected void onInitView() {
        memberListView = (PtrWithListView) findViewById(R.id.list_group_member);
        memberListView.setOnRefreshListener(this);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom_button);
        applyButton = (Button) findViewById(R.id.apply_member_button);
        adapter = new GroupMemberSelectorAdapter(this, new ArrayList<GroupMember>(0));
        adapter.setShowInviteMark(params.checkable); // 设置展示隐士的邀请标记
        // The ids already held by InviteSelection are passed to the adapter as a new HashSet.
        adapter.setInvitedIds(new HashSet<>(InviteSelection.getAllIds()));
        memberListView.getListView().setAdapter(adapter);
        // The adapter handles item clicks itself, so selection state lives there and reaches this
        // activity only through onGroupsReceived.
        memberListView.getListView().setOnItemClickListener(adapter);
        memberListView.setPullToRefreshEnabled(false);
        adapter.setSelectionListener(this); // 用于接收好友选择回调之后进行更新ui等
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        // Must run before onInitView, which dereferences params; onInitData registers the same ids
        // again.
        registerMessages(messageIds);
        params = (SelectorParams) getIntent().getSerializableExtra("key_data");
        maxCount = params.maxCount;
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        registerMessages(messageIds);
        getHeader().getTitleView().setText(params.title);
        // Example: buttonText Invite with maxCount 5 gives Invite(0/5); with a maxCount of 1 or
        // less the count is left off.
        applyButton.setText(params.buttonText + (maxCount > 1 ? "(" + "0/" + maxCount + ")" : ""));
        requestMembers();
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
        loadMoreMembers();
    }

    private void requestMembers() {
        // Uses the master id as the group id and filter 1, with true as the last argument for the
        // first load.
        GroupMemberCache.requestMembers(MasterManager.getMasterId(), 1, true);
    }

    private void onMembersLoaded(GroupMemberList e) {
        if (e.total != 0) {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + e.total + ")");
        } else {
            refreshMembers();
        }
        // getMemberList is dereferenced without a null check, so the cache must already hold a
        // list for the master id.
        memberListView.onRefreshComplete(
                GroupMemberCache.getMemberList(MasterManager.getMasterId()).isEmpty(),
                e.hasMore
        );
    }

    private void loadMoreMembers() {
        // More members are requested only when the network check passes, the cache already holds
        // members and the device is connected, with false as the last argument.
        if (!showNetworkUnavailableIfNeed() && GroupMemberCache.getMemberList(MasterManager.getMasterId()) != null && GroupMemberCache.getMemberList(MasterManager.getMasterId()).size() > 0) {
            if (NetworkHelper.isConnected(AppUtils.getContext())) {
                GroupMemberCache.requestMembers(MasterManager.getMasterId(), 1, false);
            }
        }
    }

    private void refreshMembers() {
        final List<GroupMember> groupMembers = GroupMemberCache.getMemberList(MasterManager.getMasterId());

        if (groupMembers == null) return;

        // A list holding only the master user shows the no-member notice; that entry is then
        // removed below, so members ends up empty and the bottom bar is hidden.
        if (groupMembers.size() == 1 && groupMembers.get(0).getUserId() == MasterManager.getMasterId())
            findViewById(R.id.no_group_member).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.no_group_member).setVisibility(View.INVISIBLE);


        List<GroupMember> members = new ArrayList<>();
        members.addAll(groupMembers);
        // Created only when the master user's entry is found, so the removal below is skipped
        // otherwise.
        List<GroupMember> excludedMembers = null;
        for (GroupMember groupMember : members) {
            if (groupMember.getUserId() == MasterManager.getMasterId()) {
                if (excludedMembers == null) {
                    excludedMembers = new ArrayList<>();
                }
                excludedMembers.add(groupMember);
            }
        }
        if (excludedMembers != null) {
            members.removeAll(excludedMembers);
        }

        if (!members.isEmpty()) {
            for (GroupMember groupMember : members) {
                // Each member's vip flag is overwritten with the online state of the card that
                // UserCardManager returns for that user.
                if (UserCardManager.requestCard(groupMember.getUserId(), null).isOnline())
                    groupMember.setVip(true);
                else
                    groupMember.setVip(false);
            }
        }

        if (members.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // restoreSelection is given the new list before setItems replaces the adapter's items.
        adapter.restoreSelection(members);
        adapter.setItems(members);
        adapter.notifyDataSetChanged();
    }

    //确定添加成员
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_member_button) {
            // An empty selection only shows a toast, and the screen stays open.
            if (selectedMembers.size() == 0) {
                showToast(R.string.chat_room_member_no_choice);
                return;
            }
            // Ids are copied in selection order into an int array; the caller's payload goes back
            // alongside them in the result.
            int[] uids = new int[selectedMembers.size()];
            for (int i = 0; i < selectedMembers.size(); i++) {
                uids[i] = selectedMembers.get(i).getUserId();
            }
            Intent data = new Intent();
            data.putExtra("group_selector_groupid_list", uids);
            data.putExtra("friend_selector_payload", params.payload);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onGroupsReceived(List<GroupMember> groupMembers) {

        // The whole selection is replaced by the adapter's list on every callback rather than
        // added to.
        selectedMembers.clear();
        if (groupMembers != null) {
            for (GroupMember groupMember : groupMembers) {
                selectedMembers.add(groupMember);
            }
        }
        // The count is shown even when maxCount is 1, unlike the initial label. A null
        // groupMembers counts as an empty selection.
        String str = params.buttonText + "(" + selectedMembers.size() + "/" + maxCount + ")";
        applyButton.setText(str);
    }

    /**
     * Serializable so it can travel in the intent; payload must itself be Serializable and is
     * handed back in the result.
     */
    public static class SelectorParams implements Serializable {
        public String title;
        public String buttonText;
        public int maxCount;
        public boolean checkable;
        public Serializable payload;
    }

}
