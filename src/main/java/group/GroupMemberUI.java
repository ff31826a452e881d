/*
 * Hosts one group's member list in a tab container and reacts to group events. start() puts the
 * group id and an entry type into the Intent. onPreInitView reads them back and builds a single
 * tab for GroupMemberListUI that carries both values. onInitView chooses the header layout from
 * the entry type, selects the initial tab and registers two bus messages. The right header button
 * opens a bottom menu: its filter choices are broadcast as message 40130055 with a code, and its
 * invite choice opens GroupInviteUI.
 */
package group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.FragmentTabManager;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import couple.widget.BottomDialogItem;
import couple.widget.BottomNormalDialog;

import group.chat.GroupInfoManager;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberUI extends BaseActivity {

    private FragmentTabManager tabManager;
    private List<FragmentTabManager.FragmentTab> tabs;
    /**
     * Registered in onInitView; handleMessage has a case for each id.
     */
    private int[] watchedMessages = new int[]{
            40130007,
            40130031,
    };
    private int initTab;
    private int groupId;
    private int fromType;

    @SuppressWarnings("unused")
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130007:
                // Closes only when arg1 matches this screen's group and arg2 matches the master
                // id; events for other groups or users are ignored.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    showToast(getResources().getString(R.string.group_member_be_kick_out_tip));
                    finish();
                }
                break;

            case 40130031:
                int id = msg.arg1;
                // A group id equal to the master id marks the master's own group, the same test
                // that gates invitations below, so this event closes the screen except on that
                // group.
                if (id == groupId && MasterManager.getMasterId() != groupId)
                    finish();
                break;
        }
        return false;
    }

    /**
     * Uses entry type 0, which gives the full header with the right menu icon.
     */
    public static void start(Activity context, int groupId) {
        start(context, groupId, 0);
    }

    public static void start(Activity context, int groupId, int fromType) {
        Intent intent = new Intent(context, GroupMemberUI.class);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("from_type", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_group_member);
    }

    @Override
    protected void onPreInitView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // start() never sets init_switch_tab, so screens opened through it begin on tab 0; all
            // three fields stay 0 when the Intent has no extras.
            initTab = getIntent().getExtras().getInt("init_switch_tab", 0);
            groupId = getIntent().getExtras().getInt("extra_group_id");
            fromType = getIntent().getExtras().getInt("from_type");
        }
        Bundle name;
        tabs = new ArrayList<>();

        name = new Bundle();
        name.putInt("extra_group_id", groupId);
        name.putInt("from_type", fromType);
        // The fragment gets its own copy of the group id and entry type through this Bundle
        // instead of reading the activity's Intent.
        tabs.add(new FragmentTabManager.FragmentTab(GroupMemberListUI.class, name));

        tabManager = new FragmentTabManager(this, getSupportFragmentManager(), tabs, R.id.ui_member_content);
    }

    @Override
    protected void onInitView() {
        // Entry type 1 drops the right header slot, so there is no menu button, and titles the
        // list with alt_list_title; any other value keeps the menu.
        if (fromType == 1) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
            getHeader().getTitleView().setText(R.string.alt_list_title);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
            getHeader().getTitleView().setText(R.string.chat_room_member_list);
        }
        getHeader().getRightIconView().setImageResource(R.drawable.dynamic_details);
        getHeader().setSelectedTab(initTab);
        tabManager.setCurrent(initTab);
        registerMessages(watchedMessages);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        BottomNormalDialog dialog = new BottomNormalDialog();
        List<BottomDialogItem> items = new ArrayList<>();
        items.add(new BottomDialogItem(R.string.group_member_filter_time));
        items.add(new BottomDialogItem(R.string.group_member_filter_time_order));
        items.add(new BottomDialogItem(R.string.group_member_filter_man));
        items.add(new BottomDialogItem(R.string.group_member_filter_woman));

        // Invite is offered when the group is not pending, or when it is the master's own group
        // (group id equal to master id) even while pending.
        if (!GroupInfoManager.getGroupInfoOrDefault(groupId).isPending()
                || (GroupInfoManager.getGroupInfoOrDefault(groupId).isPending() && groupId == MasterManager.getMasterId())) {
            items.add(new BottomDialogItem(R.string.friends_invite));
        }
        items.add(new BottomDialogItem(R.string.common_cancel));
        dialog.setItems(items);
        // onFilterSelected relies on the item order built above to interpret positions.
        dialog.setItemClickListener(position -> onFilterSelected(dialog, position));
        dialog.showSafely(this, "BottomNormalDialog");
    }

    private void onFilterSelected(BottomNormalDialog dialog, int position) {
        switch (position) {
            case 0:
                // Positions 0 to 3 send codes 1, 2, 4, 3, so the third item sends 4 and the fourth
                // sends 3 rather than following list order.
                MessageProxy.sendMessage(40130055, 1);
                break;

            case 1:
                MessageProxy.sendMessage(40130055, 2);
                break;

            case 2:
                MessageProxy.sendMessage(40130055, 4);
                break;

            case 3:
                MessageProxy.sendMessage(40130055, 3);
                break;

            case 4:
                // Position 4 is the invite item only when it was added; otherwise the list is one
                // shorter and position 4 is Cancel, so the same test is repeated and the else
                // branch just dismisses.
                if (!GroupInfoManager.getGroupInfoOrDefault(groupId).isPending()
                        || (GroupInfoManager.getGroupInfoOrDefault(groupId).isPending() && groupId == MasterManager.getMasterId())) {
                    GroupInviteUI.start(getContext(), groupId);
                } else {
                    dialog.dismiss();
                }
                break;

            case 5:
                // Reached only when the invite item pushed Cancel to position 5.
                dialog.dismiss();
                break;
        }
    }
}
