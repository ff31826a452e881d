/*
 * Shows a group's profile screen and keeps it in step with group events. onInitData draws the
 * cached GroupInfo when it is not dirty, registers the message codes, and asks GroupInfoManager
 * and GroupRequest for fresh data. handleMessage then reacts to each code: it re-reads the cached
 * GroupInfo for groupId to redraw parts of the screen, edits the local members list, or finishes
 * the activity. showGroupInfo picks a joined layout (nickname, members, notifications, clear
 * history) or a not-joined layout (join button, gender and age rings). The isLocked flag, set from
 * the dirty state, blocks onClick until the refresh branch clears it, while the two switches send
 * toggle requests through GroupRequest.
 */
package group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import common.model2.GroupCategory;
import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.ui.BaseActivity;
import common.ui.ShowAvatarUI;
import common.ui.HeaderMode;
import common.widget.CircleProgressBar;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.chat.GroupJoinManager;
import group.chat.GroupMemberCache;
import group.model.GroupInfo;
import group.model.GroupMember;
import group.model.GroupMemberList;
import group.photo.GroupAvatarLoader;
import group.widget.MemberAvatarLayout;

import message.list.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity keyed by groupId; redraws re-read GroupInfoManager.getGroupInfoOrDefault(groupId)
 * instead of holding a GroupInfo, so each view reflects what the cache held at that moment.
 */
public class GroupProfileUI extends BaseActivity implements View.OnClickListener {

    private RecyclingImageView headerBlurAvatar;
    private RecyclingImageView avatar;
    private TextView idText;
    private TextView locationText;
    private TextView categoryText;
    private TextView myNicknameText;
    private TextView memberCountText;
    private TextView notJoinedMemberCountText;
    private TextView notifyStateText;
    private TextView createTimeText;
    private TextView introduceText;
    private TextView masterNameText;
    private RecyclingImageView masterAvatar;
    private MemberAvatarLayout memberAvatars;
    private View joinButton;

    private ViewGroup nicknameLayout;
    private ViewGroup memberLayout;
    private ViewGroup memberNotJoinedLayout;
    private ViewGroup notifySettingLayout;
    private ViewGroup modifyLayout;
    private ViewGroup masterLayout;
    private ViewGroup clearLayout;
    private ViewGroup progressLayout; // 成员统计进度布局

    private CircleProgressBar maleProgress; // 男性进度条
    private CircleProgressBar femaleProgress; // 女生进度条
    private CircleProgressBar ageProgress; // 年龄进度条
    private TextView malePercentText; // 男性百分比
    private TextView femalePercentText;// 女性百分比
    private TextView agePercentText;// 年龄百分比
    private TextView maleCountText; // 男性人数
    private TextView femaleCountText;// 女性人数
    private TextView ageCountText;// 年龄计数
    private ImageView inviteSwitch; // 邀请开关
    /**
     * Its selected state mirrors GroupInfo.isLocked(); it is set only in showGroupInfo and in one
     * handler branch, never by the click itself.
     */
    private ImageView anExcuseSwitch;
    private RelativeLayout anExcuseLayout;
    private TextView anExcuseTips;

    /**
     * Set from isDirty() in onInitData and cleared only in the handler branch that re-shows group
     * info; while true onClick ignores clicks, but the two switches and the header button have
     * their own listeners.
     */
    private boolean isLocked; // 锁定状态
    /**
     * Replaced outright when a member list message arrives, edited in place by addMember and
     * removeMember, and reordered by refreshMemberOrder; empty until the first list arrives.
     */
    private List<GroupMember> members = new ArrayList<>(); // 群成员集合
    /**
     * Scratch list reused by refreshMemberOrder and emptied at the start of each call.
     */
    private List<GroupMember> removedMembers = new ArrayList<>();
    /**
     * Manager ids from the cached GroupInfo, read in onInitView and again in each
     * refreshMemberOrder; checked for the master's id to decide which rows the viewer sees.
     */
    private List<Integer> memberIds; // 需要置顶的用户id集合
    private ImageOptions avatarOptions; // 群头像用Options
    private ImageOptions blurOptions; // 群头像背景用Options
    private ImageOptions masterAvatarOptions;
    private int groupId; // 群id

