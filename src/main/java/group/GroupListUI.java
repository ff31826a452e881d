/*
 * Shows the master user's groups in a list, with the group that user owns pulled out into a header
 * row above the list. On view init it fills the list from GroupManager's pending groups, and
 * onInitData then asks the server for a fresh list. The reply arrives as a message in
 * handleMessage, which passes the list to showGroups. Other registered messages either re-query
 * the list when the device is online or redraw the owned-group header. The header's right button
 * offers create or find, a tap opens a group chat, and a long press offers to quit a group.
 */
package group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.access.FeatureGate;
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.PopUpMenuDialog;

import group.adapter.GroupRoomListAdapter;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;

import search.SearchUI;

import java.util.ArrayList;
import java.util.List;

public class GroupListUI extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView memberListView;
    private GroupRoomListAdapter adapter;
    private View myGroupLayout;
    private TextView chatButton;
    private View emptyView;

    /**
     * Message codes registered in onCreate; handleMessage switches on the same codes, so a code
     * added here needs a matching case there to have any effect.
     */
    private int[] messageIds = {
            40130023,
            40130024,
            40130008,
            40130001,
            40130048,
            40130018
    };

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d("test_group_list handleMessage msg.toString=" + msg.toString());
        switch (msg.what) {

            // Any of these four codes sends a fresh group-list query, but only while the device is
            // connected; when offline the current list stays as it is.
            case 40130001:
            case 40130008:
            case 40130023:
            case 40130024: {
                if (NetworkHelper.isConnected(getContext())) {
                    GroupRequest.queryUserGroupList(MasterManager.getMasterId());
                }
            }
            break;
            case 40130018: {
                // Messages whose arg2 is not the master id are ignored; arg1 of 0 redraws the
                // owned-group header and any other value hides it.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        updateHeader();
                    } else {
                        myGroupLayout.setVisibility(View.GONE);
                    }

                }
            }
            break;
            case 40130048: {
                // The dialog is dismissed before the id check, so even a reply for another user
                // closes the loading dialog that onInitData may have shown.
                dismissWaitingDialog();
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        // obj is copied into a new list because showGroups removes the owned group
                        // from the list it receives, and the removal should touch only this copy.
                        List<GroupInfo> groupInfos = new ArrayList<>((List<GroupInfo>) msg.obj);
                        showGroups(groupInfos);
                    } else {
                        showToast(R.string.common_toast_dowload_failed);
                        // On failure an empty list is shown, which turns on the empty view and
                        // hides both the list and the chat button.
                        showGroups(new ArrayList<GroupInfo>());
                    }
                }
            }
            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_chat_room_group_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);

        getHeader().getTitleView().setText(R.string.group_member_title);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_group_add_bg);

        memberListView = (ListView) findViewById(R.id.room_member_list);
        // The header is added before setupAdapter sets the adapter, which keeps it in the list's
        // header position.
        memberListView.addHeaderView(getLayoutInflater().inflate(R.layout.header_group_list, null));

        myGroupLayout = findViewById(R.id.header_my_qun_layout);
        chatButton = (TextView) findViewById(R.id.group_header_member_chat);
        emptyView = $(R.id.group_list_empty_view);

        // Cached groups appear at once, before the query sent in onInitData is answered.
        loadGroups();
    }

    @Override
    protected void onInitData() {
        // The loading dialog appears only when nothing is cached to show; a query is sent in both
        // cases and its reply lands in handleMessage.
        if (GroupManager.getPendingGroups().isEmpty()) {
            showWaitingDialog(R.string.common_loading_data);
        }
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
    }

    private void loadGroups() {

        emptyView.setVisibility(View.GONE);
        setupAdapter();
        // The pending groups are copied because showGroups strips the owned group from its
        // argument.
        List<GroupInfo> list = new ArrayList<>(GroupManager.getPendingGroups());

        // With nothing cached the empty view stays hidden until the server reply arrives.
        if (list.size() > 0) {
            showGroups(list);
        }
    }

    private void updateHeader() {
        final GroupInfo info = GroupInfoManager.getMasterGroupInfo();

        // Dirty info is not drawn; a getGroupInfo request is sent and the header keeps its current
        // state until a later call finds the info clean.
        if (info.isDirty()) {
            GroupRequest.getGroupInfo(info.getGroupId());
            return;
        }
        if (!info.isCreate()) {
            myGroupLayout.setVisibility(View.GONE);
        } else {
            myGroupLayout.setVisibility(View.VISIBLE);
            // The adapter's row binder fills the header view, so the owned group is drawn like the
            // rows below it; the click listener is set again on every call and replaces the
            // previous one.
            adapter.getView(info, 0, myGroupLayout.findViewById(R.id.header_my_qun_info), null);
            myGroupLayout.findViewById(R.id.header_my_qun_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupChatUI.start(getContext(), info.getGroupId());
                }
            });
        }
    }

    private void setupAdapter() {
        adapter = new GroupRoomListAdapter(this, getHandler(), true, true);
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(this);
        memberListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and may send a getGroupInfo request when the info is dirty; the
        // null check covers a resume before setupAdapter has created the adapter.
        updateHeader();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showGroups(List<GroupInfo> groups) {
        // Visibility is decided before the owned group is removed. Example: groups = [own group]
        // has size 1, so the list view shows; after the removal the list is empty, so the chat
        // button is hidden below.
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
        }
        List<GroupInfo> myInfo = new ArrayList<>();
        // A group whose id equals the master id is the one the master user owns. Matches are
        // collected and removed after the loop, since removing during the for-each loop would
        // throw ConcurrentModificationException.
        for (GroupInfo info : groups) {
            if (info.getGroupId() == MasterManager.getMasterId()) {
                myInfo.add(info);
            }
        }
        groups.removeAll(myInfo);

        updateHeader();

        // The adapter is given this list itself, with the owned group already removed.
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();

        if (groups.size() == 0) {
            chatButton.setVisibility(View.GONE);
        } else {
            chatButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        final GroupInfo info = GroupInfoManager.getMasterGroupInfo();
        // The create/find menu appears only when the master's group info is clean and shows no
        // owned group; in every other case the button goes straight to search.
        if (!info.isDirty() && !info.isCreate()) {
            PopUpMenuDialog dialog = new PopUpMenuDialog(this);
            dialog.setItems(new String[]{getString(R.string.group_create_group), getString(R.string.group_find_group)});
            dialog.setOnItemSelectedListener(new PopUpMenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String item) {
                    // Items are matched by their displayed text, so the comparison uses the same
                    // resource strings that were set on the dialog.
                    if (item.equals(getString(R.string.group_create_group))) {
                        // When FeatureGate denies creation, the prompt instead shows the remaining
                        // rookie hours from UserCardManager, formatted into the resource string.
                        if (FeatureGate.getInstance().canEnterPublicRoom()) {
                            GroupCreateUI.start(getContext());
                        } else {
                            DialogUtil.showPromptDialog(getContext(),
                                    getString(R.string.common_prompt),
                                    String.format(getString(R.string.group_rookie_cannot_create),
                                            "" + UserCardManager.getRemainingRookieHours(MasterManager.getMasterId())),
                                    getString(R.string.common_got_it));
                        }
                    } else if (item.equals(getString(R.string.group_find_group))) {
                        SearchUI.start(GroupListUI.this, 4);
                    }
                }
            });
            dialog.show();
        } else {
            SearchUI.start(this, 4);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // When offline the long press is still consumed by returning true, but no options appear.
        if (NetworkHelper.isConnected(this)) {
            // Positions include the list header, so the item is read from parent's adapter; at the
            // header position getItem gives null, and showGroupOptions ignores null.
            GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
            showGroupOptions(groupInfo);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        // The null check skips a tap on the header row.
        if (groupInfo != null) {
            GroupChatUI.start(getContext(), groupInfo.getGroupId());
        }
    }

    private void showGroupOptions(GroupInfo groupInfo) {
        if (groupInfo == null) return;
        // groupId is kept in a final local so the nested listeners can still read it after this
        // method returns.
        final int groupId = groupInfo.getGroupId();

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_please_select);
        builder.setItems(new String[]{getString(R.string.group_quit_group)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    // There is only one option, so which is 0 whenever an item is chosen; it opens
                    // a confirmation dialog.
                    case 0:
                        AlertDialogEx.Builder dialogBuilder = new AlertDialogEx.Builder(getContext());
                        dialogBuilder.setTitle(R.string.common_prompt);
                        dialogBuilder.setMessage(R.string.chat_room_quit_group_tip);
                        dialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming only calls GroupManager.clearGroupCache; the list
                                // shown here changes only when a later message or query result
                                // arrives.
                                GroupManager.clearGroupCache(groupId);
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
                        Dialog dlg = dialogBuilder.create();
                        // The confirmation cannot be closed by back or by an outside touch, so the
                        // user must press OK or Cancel, while the option menu below can be
                        // dismissed either way.
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                        break;
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
