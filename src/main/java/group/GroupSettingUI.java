/*
 * Shows one group's avatar, name, category tag, introduction and announcement, and opens an editor
 * or the avatar picker when a row is tapped. refresh() reads the cached GroupInfo for the group id
 * taken from the intent and fills every view; it runs from onInitData and again whenever message
 * 40130047 reports arg1 == 0. An avatar change runs in steps: pickAvatar launches
 * GroupPhotoPicker, picker results are forwarded from onActivityResult, message 40130035 then
 * starts uploadAvatar, and a successful upload sends GroupRequest.setGroupInfo. The waiting dialog
 * opened for the upload is closed either by the upload callback on failure or by the later
 * 40130047 message.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.model2.GroupCategory;
import common.stats.StatsHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;
import group.photo.GroupPhotoPicker;

public class GroupSettingUI extends BaseActivity implements View.OnClickListener {

    private RecyclingImageView avatarView;
    private TextView nameView;
    private ViewGroup tagContainer;
    private TextView introView;
    private TextView announcementView;
    private int groupId;

    private ImageOptions avatarOptions;

    /**
     * The message ids this screen reacts to in handleMessage; registered once in onCreate.
     */
    private int[] messageIds = {
            40130035,
            40130047
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130035:
                // arg1 carries the group id whose avatar should be uploaded
                uploadAvatar(msg.arg1);
                break;
            case 40130047:
                // arg1 == 0 means success; any other value closes the waiting dialog shown during
                // an avatar upload and reports the failure.
                if (msg.arg1 == 0) {
                    refresh();
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_success);
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_failed);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GroupPhotoPicker.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The group id travels under "group_id" and is read back in onInitView, where a missing extra
     * becomes 0.
     */
    public static void start(Context context, int groupId) {
        Intent starter = new Intent(context, GroupSettingUI.class);
        starter.putExtra("group_id", groupId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_group_info);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // Full-circle rounded options shared by the avatar loads in refresh and showAvatar.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.group_member_chat_info);
        groupId = getIntent().getIntExtra("group_id", 0);

        // Only the avatar bar goes through OnSingleClickListener.wrap with a 2000 argument; the
        // other four bars call onClick directly.
        findViewById(R.id.group_setting_avatar_bar).setOnClickListener(OnSingleClickListener.wrap(2000, this));
        findViewById(R.id.group_setting_intro_bar).setOnClickListener(this);
        findViewById(R.id.group_setting_announcement_bar).setOnClickListener(this);
        findViewById(R.id.group_setting_name_bar).setOnClickListener(this);
        findViewById(R.id.group_setting_tag_bar).setOnClickListener(this);

        avatarView = (RecyclingImageView) $(R.id.group_setting_avatar);
        nameView = (TextView) $(R.id.group_setting_name);
        tagContainer = (ViewGroup) $(R.id.group_setting_tag);
        introView = (TextView) $(R.id.group_setting_intro);
        announcementView = (TextView) $(R.id.group_setting_announcement);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        refresh();
    }

    private void refresh() {
        // The cached or default GroupInfo is used without a null check, so every field below comes
        // from that one object.
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);

        GroupAvatarLoader.loadAvatar(groupInfo.getGroupId(), avatarView, avatarOptions);
        nameView.setText(groupInfo.getName());
        // An empty or null introduction falls back to the default text from GroupCategoryHelper
        // instead of a blank line.
        if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
            introView.setText(GroupCategoryHelper.getDefaultIntroduce(getContext()));
        } else {
            introView.setText(groupInfo.getIntroduce());
        }
        // The text is cleared as well as hidden, so a later refresh after the announcement was
        // removed leaves no old remark behind.
        if (TextUtils.isEmpty(groupInfo.getRemark())) {
            announcementView.setVisibility(View.GONE);
            announcementView.setText("");
        } else {
            announcementView.setVisibility(View.VISIBLE);
            announcementView.setText(groupInfo.getRemark());
        }

        GroupCategory category = GroupCategoryHelper.getCategory(groupInfo.getCategoryId());
        View view = GroupCategoryHelper.createCategoryView(getLayoutInflater(), category, true);
        // Clearing first keeps exactly one tag view however many times refresh runs.
        tagContainer.removeAllViews();
        tagContainer.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsHelper.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Each text row opens GroupSetupEditUI with its edit type and the current cached value as
        // the starting text; the category row passes "" because the editor reads the category id
        // from GroupInfoManager itself.
        switch (v.getId()) {
            case R.id.group_setting_avatar_bar:
                pickAvatar();
                break;
            case R.id.group_setting_intro_bar:
                GroupSetupEditUI.start(this, GroupSetupEditUI.EditType.INTRO,
                        GroupInfoManager.getGroupInfoOrDefault(groupId).getIntroduce(), groupId);
                break;
            case R.id.group_setting_announcement_bar:
                GroupSetupEditUI.start(this, GroupSetupEditUI.EditType.ANNOUNCEMENT,
                        GroupInfoManager.getGroupInfoOrDefault(groupId).getRemark(), groupId);
                break;
            case R.id.group_setting_name_bar:
                GroupSetupEditUI.start(this, GroupSetupEditUI.EditType.NAME,
                        GroupInfoManager.getGroupInfoOrDefault(groupId).getName(), groupId);
                break;
            case R.id.group_setting_tag_bar:
                GroupSetupEditUI.start(this, GroupSetupEditUI.EditType.CATEGORY, "", groupId);
                break;
            default:
                break;
        }
    }

    private void pickAvatar() {
        // Stops without opening the picker when showNetworkUnavailableIfNeed returns true.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        GroupPhotoPicker.launchPicker(this, groupId);
    }

    /**
     * The parameter shadows the field; it is the id carried in msg.arg1, not necessarily the
     * screen's groupId.
     */
    private void uploadAvatar(final int groupId) {
        // The dialog is closed by the failure branch below or, after a successful upload, when
        // 40130047 arrives.
        showWaitingDialog(R.string.group_uploading_avatar);
        GroupPhotoPicker.uploadAvatar(groupId, GroupInfoManager.getGroupInfoOrDefault(groupId).getName(),
                new GroupPhotoPicker.ResultCallback() {
            @Override
            public void onResult(boolean succeed) {
                if (succeed) {
                    // The new avatar is shown at once, then setGroupInfo is sent with 1 as its
                    // second argument and empty strings for the text fields.
                    showAvatar(groupId);
                    GroupRequest.setGroupInfo(groupId, 1,
                            0, "", "", "");
                } else {
                    dismissWaitingDialog();
                    showToast(R.string.chat_room_modify_failed);
                }
            }
        });
    }

    private void showAvatar(int groupId) {
        GroupAvatarLoader.loadAvatar(groupId, avatarView, avatarOptions);
    }
}
