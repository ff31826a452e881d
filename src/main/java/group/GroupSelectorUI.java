/*
 * Lets the user pick groups, either to return their ids to the calling activity or, in share mode,
 * to open a group chat with shared text or a path. start() passes titles, a maximum count, an
 * opaque payload and filter ids. The list first shows GroupManager's pending groups, then each
 * onResume asks the server for the user's group list and the 40130048 reply rebuilds it.
 * setGroupList removes the master's own group from the list, and updateHeaders shows it separately
 * as a header row. GroupSelectAdapter reports selection changes through onIdsReceived, which keeps
 * the button's counter current.
 */
package group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViewHelper;

import friend.manager.FriendManager2;

import group.adapter.GroupSelectAdapter;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupSelectorUI extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GroupIdCallback {
    private ListView listView;
    private GroupSelectAdapter adapter;
    // 顶部标题
    private String topTitle;
    // 底部按钮标题
    private String buttonTitle;
    private Button confirmButton;
    /**
     * Upper bound on selections, handed to the adapter and shown in the counter; share mode forces
     * it to 1.
     */
    private int maxCount;
    /**
     * Passed through unchanged and returned with the result.
     */
    private Serializable payload;
    private ArrayList<Integer> filterIds;
    private ViewGroup bottomLayout;

    private String shareText, sharePath;
    /**
     * True when the Intent carries a non-empty share text or path; it makes confirm open a chat
     * instead of returning a result.
     */
    private boolean isShare = false;
    private TextView myGroupTitle;
    private TextView memberGroupTitle;
    private View myGroupView;
    /**
     * The master's own group when it is shown as a header, else null; the header row toggles it
     * and onItemClick re-binds it.
     */
    private GroupInfo currentGroup;
    private int[] messageIds = new int[]{
            40130018,
            40130048
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130048:
                // A failed query (arg1 not 0) empties the list instead of keeping old entries; the
                // list is copied because setGroupList removes from the list it is given.
                if (msg.arg1 == 0) {
                    setGroupList(new ArrayList<>((List<GroupInfo>) msg.obj));
                } else {
                    setGroupList(new ArrayList<GroupInfo>());
                }
                break;

            case 40130018:
                // On success for the master id, runs setGroupList again over the adapter's current
                // items to rebuild the headers and bottom bar.
                if (msg.arg2 == MasterManager.getMasterId())
                    if (msg.arg1 == 0)
                        setGroupList(adapter.getItems());
                break;
        }
        return false;
    }

    /**
     * Argument bundle for start(): each field maps to one Intent extra, and count becomes
     * maxCount.
     */
    public static class SelectorParams {
        public String topTitle;
        public String buttonTitle;
        public int count;
        // 附加信息
        public Serializable payload;
        public ArrayList<Integer> filterIds;
    }

    public static void start(Activity context, SelectorParams params, int requestCode) {
        Intent intent = new Intent(context, GroupSelectorUI.class);
        intent.putExtra("friend_selector_top_title", params.topTitle);
        intent.putExtra("friend_selector_button_title", params.buttonTitle);
        intent.putExtra("friend_selector_count", params.count);
        intent.putExtra("friend_selector_payload", params.payload);
        intent.putExtra("friend_selector_filterids", params.filterIds);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMessages(messageIds);
        // Requests the list on every resume; the reply is handled as 40130048 in handleMessage.
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        listView = (ListView) findViewById(R.id.room_selector_list);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom_but);
        confirmButton = (Button) findViewById(R.id.group_button);
        adapter = new GroupSelectAdapter(this, getHandler());
        // Starts from a copy of the pending groups so the list has content before the server reply
        // replaces it.
        adapter.setItems(new ArrayList<>(GroupManager.getPendingGroups()));
        adapter.setMaxCount(maxCount);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registers this activity's onIdsReceived with the adapter so the button counter follows
        // the selection.
        adapter.setSelectListener(this);
        
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        topTitle = getIntent().getStringExtra("friend_selector_top_title");
        buttonTitle = getIntent().getStringExtra("friend_selector_button_title");
        // Defaults to one selection when the caller passed no count; a null filter list becomes
        // empty so later reads never see null.
        maxCount = getIntent().getIntExtra("friend_selector_count", 1);
        payload = getIntent().getSerializableExtra("friend_selector_payload");
        filterIds = getIntent().getIntegerArrayListExtra("friend_selector_filterids");
        if (null == filterIds) {
            filterIds = new ArrayList<>();
        }
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        isShare = !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_text")) ||
                !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_path"));
        // Share mode overrides the caller's titles and limits picking to one group, since confirm
        // uses only the first selected id.
        if (isShare) {
            topTitle = getString(R.string.group_share);
            buttonTitle = getString(R.string.common_ok);
            maxCount = 1;
            shareText = getIntent().getStringExtra("extra_share_text");
            sharePath = getIntent().getStringExtra("extra_share_path");
        }
        getHeader().getTitleView().setText(topTitle);
        // The counter appears only when more than one group may be picked: buttonTitle "Send" with
        // maxCount 3 starts as "Send(0/3)", and with maxCount 1 it is just "Send".
        confirmButton.setText(buttonTitle + (maxCount > 1 ? "(" + 0 + "/" + maxCount + ")" : ""));
    }

    public void setGroupList(List<GroupInfo> groups) {
        // Reset here so that when updateHeaders returns early on dirty master info, currentGroup
        // stays null.
        currentGroup = null;
        // The adapter is detached while headers change, because older ListView versions accept
        // addHeaderView only while no adapter is set; it is attached again at the end.
        listView.setAdapter(null);

        // Removing inside the for-each is allowed only because the loop breaks at once; continuing
        // the iteration can throw ConcurrentModificationException. Only the first entry with the
        // master id is removed.
        for (GroupInfo masterGroupInfo : groups) {
            if (masterGroupInfo.getGroupId() == MasterManager.getMasterId()) {
                groups.remove(masterGroupInfo);
                break;
            }
        }

        updateHeaders(groups);

        // With no member groups, the bottom bar stays only if the master's created group is shown
        // as a header; for example, no groups plus dirty or not-created master info hides the
        // button.
        if (groups.isEmpty()) {
            if (currentGroup != null && currentGroup.isCreate()) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        adapter.setItems(groups);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void updateHeaders(List<GroupInfo> groups) {
        // Old headers are removed before new ones are added so repeated calls never stack
        // duplicates.
        listView.removeHeaderView(myGroupTitle);
        listView.removeHeaderView(myGroupView);
        listView.removeHeaderView(memberGroupTitle);

        GroupInfo masterInfo = GroupInfoManager.getMasterGroupInfo();

        // Dirty master info triggers a fetch and skips every header this round, leaving
        // currentGroup null.
        if (masterInfo.isDirty()) {
            GroupRequest.getGroupInfo(masterInfo.getGroupId());
            return;
        }

        currentGroup = masterInfo;
        if (masterInfo.isCreate()) {
            myGroupTitle = createHeaderTitle();
            myGroupTitle.setText(R.string.group_my_group);
            listView.addHeaderView(myGroupTitle);

            // The master's group row is built by the adapter's bindView but added as a header, so
            // it is outside the adapter's items and needs its own click handler.
            myGroupView = adapter.bindView(masterInfo, 0, null, null);
            myGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupSelectAdapter.ViewHolder holder = (GroupSelectAdapter.ViewHolder) view.getTag();
                    if (holder != null)
                        adapter.toggleSelection(holder, currentGroup);
                }
            });
            listView.addHeaderView(myGroupView);

            // The member-groups title appears only when at least one other group remains after the
            // master's group was removed.
            if (groups.size() >= 1) {
                memberGroupTitle = createHeaderTitle();
                memberGroupTitle.setText(R.string.group_member_group);
                listView.addHeaderView(memberGroupTitle);
            }
        } else {
            if (groups.size() >= 1) {
                memberGroupTitle = createHeaderTitle();
                memberGroupTitle.setText(R.string.group_member_group);
                listView.addHeaderView(memberGroupTitle);
            }
        }

        // The empty view is set only when there are neither member groups nor a created master
        // group.
        if (groups.size() == 0 && !masterInfo.isCreate())
            EmptyViewHelper.setEmptyView(listView, EmptyViewHelper.createEmptyView(this, R.string.groups_no_data_tip, UserSettings.isMasterGender()));
    }

    private TextView createHeaderTitle() {
        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
        int padding = ViewHelper.dp2px(this, 10.0f);
        textView.setPadding(padding, padding, padding, padding);
        // ARGB colour: alpha 0x88 over F9F9F9 gives a semi-transparent light grey band.
        textView.setBackgroundColor(0x88F9F9F9);
        return textView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_button:
                List<Integer> groupIds = adapter.getSelectedIds();
                // An empty selection shows a toast and leaves the screen open.
                if (groupIds.size() == 0) {
                    showToast(R.string.group_share_no_choice);
                    break;
                }

                if (isShare) {
                    final int groupId = groupIds.get(0);
                    // finish() below does not wait for this query. The callback alone decides: it
                    // shows a toast when FriendManager2.isUserTypeOne holds, otherwise it opens
                    // the chat, preferring shareText over sharePath.
                    FriendManager2.queryUserRelation(groupIds.get(0), new Callback() {
                        @Override
                        public void onCallback(int result, int errcode, Object data) {
                            handleFriend(result, errcode, (Friend) data);
                        }

                        @Override
                        public void onTimeout(int seq) {
                            AppUtils.showToast(R.string.common_network_poor);
                        }

                        public void handleFriend(int result, int errcode, Friend friend) {
                            if (FriendManager2.isUserTypeOne(friend)) {
                                AppUtils.showToast(R.string.group_join_black_tips);
                            } else {
                                if (!TextUtils.isEmpty(shareText)) {
                                    GroupChatUI.startWithShare(GroupSelectorUI.this, groupId, shareText, true);
                                } else {
                                    GroupChatUI.startWithShare(GroupSelectorUI.this, groupId, sharePath, false);
                                }
                            }
                        }
                    });
                    finish();
                } else {
                    // Unboxes into an int[] for the result extra; for example, selections [12, 34]
                    // are returned as {12, 34} together with the payload.
                    int[] userIds = new int[groupIds.size()];
                    for (int i = 0; i < groupIds.size(); i++) {
                        userIds[i] = groupIds.get(i);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("friend_selector_userid_list", userIds);
                    intent.putExtra("friend_selector_payload", payload);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        GroupSelectAdapter.ViewHolder holder = (GroupSelectAdapter.ViewHolder) view.getTag();
        // Goes through the view's adapter, which counts header rows. Headers added with
        // addHeaderView(View) carry null data, so taps on them give null here and are skipped; the
        // master row has its own listener.
        GroupInfo info = (GroupInfo) adapterView.getAdapter().getItem(i);
        if (info != null) {
            adapter.toggleSelection(holder, info);
            // Re-binds the master's header row so it also reflects the selection change.
            if (currentGroup != null)
                adapter.bindView(currentGroup, 0, myGroupView, null);
        }
    }

    @Override
    public void onIdsReceived(List<Integer> ids) {
        // A null list counts as zero; for example, 2 ids with maxCount 5 shows buttonTitle
        // followed by "(2/5)".
        confirmButton.setText(buttonTitle + (maxCount > 1 ? "(" + (ids != null ? ids.size() : 0) + "/" + maxCount + ")" : ""));
    }
}
