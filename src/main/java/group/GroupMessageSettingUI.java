/*
 * Bottom sheet that sets one group's message notification mode to 0, 1 or 2. The caller passes the
 * group id and the current mode, and onInitData marks the matching row. Tapping a different row
 * sends GroupRequest.groupIndisturbSet behind a waiting dialog. The 40130026 reply updates the
 * check mark and closes the sheet. Tapping the row already selected, Cancel, or the area above the
 * sheet closes it without a request.
 */
package group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.access.ChannelInfo;
import common.ui.BaseActivity;

/**
 * 群聊消息设置
 */
public class GroupMessageSettingUI extends BaseActivity implements View.OnClickListener {
    private ImageView remindIcon;
    private ImageView noRemindIcon;
    private ImageView forbidIcon;
    /**
     * Mode the caller passed in; taps are compared with it so a request is sent only when the mode
     * would change.
     */
    private int optype;
    private int groupId;
    private int[] watchedMessages = new int[]{
            40130026,
            40130031
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130026:
                // Any 40130026 clears the waiting dialog. Only a success (arg1 0) for this group
                // updates the icons from msg.obj and closes, so other replies leave the sheet open
                // for another try.
                dismissWaitingDialog();
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    // msg.obj is cast to Integer and unboxed, so a success reply for this group
                    // must carry a non-null mode.
                    showSelected((Integer) msg.obj);
                    finish();
                }
                break;

            case 40130031:
                int id = msg.arg1;
                if (id == groupId && MasterManager.getMasterId() != groupId)
                    finish();
                break;
        }
        return false;
    }

    public static void start(Context content, int groupId, int optype) {
        Intent intent = new Intent(content, GroupMessageSettingUI.class);
        // Read back in onPreInitView, where both default to 0 when missing, which selects mode 0.
        intent.putExtra("extra_set_group_id", groupId);
        intent.putExtra("extra_optype", optype);
        content.startActivity(intent);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        if (getIntent() != null && getIntent().getExtras() != null) {
            optype = getIntent().getExtras().getInt("extra_optype", 0);
            groupId = getIntent().getExtras().getInt("extra_set_group_id", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_message_remind);
    }

    @Override
    protected void setStatusBar() {
        // 设置状态栏字体为亮色
        setStatusBarDarkFont(false);
    }

    @Override
    protected void onInitView() {
        remindIcon = (ImageView) findViewById(R.id.icon_group_message_remind);
        noRemindIcon = (ImageView) findViewById(R.id.icon_group_message_no_remind);
        forbidIcon = (ImageView) findViewById(R.id.icon_group_message_forbid);
        findViewById(R.id.group_message_remind_layout).setOnClickListener(this);
        findViewById(R.id.group_message_no_remind_layout).setOnClickListener(this);
        findViewById(R.id.group_message_forbid_layout).setOnClickListener(this);
        findViewById(R.id.group_message_cancel_layout).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        showSelected(optype);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(watchedMessages);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_message_remind_layout:
                // Each row follows the same rule: if it is already the current mode the sheet just
                // closes, otherwise a request is sent and the screen waits for the 40130026 reply.
                if (optype == 0)
                    finish();
                else
                    requestSetType(0);
                break;

            case R.id.group_message_no_remind_layout:
                if (optype == 1)
                    finish();
                else
                    requestSetType(1);
                break;

            case R.id.group_message_forbid_layout:
                if (optype == 2)
                    finish();
                else
                    requestSetType(2);
                break;

            case R.id.group_message_cancel_layout:
                finish();
                break;
        }
    }

    private void requestSetType(int type) {
        // Returns before showing the waiting dialog when showNetworkUnavailableIfNeed reports no
        // network.
        if (showNetworkUnavailableIfNeed()) return;
        showWaitingDialog(R.string.group_message_set_watting);
        GroupRequest.groupIndisturbSet(groupId, type);
    }

    private void showSelected(int type) {
        // All three icons are hidden first so at most one check mark is visible; a type outside 0
        // to 2 leaves none shown.
        remindIcon.setVisibility(View.GONE);
        noRemindIcon.setVisibility(View.GONE);
        forbidIcon.setVisibility(View.GONE);
        switch (type) {
            case 0:
                remindIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                noRemindIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                forbidIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means none, and the sheet leaves with push_down_out; because finish()
        // is overridden, every close path above uses it.
        overridePendingTransition(0, R.anim.push_down_out); //修改页面退出动画
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int y = (int) event.getY();
        // Anything above the bottom 92.57dp of the screen counts as outside. Example: a
        // 1920px-high screen at density 3 gives about 1920 - 278 = 1642, so a tap at y 1000 closes
        // the sheet and one at y 1700 does not.
        return y < ChannelInfo.getScreenHeight() - ViewHelper.dp2px(activity, 92.57f);
    }
}
