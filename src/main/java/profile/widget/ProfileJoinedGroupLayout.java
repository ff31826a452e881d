/*
 * Lists up to three of a user's groups as inflated rows, with the given current group first.
 * showGroups adds every entry whose id matches the current group, then fills with the other
 * entries until there are three children. bindGroup reads the cached GroupInfo. If the entry is
 * dirty, it requests a load with a GroupCallback, which posts back to the view and calls bindGroup
 * again on the same holder. Otherwise it fills the avatar, name, category tag and master tag, and
 * sets the click handlers. The callback holds the layout and holder weakly. Each holder stays
 * reachable through its root view's tag.
 */
package profile.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.GroupCategory;

import group.GroupChatUI;
import group.GroupProfileUI;
import group.chat.GroupCategoryHelper;
import group.chat.GroupInfoManager;
import group.photo.GroupAvatarLoader;
import group.model.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProfileJoinedGroupLayout extends LinearLayout {

    /**
     * The id whose row shows the master tag. It is set in showGroups before any row is bound.
     */
    private int currentGroupId;

    private ImageOptions avatarOptions;

    public ProfileJoinedGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileJoinedGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
    }

    public void showGroups(int groupId, List<GroupInfo> groupInfoList) {
        // Each call replaces all previous rows.
        this.removeAllViews();
        currentGroupId = groupId;
        for (GroupInfo groupInfo : groupInfoList) {
            // Every entry with the current id is added here, and this loop has no cap.
            if (groupInfo.getGroupId() == groupId) {
                ViewHolder viewHolder = new ViewHolder(getContext());
                bindGroup(groupInfo, viewHolder);
                this.addView(viewHolder.root);
            }
        }

        for (GroupInfo groupInfo : groupInfoList) {
            if (groupInfo.getGroupId() == groupId) {
                continue;
            }
            // The check runs before each add. Example: with current id 7 and ids [3, 7, 5, 9], the
            // rows are 7, 3 and 5, and 9 is dropped.
            if (getChildCount() >= 3) {
                break;
            }
            ViewHolder viewHolder = new ViewHolder(getContext());
            bindGroup(groupInfo, viewHolder);
            this.addView(viewHolder.root);
        }
    }

    private void bindGroup(GroupInfo groupInfo, ViewHolder viewHolder) {
        // The display uses the cached entry. The passed GroupInfo supplies only the id and the
        // master-tag check.
        GroupInfo cacheInfo = GroupInfoManager.getGroupInfoOrDefault(groupInfo.getGroupId());
        if (cacheInfo.isDirty()) {
            // While the cache is dirty, the row keeps its inflated defaults until the callback
            // binds it again.
            GroupInfoManager.getGroupInfo(groupInfo.getGroupId(), new GroupCallback(this, viewHolder), true);
        } else {
            // The avatar options are built once, on the first clean bind, and shared by every row.
            if (avatarOptions == null) {
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.showImageOnLoading(R.drawable.default_avatar_failed);
                builder.showImageOnFail(R.drawable.default_avatar_failed);
                builder.isRounded(true);
                builder.RoundedType(ImageOptions.RoundedType.Corner);
                builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0f));
                avatarOptions = builder.build();
            }
            viewHolder.iconView.setVisibility(VISIBLE);
            viewHolder.nameView.setVisibility(VISIBLE);
            GroupAvatarLoader.loadAvatar(cacheInfo.getGroupId(), viewHolder.iconView, avatarOptions);
            viewHolder.nameView.setText(cacheInfo.getName());

            GroupCategory category = GroupCategoryHelper.getCategory(cacheInfo.getCategoryId());
            // Without a known category, the category tag is hidden.
            if (category == null) {
                viewHolder.labelView.setVisibility(GONE);
            } else {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(ViewHelper.dp2px(getContext(), 2.0f));
                gd.setColor(category.getColor());
                viewHolder.labelView.setText(category.getName());
                viewHolder.labelView.setBackgroundDrawable(gd);
                viewHolder.labelView.setVisibility(VISIBLE);
            }

            // The master tag appears only on the current group's row, in the theme color.
            if (groupInfo.getGroupId() == currentGroupId) {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(ViewHelper.dp2px(getContext(), 2.0f));
                gd.setColor(getContext().getResources().getColor(R.color.v5_theme_color));
                viewHolder.masterLabelView.setBackgroundDrawable(gd);
                viewHolder.masterLabelView.setVisibility(VISIBLE);
            } else {
                viewHolder.masterLabelView.setVisibility(GONE);
            }

            // Tapping the avatar always opens the group profile.
            viewHolder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupProfileUI.start(ProfileJoinedGroupLayout.this.getContext(), groupInfo.getGroupId());
                }
            });

            viewHolder.dataLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is read from the cache at tap time, so a change since binding is
                    // respected. A member opens the group chat, and anyone else opens the profile.
                    GroupInfo latestInfo = GroupInfoManager.getGroupInfoOrDefault(groupInfo.getGroupId());
                    if (latestInfo.isMember()) {
                        GroupChatUI.start(ProfileJoinedGroupLayout.this.getContext(), groupInfo.getGroupId());
                    } else {
                        GroupProfileUI.start(ProfileJoinedGroupLayout.this.getContext(), groupInfo.getGroupId());
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one inflated group row.
     */
    private static class ViewHolder {

        View root;
        LinearLayout dataLayout;
        RecyclingImageView iconView;
        TextView nameView;
        TextView labelView;
        TextView masterLabelView;


        public ViewHolder(Context context) {
            root = View.inflate(context, R.layout.layout_profile_group, null);
            // Keeps this holder reachable for as long as its row view is alive.
            root.setTag(this);
            dataLayout = (LinearLayout) root.findViewById(R.id.profile_group_data1);
            iconView = (RecyclingImageView) root.findViewById(R.id.profile_group_icon_avatar);
            nameView = (TextView) root.findViewById(R.id.profile_group_name);
            labelView = (TextView) root.findViewById(R.id.profile_group_label);
            masterLabelView = (TextView) root.findViewById(R.id.profile_group_master_label);
        }
    }

    /**
     * The callback is static and holds weak references, so a pending load does not keep the layout
     * or the row alive.
     */
    private static class GroupCallback implements Callback<GroupInfo> {

        private WeakReference<ProfileJoinedGroupLayout> layoutRef;

        private WeakReference<ViewHolder> holderRef;

        public GroupCallback(ProfileJoinedGroupLayout layout, ViewHolder holder) {
            layoutRef = new WeakReference<>(layout);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onCallback(int flag, int reason, GroupInfo data) {
            onGroupLoaded(flag, reason, data);
        }

        @Override
        public void onTimeout(int flag) {

        }

        public void onGroupLoaded(int flag, int reason, final GroupInfo groupInfo) {
            ProfileJoinedGroupLayout layout = layoutRef.get();
            if (layout != null) {
                // post moves the rebind onto the UI thread through the view's message queue.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroup(groupInfo);
                    }
                });
            }
        }

        private void refreshGroup(GroupInfo groupInfo) {
            ProfileJoinedGroupLayout layout = layoutRef.get();
            ViewHolder viewHolder = holderRef.get();
            // If the layout or the holder has been collected, the loaded data is dropped.
            if (layout != null && viewHolder != null) {
                layout.bindGroup(groupInfo, viewHolder);
            }
        }
    }
}
