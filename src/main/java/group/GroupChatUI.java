/*
 * Hosts a group chat screen, with a header, an announcement bar and a GroupChatFragment. The
 * static start helpers pack the group id and optional extras into an intent. onPreInitView reads
 * the id and finishes when it is 0. onInitView binds the views and places the fragment. onInitData
 * registers the message codes and loads the group info. handleMessage then either closes the
 * screen when a message matches this group or refreshes the title, announcement or mute icon.
 * onResume marks the group as current and onStop clears its session.
 */
package group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.BaseActivity;
import common.prefs.UserSettings;
import common.util.NotificationHelper;

import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import message.data.TeamRankData;
import message.list.SessionManager;

public class GroupChatUI extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the chat with no alt message and zero unread.
     */
    public static void start(Context context, int groupId) {
        startWithAltMessage(context, groupId, null, 0);
    }

    public static void startWithAltMessage(Context context, int groupId, TeamRankData altMessage, int unreadCount) {
        Intent intent = new Intent(context, GroupChatUI.class);
        // NEW_TASK lets a non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_id", groupId);
        intent.putExtra("alt_message", altMessage);
        intent.putExtra("unread_count", unreadCount);
        context.startActivity(intent);
    }

    public static void startWithShare(Context context, int groupId, String shareValue, boolean isShare) {
        Intent intent = new Intent(context, GroupChatUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_share_value", shareValue);
        intent.putExtra("group_is_share", isShare);
        context.startActivity(intent);
    }

    /**
     * Registered in onInitData. 40130047, which handleMessage also handles, is registered
     * separately and only in one case.
     */
    private int[] messageCodes = {
            40130007,
            40130008,
            40130018,
            40130024,
            40130026,
            40130031
    };
    private GroupChatFragment chatFragment;

    private ImageButton backButton;
    private TextView titleText;
    private ImageButton rightButton;
    private LinearLayout announcementLayout;
    private TextView announcementContent;

    private int groupId;
    private String groupName;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130007://踢人通知
                // Closes only when arg1 is this group and arg2 is the current user.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    showToast(R.string.group_be_kick_out_tips);
                    finish();
                }
                break;
            case 40130008:
                // Closes only when arg1 is 0 and arg2 is this group.
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    finish();
                }
                break;
            case 40130018:
                refreshTitle();
                refreshAnnouncement();
                break;
            case 40130024:
                // arg1 values of 0 and 1051005 both finish the screen, and any other value is
                // ignored.
                if (msg.arg1 == 0) {
                    finish();
                } else if (msg.arg1 == 1051005) {
                    finish();
                }
                break;
            case 40130026:
                refreshMuteIcon();
                break;
            case 40130031:
                if (msg.arg1 == groupId) {
                    showToast(R.string.group_dismiss_tips);
                    finish();
                }
                break;
            case 40130047:
                if (msg.arg1 == 0) {
                    // Unlike refreshAnnouncement, this shows the announcement even if the user has
                    // already closed it.
                    refreshInfo(GroupInfoManager.getGroupInfoOrDefault(groupId));
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.ui_chat_room_group_chat);
    }

    @Override
    protected void onPreInitView() {
        groupId = getIntent().getIntExtra("group_id", 0);
        // A missing extra reads as 0, so the screen closes before the group notification is
        // cancelled.
        if (groupId == 0) {
            finish();
            return;
        }
        NotificationHelper.cancelGroupNotification();
    }

    @Override
    protected void onInitView() {
        backButton = (ImageButton) findViewById(R.id.header_left_icon_btn);
        titleText = (TextView) findViewById(R.id.header_text_title);
        rightButton = (ImageButton) findViewById(R.id.header_right_btn_2);
        announcementLayout = (LinearLayout) findViewById(R.id.group_announcement_layout);
        announcementContent = (TextView) findViewById(R.id.group_announcement_content);
        findViewById(R.id.group_announcement_close).setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The alt message may be null and the unread count defaults to 0 when the extras are
        // absent.
        chatFragment = GroupChatFragment.newInstance(groupId, 0,
                (TeamRankData) getIntent().getParcelableExtra("alt_message"),
                getIntent().getIntExtra("unread_count", 0));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.group_chat_container, chatFragment);
        // commitAllowingStateLoss doesn't throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onInitData() {
        registerMessages(messageCodes);
        // 40130047 is only listened for when the group id equals the current user's id.
        if (groupId == MasterManager.getMasterId()) {
            registerMessages(40130047);
        }
        refreshMuteIcon();

        // Cached info that isn't dirty gives the title at once. Otherwise a fetch is requested.
        if (!GroupInfoManager.getGroupInfoOrDefault(groupId).isDirty()) {
            refreshTitle();
        } else {
            GroupInfoManager.getGroupInfo(groupId, null, true);
        }

        GroupInfoManager.getGroupInfo(groupId, null, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the fragment's input panel is expanded, the back key is consumed and the screen
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && chatFragment.isInputExpanded())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_icon_btn:
                finish();
                break;
            case R.id.header_right_btn_2:
                GroupProfileUI.start(this, groupId);
                break;
            case R.id.group_announcement_close:
                announcementLayout.setVisibility(View.GONE);
                GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                // Stores the current remark as the closed announcement, so refreshAnnouncement
                // won't show the same text again.
                UserSettings.setGroupChatAnnouncementId(groupId, groupInfo.getRemark());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the fragment can handle requests it started.
        chatFragment.handleActivityResult(requestCode, resultCode, data);
    }

    private void refreshTitle() {
        groupName = GroupInfoManager.getGroupInfoOrDefault(groupId).getName();
        int voicePlayMode = UserSettings.getVoicePlayMode();
        setTitleText(groupName, voicePlayMode);
    }

    private void refreshAnnouncement() {
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        // The bar is shown only when the remark differs from the one last closed for this group.
        if (!UserSettings.getGroupChatAnnouncementId(groupId).equals(groupInfo.getRemark())) {
            showAnnouncement(groupInfo);
        }
    }

    /**
     * set the title text.
     */
    void setTitleText(String title, int playmode) {
        // A null title leaves the current header text unchanged.
        if (title == null) {
            return;
        }
        // Emoji in the name are turned into small image spans.
        SpannableStringBuilder sb = ParseIOSEmoji.getContainFaceString(getContext(), title, ParseIOSEmoji.EmojiType.SMALL);
        titleText.setText(sb);
    }

    private void refreshMuteIcon() {
        GroupInfo group = GroupInfoManager.getGroupInfoOrDefault(groupId);
        if (!group.isDirty()) {
            int disturbSet = group.getDisturbSet();
            // disturbSet 2 shows the shield icon and 1 shows the no-alert icon. Any other value
            // leaves resId at 0, which clears the right-hand drawable.
            int resId = 0;
            if (disturbSet == 2)
                resId = R.drawable.group_chat_icon_shield;
            else if (disturbSet == 1)
                resId = R.drawable.group_chat_icon_noalert;

            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            titleText.setCompoundDrawablePadding(ViewHelper.dp2px(this, 2));
        } else {
            // With dirty info the icon is left as it is and a fresh fetch is requested.
            GroupInfoManager.getGroupInfo(groupId, null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GroupChatManager.setCurrentGroupId(groupId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.clearSession(groupId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshInfo(GroupInfo groupInfo) {
        int voicePlayMode = UserSettings.getVoicePlayMode();
        setTitleText(groupInfo.getName(), voicePlayMode);
        showAnnouncement(groupInfo);
    }

    private void showAnnouncement(GroupInfo groupInfo) {
        // An empty or null remark hides the bar and clears its text.
        if (!TextUtils.isEmpty(groupInfo.getRemark())) {
            announcementLayout.setVisibility(View.VISIBLE);
            String remark = getString(R.string.group_announcement_value) + groupInfo.getRemark();
            announcementContent.setText(remark);
        } else {
            announcementLayout.setVisibility(View.GONE);
            announcementContent.setText("");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The null check covers finish being called in onPreInitView before the fragment exists.
        // The soft keyboard is hidden from the fragment's input field.
        if (chatFragment != null && chatFragment.getChatInputBox() != null)
            ActivityHelper.hideSoftInput((Activity) getContext(), chatFragment.getChatInputBox().getEditText());
    }
}
