/*
 * Fills one horizontal row with round 48dp avatars: first the entry whose id equals the given
 * group id, then an add button when allowed, then the other members until the row has no room
 * left. Each avatar carries an Integer tag that onClick reads, with -1 opening the invite screen
 * for the stored id and any other value opening that user's home screen. Every add is checked
 * against the row's current width, so if showMembers runs before layout, getWidth is 0 and no
 * avatar is added.
 */
package group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;

import friend.FriendHomeUI;

import group.GroupInviteUI;
import group.chat.GroupInfoManager;
import group.model.GroupMember;

import java.util.List;

public class MemberAvatarLayout extends LinearLayout implements View.OnClickListener {

    private ImageOptions avatarOptions;
    /**
     * Holds the id passed as chatGroupId to showMembers; onClick hands it to the invite screen.
     */
    private int userId;

    public MemberAvatarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberAvatarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    /**
     * Rebuilds the row from scratch on each call, so repeated calls do not stack avatars.
     */
    public void showMembers(int chatGroupId, List<GroupMember> memberList) {
        setVisibility(VISIBLE);

        this.removeAllViews();
        this.userId = chatGroupId;

        final RecyclingImageView avatarView = getMemberAvatarView();

        avatarView.setTag(Integer.valueOf(chatGroupId));
        avatarView.setOnClickListener(this);
        AvatarOrnamentHelper.loadAvatar(chatGroupId, avatarView, avatarOptions);
        addAvatarIfFits(avatarView, -1);


        // The add button appears when the group is not pending, or when it is pending and the id
        // equals the master id from MasterManager.
        if (!GroupInfoManager.getGroupInfoOrDefault(chatGroupId).isPending() || (GroupInfoManager.getGroupInfoOrDefault(chatGroupId).isPending() && chatGroupId == MasterManager.getMasterId())) {
            final RecyclingImageView addAvatarView = getMemberAvatarView();
            addAvatarView.setTag(-1);
            addAvatarView.setOnClickListener(this);

            addAvatarView.setBackgroundResource(R.drawable.icon_group_profile_add);
            addAvatarIfFits(addAvatarView, -1);
        }

        for (int i = 0; i < memberList.size(); i++) {
            GroupMember profile = memberList.get(i);
            // Null entries and the entry already shown first are skipped.
            if (profile == null || profile.getUserId() == chatGroupId) {
                continue;
            }
            RecyclingImageView memberAvatarView = getMemberAvatarView();
            memberAvatarView.setTag(profile.getUserId());
            memberAvatarView.setOnClickListener(this);
            AvatarOrnamentHelper.loadAvatar(profile.getUserId(), memberAvatarView, avatarOptions);
            int index = getChildCount();
            // When the add button is present, each member goes in just before the last child so
            // the button stays at the end; with 3 children the next member lands at index 2.
            if (!GroupInfoManager.getGroupInfoOrDefault(chatGroupId).isPending() || (GroupInfoManager.getGroupInfoOrDefault(chatGroupId).isPending() && chatGroupId == MasterManager.getMasterId())) {
                index = getChildCount() - 1;
            }
            // Stops at the first avatar that does not fit; later members are not tried.
            boolean outOfMemory = !addAvatarIfFits(memberAvatarView, index);
            if (outOfMemory) {
                break;
            }
        }
        requestLayout();
    }

    private RecyclingImageView getMemberAvatarView() {
        int paddingLeft = ViewHelper.dp2px(getContext(), 5);
        LinearLayout.LayoutParams params = new LayoutParams(ViewHelper.dp2px(getContext(), 48), ViewHelper.dp2px(getContext(), 48));
        params.setMargins(paddingLeft, 0, paddingLeft, 0);

        RecyclingImageView avatarView = new RecyclingImageView(getContext());
        avatarView.setLayoutParams(params);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        return avatarView;
    }

    /**
     * Adds the view only if the row's measured width plus the candidate's measured width plus a
     * 5dp gap stays within the current width. With a width of 400px, a measured row of 300px, a
     * 96px avatar and a 10px gap, 406 exceeds 400, so it is rejected and false is returned.
     */
    public boolean addAvatarIfFits(View avatarView, int index) {
        measureChild(this, getMeasuredWidth(), getMeasuredHeight());
        measureAvatarView(this, avatarView);
        int size = getMeasuredWidth() + avatarView.getMeasuredWidth() + ViewHelper.dp2px(getContext(), 5);
        boolean outOfMemory = size > getWidth();
        if (!outOfMemory) {
            addView(avatarView, index);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Measures the avatar from specs built out of the row's measured size minus its padding and
     * the avatar's fixed 48dp layout params.
     */
    private static void measureAvatarView(ViewGroup viewGroup, View avatarView) {
        ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
        int childWith = getChildMeasureSpec(viewGroup.getMeasuredWidth(), viewGroup.getPaddingLeft() + viewGroup.getPaddingRight(), lp.width);
        int childHeight = getChildMeasureSpec(viewGroup.getMeasuredHeight(), viewGroup.getPaddingBottom() + viewGroup.getPaddingTop(), lp.height);
        avatarView.measure(childWith, childHeight);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int pid = (Integer) v.getTag();
            if (pid == -1) {
                // handle add member
                GroupInviteUI.start(getContext(), userId);
            } else {
                // Opens the member's home screen and also passes the simple class name of the
                // hosting context.
                FriendHomeUI.start(getContext(), pid, 0, 2, getContext().getClass().getSimpleName());
            }
        }
    }
}
