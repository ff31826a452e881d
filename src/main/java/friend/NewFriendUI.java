/*
 * Lists friend applications and group member requests together as FriendMessage items and reloads
 * the list when matching results arrive as messages. refreshList loads both sources and sorts them
 * on the common thread, then hands the list to the adapter on the UI thread and enables or greys
 * out the header's clear button. For most ids, arg1 is a result code and 0 means success; some
 * failure codes show a specific toast. The clear button asks for confirmation, then clears the
 * friend table and refreshes the group member table off the UI thread.
 */
package friend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.util.NotificationHelper;
import common.widget.EmptyViewHelper;

import friend.adapter.FriendApplyAdapter;
import friend.manager.FriendManager2;
import friend.model.FriendApply;
import friend.model.FriendMessage;

import group.GroupMemberListUI;
import group.chat.GroupManager;
import group.model.GroupRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.list.SessionManager;

public class NewFriendUI extends BaseActivity {

    private ListView friendApplyList;
    private FriendApplyAdapter adapter;

    /**
     * These ids are registered in onInitView, and each one has a case in handleMessage.
     */
    private int[] messageIds = {
            40060010,
            40060007,
            40060001,
            40030002,
            40130010,
            40130002,
            40130007,
            40130009,
            40130004,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        // Every incoming message is logged before it is dispatched.
        AppLogger.d("handleMessage msg.tostring=" + msg.toString());
        switch (msg.what) {
            case 40030002:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            case 40060001:
                if (msg.arg1 == 0) { // 成功
                    refreshList();
                }
                break;
            case 40060007:
                if (msg.arg1 == 0) {
                    refreshList();
                } else if (msg.arg1 == 1040006) {
                    showToast(R.string.friends_toast_deal_friend_apply_in_blacklist_failed);
                } else if (msg.arg1 == 1040010) {
                    showToast(R.string.friend_apply_data_max_null_tip);
                } else if (msg.arg1 == 1040011) {
                    showToast(R.string.friend_apply_data_self_send_max_other_tip);
                } else {
                    showToast(getString(R.string.common_operate_fail));
                }
                break;
            case 40060010:
                // Code 1040001 reloads the list just as success (0) does.
                if (msg.arg1 == 0 || msg.arg1 == 1040001) refreshList();
                break;

            case 40130002:
                if (msg.arg1 == 0) {
                    refreshList();
                    // Sets the static needsRefresh flag on GroupMemberListUI. The same flag is set
                    // for 1051004 and in case 40130007.
                    GroupMemberListUI.needsRefresh = true;
                } else if (msg.arg1 == 1051001) {
                    showToast(getString(R.string.group_member_count_limit));
                } else if (msg.arg1 == 1051002) {
                    showToast(getString(R.string.group_join_member_count_limit));
                } else if (msg.arg1 == 1051004) {
                    // Code 1051004 shows a toast but otherwise takes the success path: it reloads
                    // and sets the flag.
                    showToast(getString(R.string.groups_member_already_in_group));
                    refreshList();
                    GroupMemberListUI.needsRefresh = true;
                } else {
                    showToast(getString(R.string.common_operate_fail));
                }
                break;

            case 40130004:
                // This id reloads whatever arg1 holds.
                refreshList();
                break;
            case 40130007:
                // Here arg1 is compared with the current master id, not with a result code. The
                // list reloads only when they match.
                if (msg.arg1 == MasterManager.getMasterId()) {
                    refreshList();
                    GroupMemberListUI.needsRefresh = true;
                }
                break;
            case 40130009:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            case 40130010:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_friend_apply);
    }

