/*
 * Bottom popup offering one group action chosen by ownership. When the group id equals the master
 * id it offers dismissing the group, otherwise leaving it, plus Cancel. Both actions ask for
 * confirmation in an AlertDialogEx first. Results come back as bus messages registered in
 * onCreate: 40130024 closes the popup after a dismissal result and 40130008 after the leave flow
 * succeeds. 40130007 and 40130031 close it when their group and user ids match.
 */
package group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.access.ChannelInfo;
import common.ui.BaseActivity;

import group.chat.GroupManager;

public class GroupPopMoreSettingUI extends BaseActivity implements View.OnClickListener {
    private int groupId;
    /**
     * Registered once in onCreate; handleMessage has a case for each id.
     */
    private int[] watchedMessages = new int[]{
            40130008,
            40130007,
            40130031,
            40130024
    };

    @SuppressWarnings("unused")
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130007:
                // Requires a match on both the group (arg1) and the master id (arg2); events for
                // other groups or users are ignored.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    showToast(getResources().getString(R.string.group_member_be_kick_out_tip));
                    finish();
                }
                break;

            case 40130008:
                // Closes only after a successful reply for this group. A failed reply carries no
                // group id; it closes the waiting dialog and is reported.
                if (msg.arg1 != 0) {
                    dismissWaitingDialog();
                    showToast(R.string.common_failed);
                } else if (msg.arg2 == groupId) {
                    dismissWaitingDialog();
                    finish();
                }
                break;

            case 40130031:
                int id = msg.arg1;
                // Closes for this group unless it is the master's own group, where the group id
                // and master id coincide.
                if (id == groupId && MasterManager.getMasterId() != groupId)
                    finish();
                break;

            case 40130024:
                // Result code in arg1: 0 and 1051005 both close the popup with their own toast,
                // and any other code keeps it open with a failure toast so the user can try again.
                if (msg.arg1 == 0) {
                    showToast(R.string.group_dismiss_success);
                    finish();
                } else if (msg.arg1 == 1051005) {
                    showToast(R.string.group_room_not_exist);
                    finish();
                } else
                    showToast(R.string.group_dismiss_failed);
        }
        return false;
    }

    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, GroupPopMoreSettingUI.class);
        intent.putExtra("extra_set_group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        groupId = getIntent().getIntExtra("extra_set_group_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_pop_more_setting);
        registerMessages(watchedMessages);
    }

    @Override
    protected void setStatusBar() {
        // 设置状态栏字体为亮色
        setStatusBarDarkFont(false);
    }

    @Override
    protected void onInitView() {
        // The two rows are exclusive: the hidden one gets no click listener, so onClick only sees
        // the row that matches ownership.
        if (groupId == MasterManager.getMasterId()) {
            findViewById(R.id.group_pop_setting_exit).setVisibility(View.GONE);
            findViewById(R.id.group_pop_setting_dismiss).setOnClickListener(this);
        } else {
            findViewById(R.id.group_pop_setting_dismiss).setVisibility(View.GONE);
            findViewById(R.id.group_pop_setting_exit).setOnClickListener(this);
        }
        findViewById(R.id.group_pop_setting_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_pop_setting_dismiss:
                showDismissDialog();
                break;
            case R.id.group_pop_setting_exit:
                showQuitDialog();
                break;
            case R.id.group_pop_setting_cancel:
                finish();
                break;
        }
    }


    @Override
    public void finish() {
        // Leaves with zoomout; every close path, including outside taps and result messages, goes
        // through this override.
        super.finish();
        //修改页面退出动画
        overridePendingTransition(0, R.anim.zoomout);
    }

    private void showDismissDialog() {
        // Checks the network before showing the confirmation, so no dialog appears while offline.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.group_chat_switch_tip_1);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sends the master id, which equals groupId on this path because the dismiss row
                // is shown only for the master's own group.
                GroupRequest.dismissGroup(MasterManager.getMasterId());
            }
        });
        Dialog dialog = builder.create();
        // Back presses and outside taps close the dialog without sending anything, the same as
        // Cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showQuitDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_quit_group_tip);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Drops this group's cached data and shows a waiting dialog; the 40130008 handler
                // is what dismisses that dialog and closes the popup.
                GroupManager.clearGroupCache(groupId);
                showWaitingDialog(R.string.chat_room_quit_member_wait);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, so the popup closes as soon as a finger lands above the
        // bottom area, and returning true consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        // Same 92.57dp threshold as the message-setting sheet: any y above screen height minus
        // that height counts as outside.
        int y = (int) event.getY();
        return y < ChannelInfo.getScreenHeight() - ViewHelper.dp2px(activity, 92.57f);
    }
}