    /**
     * Registered together in onInitData, and every code here has a case in handleMessage, so a new
     * code needs both; 40130047 is not in this array and is registered separately.
     */
    private int[] messageCodes = new int[]{
            40130011,
            40130027,
            40130018,
            40130026,
            40130025,
            40130031,
            40130024,
            40130007,
            40130006,
            40130008,
            40130005,
            40130009,
            40130054,
            40130062,
            40130063,
    };

    /**
     * The "group_id" extra key must match the one read in onCreate, which falls back to 0 when it
     * is absent.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, GroupProfileUI.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Several branches treat arg1 == 0 as success and match arg2 against groupId, so events
        // for other groups are ignored; the 40130024/40130031, 40130006 and 40130007 branches
        // carry the group id in arg1 instead.
        switch (message.what) {
            // Shows the toast with no group or result check.
            case 40130011:
                showToast(R.string.group_toast_send_apply_success);
                break;
            case 40130018:
                // The only place isLocked is cleared, so onClick starts working once this arrives
                // for this group; the alive check runs first, then the screen is redrawn and the
                // member list requested again.
                if (message.arg1 == 0 && message.arg2 == groupId) {
                    checkGroupAlive(GroupInfoManager.getGroupInfoOrDefault(message.arg2));// 检测群是否被解散
                    isLocked = false;
                    showGroupInfo(GroupInfoManager.getGroupInfoOrDefault(message.arg2));
                    GroupMemberCache.requestMembers(groupId, 1, true);
                }
                break;
            // Registered only when groupId equals the master id (see onInitData); redraws from the
            // cache without a group check.
            case 40130047:
                if (message.arg1 == 0) {
                    showGroupInfo(GroupInfoManager.getGroupInfoOrDefault(groupId));
                }
                break;
            case 40130054:
                if (message.arg1 == 0) {
                    // message.obj is cast to GroupInfo, and the rings are drawn from that object
                    // rather than from the cache.
                    showAgeProgress((GroupInfo) message.obj);
                }
                break;
            case 40130025:
            case 40130027:
                // Both codes only redraw the nickname row from the cached info.
                if (message.arg1 == 0 && message.arg2 == groupId) {
                    showMyNickname(GroupInfoManager.getGroupInfoOrDefault(message.arg2));
                }
                break;
            case 40130024:
            case 40130031:
                if (message.arg1 == groupId) {
                    showToast(R.string.group_dismiss_success);
                    finish();
                }
                break;
            case 40130026:
                if (message.arg1 == 0 && message.arg2 == groupId) {
                    // obj is unboxed from an Integer; setNotifyState keeps the old text for values
                    // other than 0, 1 and 2.
                    setNotifyState((Integer) message.obj);
                }
                break;
            case 40130005:
                if (message.arg1 == 0 && message.arg2 == groupId) {
                    // Takes the list reference from the message, then moves managers to the front
                    // before drawing.
                    members = ((GroupMemberList) message.obj).members;
                    refreshMemberOrder();
                    refreshMemberAvatars(groupId, members);
                }
                break;
            case 40130006:
                if (message.arg1 == groupId) {
                    // arg2 is the user id; addMember ignores an id already in the list.
                    addMember(message.arg2);
                    GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                    // Stores getMemberCount() + 1 as the current member count, so 20 becomes 21,
                    // before the count labels are redrawn.
                    groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() + 1);
                    showMemberCount(groupInfo);
                    refreshMemberAvatars(groupId, members);
                }
                break;
            case 40130007:
                if (message.arg1 == groupId) {
                    // When the user removed is the viewer, the screen closes; the inner break
                    // leaves the switch and skips the list update below.
                    if (message.arg2 == MasterManager.getMasterId()) { // 自己被踢出群
                        showToast(R.string.group_be_kick_out_tips);
                        finish();
                        break;
                    }
                    // Drops the user locally, stores one less as the current count (20 becomes
                    // 19), redraws, then asks GroupMemberCache for the list again.
                    removeMember(message.arg2);
                    GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                    groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() - 1);
                    showMemberCount(groupInfo);
                    refreshMemberAvatars(groupId, members);
                    GroupMemberCache.requestMembers(groupId, 1, true);
                }
                break;
            case 40130008:
                if (message.arg1 == 0 && message.arg2 == groupId) {
                    finish();
                }
                break;
            case 40130009:
                // Runs only when groupId equals the master id and arg1 is 0; arg2 names the user
                // to drop, and the count goes down by one as in the branch above.
                if (message.arg1 == 0 && groupId == MasterManager.getMasterId()) {
                    removeMember(message.arg2);
                    GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                    groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() - 1);
                    showMemberCount(groupInfo);
                    refreshMemberAvatars(groupId, members);
                }
                break;
            case 40130062:
                // Re-reads isLocked() from the cache whenever this code arrives; besides
                // showGroupInfo this is the only place the switch's selection changes.
                anExcuseSwitch.setSelected(GroupInfoManager.getGroupInfoOrDefault(groupId).isLocked());
                break;
            case 40130063:
                // obj must be an Integer; the list is redrawn only when both it and arg1 are 0,
                // and refreshMemberOrder re-reads the manager list, so a changed manager set
                // reorders the avatars.
                int result = (Integer) message.obj;
                if (message.arg1 == 0 && result == 0) {
                    refreshMemberOrder();
                    refreshMemberAvatars(groupId, members);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 刷新成员排列顺序
     */
    private void refreshMemberOrder() {
        // Moves members whose id is in the cached manager list to the front while keeping their
        // order from members; memberIds is refreshed here too, which later visibility checks in
        // showJoinedLayout read.
        removedMembers.clear();
        memberIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();
        for (GroupMember groupMember : members) {
            for (int i = 0; i < memberIds.size(); i++) {
                if (groupMember.getUserId() == memberIds.get(i)) {
                    removedMembers.add(groupMember);
                }
            }
        }
        members.removeAll(removedMembers);
        // Inserting at index 0 from the last removed item backwards keeps their order: members
        // A,B,C,D with managers C and A gives removed A,C, remaining B,D, then C and A inserted in
        // turn at 0 yields A,C,B,D.
        for (int i = removedMembers.size() - 1; i >= 0; i--)
            members.add(0, removedMembers.get(i));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves groupId at 0.
        groupId = getIntent().getIntExtra("group_id", 0);
        setContentView(R.layout.ui_group_profile);
    }