    protected void onInitView() {
        super.onInitView();

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleTextView().setText(R.string.friend_apply);
        getHeader().getRightTextView().setText(R.string.common_clear);

        friendApplyList = (ListView) findViewById(R.id.list_friend_apply);

        // The adapter starts with null items until refreshList fills it, and it also serves as the
        // list's click and long-click listener.
        adapter = new FriendApplyAdapter(getContext(), null);
        friendApplyList.setAdapter(adapter);
        friendApplyList.setOnItemClickListener(adapter);
        friendApplyList.setOnItemLongClickListener(adapter);

        EmptyViewHelper.setEmptyView(friendApplyList, EmptyViewHelper.createEmptyView(getContext(), R.string.friend_apply_no_data_tip));

        // The first load is started before the message ids are registered.
        refreshList();
        registerMessages(messageIds);
    }

    protected void onInitData() {
        super.onInitData();
    }

    public void onResume() {
        super.onResume();

        // Clears the friend and official session items each time the screen resumes.
        SessionManager.clearFriendItem();
        SessionManager.clearOfficialItem();

        StatsHelper.onResume(this);
    }

    public void onPause() {
        // The chat notification is cancelled before super.onPause runs.
        NotificationHelper.cancelChatNotification();
        super.onPause();

        StatsHelper.onPause(this);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt)
                .setMessage(R.string.friend_apply_tip_del_all_apply)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both tables are changed on the common thread. The list on screen changes
                        // only when refreshList runs again.
                        Dispatcher.runOnCommonThread(new Runnable() {
                            @Override
                            public void run() {
                                FriendManager2.clearFriendTable();
                                GroupManager.refreshMemberTable();
                            }
                        });
                    }
                });

        Dialog alertDialogEx = builder.create();
        alertDialogEx.show();
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Each call builds a new list off the UI thread. Only the final adapter update runs on the
        // UI thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                List<FriendMessage> items = new ArrayList<>();
                items.addAll(GroupManager.loadGroupMembers());
                items.addAll(FriendManager2.getFilteredApplies());
                // Rank 1 marks a FriendApply with status 3 or 4, or a GroupRole with status 1;
                // everything else has rank 0. Rank 0 items come first, then items are ordered by
                // timestamp, newest first. For example, a rank-0 item at time 100 comes before a
                // rank-1 item at time 200, and two rank-0 items at times 100 and 200 sort as 200
                // first.
                Collections.sort(items, (o1, o2) -> {
                    // 未处理的请求排在已处理的之前，同组内按时间降序排
                    int rank1 = 0;
                    if (o1 instanceof FriendApply && (o1.getStatus() == 3 || o1.getStatus() == 4)) {
                        rank1 = 1;
                    } else if (o1 instanceof GroupRole && o1.getStatus() == 1) {
                        rank1 = 1;
                    }
                    int rank2 = 0;
                    if (o2 instanceof FriendApply && (o2.getStatus() == 3 || o2.getStatus() == 4)) {
                        rank2 = 1;
                    } else if (o2 instanceof GroupRole && o2.getStatus() == 1) {
                        rank2 = 1;
                    }

                    // This condition holds exactly when rank1 and rank2 differ. The rank-0 item
                    // then goes first.
                    if ((rank1 == 0 && rank2 != 0) || (rank1 != 0 && rank2 == 0)) return rank1 == 0 ? -1 : 1;

                    // Newer items sort first.
                    return Long.compare(o2.getTimestamp(), o1.getTimestamp());
                });

                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sorted list is handed to the adapter as it is, and nothing changes
                        // it after this point.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        // 清空按钮
                        if (!items.isEmpty()) {
                            // With at least one item, the clear button can be clicked and shows
                            // black text. With none, it cannot be clicked and uses the lmkit
                            // level-2 font color.
                            getHeader().getRightTextView().setClickable(true);
                            getHeader().getRightTextView().setTextColor(Color.BLACK);
                        } else {
                            getHeader().getRightTextView().setClickable(false);
                            getHeader().getRightTextView().setTextColor(getResources()
                                    .getColor(cn.velmeria.lmkit.R.color.v5_font_level_2_color));
                        }
                    }
                });
            }
        });
    }

}