    @Override
    protected void setStatusBar() {
        // Light status-bar content, to go with the dark header background set in onInitView.
        setStatusBarDarkFont(false);
    }

    @Override
    protected void onPreInitView() {
        // Three option sets built once and reused by every avatar load: the group avatar with 2dp
        // rounded corners, the blurred header background with blur radius 4, and the fully round
        // master avatar; all show the same default drawable while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        avatarOptions = builder.build();

        ImageOptions.Builder blurBuilder = new ImageOptions.Builder();
        blurBuilder.isBlur(true);
        blurBuilder.blurRadius(4);
        blurBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        blurBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        blurBuilder.fadeDuration(0);
        blurOptions = blurBuilder.build();

        ImageOptions.Builder masterAvatarBuilder = new ImageOptions.Builder();
        masterAvatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        masterAvatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        masterAvatarBuilder.isRounded(true);
        masterAvatarBuilder.RoundedType(ImageOptions.RoundedType.Full);
        masterAvatarOptions = masterAvatarBuilder.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getHeaderLayout().setBackgroundResource(R.drawable.dark_title_background);
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getLeftButton().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getRightIconButton().setImageResource(R.drawable.dynamic_details_white);
        // The right icon starts hidden; only showJoinedLayout makes it visible, and
        // showNotJoinedLayout hides it again.
        getHeader().getRightIconButton().setVisibility(View.GONE);
        headerBlurAvatar = (RecyclingImageView) $(R.id.group_profile_header_blur_avatar);
        avatar = (RecyclingImageView) $(R.id.group_profile_avatar);
        idText = (TextView) $(R.id.group_profile_id);
        locationText = (TextView) $(R.id.group_profile_location);
        categoryText = (TextView) $(R.id.group_profile_category);
        myNicknameText = (TextView) $(R.id.group_profile_my_nickname);
        memberCountText = (TextView) $(R.id.group_profile_member_count);
        notJoinedMemberCountText = (TextView) $(R.id.group_profile_member_count_not_joined);
        memberAvatars = (MemberAvatarLayout) $(R.id.group_profile_member_avatars);
        notifyStateText = (TextView) $(R.id.group_profile_notify_state);
        createTimeText = (TextView) $(R.id.group_profile_create_time);
        introduceText = (TextView) $(R.id.group_profile_introduce);
        masterNameText = (TextView) $(R.id.group_profile_master_name);
        masterAvatar = (RecyclingImageView) $(R.id.group_profile_master_avatar);
        joinButton = $(R.id.group_profile_join);
        nicknameLayout = (ViewGroup) $(R.id.group_profile_nickname);
        memberLayout = (ViewGroup) $(R.id.group_profile_member);
        memberNotJoinedLayout = (ViewGroup) $(R.id.group_profile_member_not_joined);
        notifySettingLayout = (ViewGroup) $(R.id.group_profile_notify_setting);
        modifyLayout = (ViewGroup) $(R.id.group_profile_modify);
        masterLayout = (ViewGroup) $(R.id.group_profile_master);
        clearLayout = (ViewGroup) $(R.id.group_profile_clear_layout);
        progressLayout = (ViewGroup) $(R.id.group_progress_layout);

        maleProgress = (CircleProgressBar) findViewById(R.id.group_progress_one);
        femaleProgress = (CircleProgressBar) findViewById(R.id.group_progress_two);
        ageProgress = (CircleProgressBar) findViewById(R.id.group_progress_three);
        malePercentText = (TextView) $(R.id.group_text_progress_one);
        femalePercentText = (TextView) $(R.id.group_text_progress_two);
        agePercentText = (TextView) $(R.id.group_text_progress_three);
        maleCountText = (TextView) $(R.id.group_text_man_one);
        femaleCountText = (TextView) $(R.id.group_text_man_two);
        ageCountText = (TextView) $(R.id.group_text_man_three);
        inviteSwitch = (ImageView) $(R.id.invite_setting_switch);
        anExcuseLayout = (RelativeLayout) $(R.id.group_profile_an_excuse);
        anExcuseSwitch = (ImageView) $(R.id.an_excuse_setting_switch);
        anExcuseTips = (TextView) $(R.id.group_profile_an_excuse_tips);

        // Manager ids as the cache holds them now; used just below to decide whether the viewer
        // sees the anExcuse controls.
        memberIds = GroupInfoManager.getGroupInfoOrDefault(groupId).getManagerList();

        // Shared by anExcuseSwitch in both visibility branches below; it sends the opposite of the
        // cached isLocked() and leaves the switch's selected state to the handler.
        OnSingleClickListener onSingleClickListener = new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                if (groupInfo == null) {
                    return;
                }
                if (groupInfo.isLocked()) {
                    GroupRequest.setGroupSmsEnabled(groupId, false);
                } else {
                    GroupRequest.setGroupSmsEnabled(groupId, true);
                }
            }
        };
        // When groupId differs from the master id, the invite rows are hidden and the anExcuse row
        // shows only if the master's id is among the managers; otherwise all of these rows show.
        if (groupId != MasterManager.getMasterId()) {
            $(R.id.group_profile_invite_setting).setVisibility(View.GONE);
            $(R.id.group_profile_invite_describe).setVisibility(View.GONE);
            if (memberIds.contains(MasterManager.getMasterId())) {
                anExcuseLayout.setVisibility(View.VISIBLE);
                anExcuseTips.setVisibility(View.VISIBLE);
                anExcuseSwitch.setOnClickListener(onSingleClickListener);
            } else {
                anExcuseLayout.setVisibility(View.GONE);
                anExcuseTips.setVisibility(View.GONE);
            }
        } else {
            $(R.id.group_profile_invite_setting).setVisibility(View.VISIBLE);
            $(R.id.group_profile_invite_describe).setVisibility(View.VISIBLE);
            anExcuseLayout.setVisibility(View.VISIBLE);
            anExcuseTips.setVisibility(View.VISIBLE);
            anExcuseSwitch.setOnClickListener(onSingleClickListener);
        }

        // Sends the opposite of the cached isPending(); the switch's selection is set from
        // isPending() in showGroupInfo.
        inviteSwitch.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                if (groupInfo == null) {
                    return;
                }
                if (groupInfo.isPending()) {
                    GroupRequest.setGroupGiftInfoEnabled(groupId, false);
                } else {
                    GroupRequest.setGroupGiftInfoEnabled(groupId, true);
                }
            }
        });

        // All of these route to onClick, which does nothing while isLocked is true.
        joinButton.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        notifySettingLayout.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        avatar.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // A dirty cached entry is not drawn, and isLocked copies that state so clicks wait until
        // fresh data is shown.
        GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
        isLocked = groupInfo.isDirty();// 初始化锁定状态
        if (!groupInfo.isDirty()) {
            showGroupInfo(groupInfo);
        }
        // This code is registered only when groupId equals the master id, ahead of the shared
        // codes.
        if (groupId == MasterManager.getMasterId()) {
            registerMessages(40130047);
        }
        registerMessages(messageCodes);
        // Both requests go out after registration, so a reply arriving afterwards has a handler.
        GroupInfoManager.getGroupInfo(groupId, null, true);
        GroupRequest.getGroupSmsCache(groupId, 1, 19900101);
    }

    private void checkGroupAlive(GroupInfo info) {
        // When the cached info reports isCreate() as false, shows the dismissed toast and closes
        // the screen.
        if (!info.isCreate()) {
            showToast(R.string.group_dismiss_success);
            finish();
        }
    }

    private void addMember(int userID) {
        // The new GroupMember exists only to compare ids; a duplicate id returns without adding,
        // and a null list is left alone.
        GroupMember member = new GroupMember(userID);
        if (members != null) {
            for (GroupMember groupMember : members) {
                if (groupMember.getUserId() == member.getUserId()) {
                    return;
                }
            }
            members.add(member);
        }
    }

    private void removeMember(int userID) {
        // With no local list there is nothing to remove, so the list is requested from
        // GroupMemberCache instead.
        if (members == null || members.isEmpty()) {
            GroupMemberCache.requestMembers(groupId, 1, true);
            return;
        }
        for (GroupMember groupMember : members) {
            if (groupMember.getUserId() == userID) {
                // Returning right after remove keeps the for-each loop from stepping over a
                // changed list, which would throw ConcurrentModificationException; only the first
                // match is removed.
                members.remove(groupMember);
                return;
            }
        }
    }

    private void showGroupInfo(GroupInfo groupInfo) {
        getHeader().getTitleText().setText(groupInfo.getName());
        GroupAvatarLoader.loadAvatar(groupInfo.getGroupId(), avatar, avatarOptions);
        GroupAvatarLoader.loadAvatar(groupInfo.getGroupId(), headerBlurAvatar, blurOptions);
        idText.setText(String.valueOf(groupInfo.getGroupId()));

        if (TextUtils.isEmpty(groupInfo.getArea())) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(groupInfo.getArea());
        }
        showCategory(groupInfo);
        // Both count labels are filled whichever layout is shown next, using the
        // common_person_number format.
        notJoinedMemberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
        memberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.common_date_format_year_month_day), Locale.getDefault());
        // getCreateTime() is read as seconds; multiplying by the long 1000L keeps the millisecond
        // value from overflowing int, which would happen for any value above about 2,147,483
        // seconds.
        String formatDate = format.format(new Date(groupInfo.getCreateTime() * 1000L));
        createTimeText.setText(String.format(getString(R.string.group_create_time), formatDate));
        // The two switches take their selected state from the cache here.
        inviteSwitch.setSelected(groupInfo.isPending());
        anExcuseSwitch.setSelected(groupInfo.isLocked());
        if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
            // An empty introduction falls back to the category helper's default text.
            introduceText.setText(GroupCategoryHelper.getDefaultIntroduce(getContext()));
        } else {
            introduceText.setText(groupInfo.getIntroduce());
        }
        // isMember() picks the layout, and each layout hides the views the other shows.
        if (groupInfo.isMember()) {
            showJoinedLayout(groupInfo);
        } else {
            showNotJoinedLayout(groupInfo);
        }
    }

    private void showCategory(GroupInfo groupInfo) {
        // An unknown category id gives null and hides the label.
        GroupCategory category = GroupCategoryHelper.getCategory(groupInfo.getCategoryId());
        if (category == null) {
            categoryText.setVisibility(View.GONE);
        } else {
            categoryText.setVisibility(View.VISIBLE);
            categoryText.setText(category.getName());
            // The label's background must be a GradientDrawable or the cast throws; its color
            // becomes the category color at alpha 204 of 255, which is 80% opacity.
            GradientDrawable drawable = (GradientDrawable) categoryText.getBackground();
            drawable.setColor(category.getColor());
            drawable.setAlpha(204);// 80%透明度
        }
    }

    private void showNotJoinedLayout(GroupInfo groupInfo) {
        // Hides the member-only rows and shows the join button and the gender and age rings.
        getHeader().getRightIconButton().setVisibility(View.GONE);

        nicknameLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.GONE);
        notifySettingLayout.setVisibility(View.GONE);
        $(R.id.group_profile_invite_describe).setVisibility(View.GONE);
        modifyLayout.setVisibility(View.GONE);
        memberAvatars.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);

        memberNotJoinedLayout.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);

        // Passes the group id to loadMasterInfo as the user whose card fills the master row.
        loadMasterInfo(groupInfo.getGroupId());
        showMemberCount(groupInfo);
        showGenderProgress(groupInfo);
        showAgeProgress(groupInfo);
    }

    private void showJoinedLayout(GroupInfo groupInfo) {
        getHeader().getRightIconButton().setVisibility(View.VISIBLE);

        memberNotJoinedLayout.setVisibility(View.GONE);
        joinButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // The modify row shows when groupId equals the master id or the master is a manager; the
        // invite describe row below needs both.
        if (groupInfo.getGroupId() == MasterManager.getMasterId() || memberIds.contains(MasterManager.getMasterId())) {
            modifyLayout.setVisibility(View.VISIBLE);
        } else {
            modifyLayout.setVisibility(View.GONE);
        }
        nicknameLayout.setVisibility(View.VISIBLE);
        memberLayout.setVisibility(View.VISIBLE);
        notifySettingLayout.setVisibility(View.VISIBLE);
        if (groupId == MasterManager.getMasterId() && memberIds.contains(MasterManager.getMasterId())) {
            $(R.id.group_profile_invite_describe).setVisibility(View.VISIBLE);
        } else {
            $(R.id.group_profile_invite_describe).setVisibility(View.GONE);
        }

        memberAvatars.setVisibility(View.VISIBLE);
        clearLayout.setVisibility(View.VISIBLE);

        setNotifyState(groupInfo.getDisturbSet());
        loadMasterInfo(groupInfo.getGroupId());
        showMyNickname(groupInfo);
        showMemberCount(groupInfo);

        // Draws from members as it stands; before the first member list arrives it is empty, and
        // the member list branch in handleMessage redraws later.
        refreshMemberAvatars(groupId, members);
    }

    private void setNotifyState(int value) {
        // 0, 1 and 2 map to the three string resources; any other value leaves the previous text.
        switch (value) {
            case 0:
                notifyStateText.setText(R.string.group_message_reciver_and_remind);
                break;
            case 1:
                notifyStateText.setText(R.string.group_message_reciver_no_remind);
                break;
            case 2:
                notifyStateText.setText(R.string.group_message_forbid);
                break;
            default:
                break;
        }
    }

    private void showMyNickname(GroupInfo groupInfo) {
        // Falls back from the group nickname to the master's name, then to a placeholder string
        // when both are empty.
        String myNicknameTemp = groupInfo.getNickName();
        if (TextUtils.isEmpty(myNicknameTemp)) {
            myNicknameTemp = MasterManager.getMasterName();
            if (TextUtils.isEmpty(myNicknameTemp)) {
                myNicknameTemp = getString(R.string.group_member_not_nick_name);
            }
        }
        myNicknameText.setText(myNicknameTemp);
    }

    private void showMemberCount(GroupInfo groupInfo) {
        // Same two labels as in showGroupInfo, redrawn here after the member count changes.
        memberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
        notJoinedMemberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
    }

    private void refreshMemberAvatars(final int groupId, final List<GroupMember> members) {
        // Does nothing while the strip is hidden; with no width yet because layout has not run,
        // the draw waits for the next global layout, and the listener removes itself so it fires
        // once.
        if (memberAvatars.getVisibility() == View.VISIBLE) {
            if (memberAvatars.getWidth() > 0) {
                memberAvatars.showMembers(groupId, members);
            } else {
                ViewTreeObserver observer = memberAvatars.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Uses the list reference captured at call time, not whatever the members
                        // field holds when layout runs.
                        memberAvatars.showMembers(groupId, members);
                        memberAvatars.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    private void loadMasterInfo(final int userId) {
        // View updates are posted to the UI thread through Dispatcher.runOnUiThread; a timeout
        // leaves the master row as it was.
        UserCardManager.requestCardWithOptions(userId, new Callback() {
            @Override
            public void onCallback(int type, int result, final Object o) {
                onCardLoaded(type, result, (UserCard) o);
            }

            @Override
            public void onTimeout(int type) {

            }

            private void onCardLoaded(int type, int result, final UserCard userCard) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterNameText.setText(userCard.getUserName());
                        // The avatar is loaded by the userId passed in, not by an id from the
                        // card.
                        AvatarOrnamentHelper.loadAvatar(userId, masterAvatar, masterAvatarOptions);
                    }
                });
            }

        }, false, false);
    }

    /**
     * 计算男女人数比例的进度
     */
    public void showGenderProgress(GroupInfo groupInfo) {
        // 男性进度
        double maleCount = (double) groupInfo.getMaleCount();
        // Both totals are the current member count. Example: 12 male of 40 gives 12 / 40 * 100 =
        // 30, and 1 of 3 gives 33.33, cut to 33 by the int cast.
        double oneTotal = (double) groupInfo.getCurrentMemberCount();
        // 女性进度
        double femaleCount = (double) groupInfo.getFemaleCount();
        double twoTotal = (double) groupInfo.getCurrentMemberCount();

        // The rings use the same counts as integers: the member total as max and each gender count
        // as progress.
        maleProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        maleProgress.setProgress(groupInfo.getMaleCount());
        femaleProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        femaleProgress.setProgress(groupInfo.getFemaleCount());

        // 人数与百分比
        maleCountText.setText(getString(R.string.group_man_count, String.valueOf(groupInfo.getMaleCount())));
        femaleCountText.setText(getString(R.string.group_girl_count, String.valueOf(groupInfo.getFemaleCount())));
        malePercentText.setText(getString(R.string.group_man_percent, String.valueOf((int) (maleCount / oneTotal * 100))));
        // Both percentage labels use the group_man_percent format.
        femalePercentText.setText(getString(R.string.group_man_percent, String.valueOf((int) (femaleCount / twoTotal * 100))));
    }

    /**
     * 计算年龄的进度
     */
    public void showAgeProgress(GroupInfo groupInfo) {
        // getMinLevel() is the count for the third ring, with the current member count as max; the
        // percentage is computed and truncated as in showGenderProgress, so 5 of 20 gives 25.
        double ageCount = (double) groupInfo.getMinLevel();
        double ageTotal = (double) groupInfo.getCurrentMemberCount();
        ageProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        ageProgress.setProgress(groupInfo.getMinLevel());

        ageCountText.setText(getString(R.string.group_age_count, String.valueOf(groupInfo.getMinLevel())));
        agePercentText.setText(getString(R.string.group_man_percent, String.valueOf((int) (ageCount / ageTotal * 100))));
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Opens the more-settings screen for groupId; its button shows only in the joined layout.
        GroupPopMoreSettingUI.start(GroupProfileUI.this, groupId);
    }

    @Override
    public void onClick(View v) {
        // Ignored while isLocked is true, which lasts from onInitData until the refresh branch in
        // handleMessage clears it.
        if (isLocked) return;
        switch (v.getId()) {
            case R.id.group_profile_avatar:
                GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                // ShowAvatarUI gets 3 when the info is dirty, the group is not created, or the
                // avatar token is nonzero, and 1 otherwise.
                if (groupInfo.isDirty() || !groupInfo.isCreate() || groupInfo.getAvatarToken() != 0) {
                    ShowAvatarUI.start(this, groupId, avatar, 3);
                } else {
                    ShowAvatarUI.start(this, groupId, avatar, 1);
                }
                break;
            case R.id.group_profile_join:
                // Queries the relation for groupId first; the join is tried only when
                // isUserTypeOne is false.
                FriendManager2.queryUserRelation(groupId, new Callback() {
                    @Override
                    public void onCallback(int type, int result, Object o) {
                        Friend friend = (Friend) o;
                        onFriendLoaded(type, result, friend);
                    }

                    @Override
                    public void onTimeout(int type) {

                    }

                    private void onFriendLoaded(int type, int result, final Friend friend) {
                        if (FriendManager2.isUserTypeOne(friend)) { // 在对方黑名单里
                            showToast(R.string.group_join_black_tips);
                        } else {
                            GroupInfo groupInfo = GroupInfoManager.getGroupInfoOrDefault(groupId);
                            // A dirty entry or a full group refuses the join: with a maximum of
                            // 500, 499 members allows it and 500 shows the max-count toast.
                            if (!groupInfo.isDirty() && groupInfo.getMemberCount() < groupInfo.getMaxMemberCount()) {
                                GroupJoinManager.joinGroup(getContext(), groupId);
                            } else {
                                showToast(R.string.group_cannot_join_max_count);
                            }
                        }
                    }
                });
                break;
            case R.id.group_profile_nickname:
                // Requires a connection; the editor receives the current group nickname and
                // groupId.
                if (NetworkHelper.isConnected(this)) {
                    GroupInfo groupInfoTemp = GroupInfoManager.getGroupInfoOrDefault(groupId);
                    GroupSetupEditUI.start(this, GroupSetupEditUI.EditType.NICKNAME, groupInfoTemp.getNickName(), groupId);
                } else {
                    showToast(R.string.common_network_unavailable);
                }
                break;
            case R.id.group_profile_member:
                GroupMemberUI.start(this, groupId);
                break;
            case R.id.group_profile_notify_setting:
                GroupInfo groupInfoTemp = GroupInfoManager.getGroupInfoOrDefault(groupId);
                // With no cached info the message settings screen starts with 0.
                if (groupInfoTemp == null) {
                    GroupMessageSettingUI.start(this, groupId, 0);
                } else {
                    GroupMessageSettingUI.start(this, groupId, groupInfoTemp.getDisturbSet());
                }
                break;
            case R.id.group_profile_modify:
                GroupSettingUI.start(this, groupId);
                break;
            case R.id.group_profile_master:
                FriendHomeUI.start(getContext(), groupId, 0, 2, GroupProfileUI.class.getSimpleName());
                break;
            case R.id.group_profile_clear_layout:
                // Back presses and outside taps do not cancel the dialog, so a button must be
                // picked; only OK removes the session for groupId.
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.group_chat_clear_history_tips);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.removeSession(groupId);
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                break;
        }
    }
}
