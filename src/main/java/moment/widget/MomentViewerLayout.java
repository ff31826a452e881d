/*
 * Shows up to three overlapping round avatars taken from a list of viewers, ranked users or plain
 * user ids. The image views come from the inflated layout, and initView collects them in reverse
 * child order. Each setter hides every child, then sizes, positions and loads the first entries
 * into the front of that list. The three setters differ only in the id source and the sizes used.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moment.model.ViewerInfo;

import renlalia.model.RankUser;

public class MomentViewerLayout extends RelativeLayout {

    private List<RecyclingImageView> avatarViews;
    private Context context;

    public MomentViewerLayout(Context context) {
        this(context, null);
    }

    public MomentViewerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentViewerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_moment_viewer, this);

        int childCount = getChildCount();
        // Every child of the inflated layout is cast to RecyclingImageView, so the layout must
        // hold only such views.
        avatarViews = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            RecyclingImageView child = (RecyclingImageView) getChildAt(i);
            avatarViews.add(child);
        }
        // After reversing, index 0 is the last child, which a RelativeLayout draws on top, so the
        // first entry's avatar covers the one to its right.
        Collections.reverse(avatarViews);
    }

    public void setData(List<ViewerInfo> viewerList) {
        // More than three entries still show only three; an empty list leaves all of them hidden.
        int onScreenCount = Math.min(3, viewerList.size());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();

        // Hiding all first keeps avatars from an earlier, longer list from staying on screen.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }

        for (int i = 0; i < onScreenCount; i++) {
            RecyclingImageView child = avatarViews.get(i);
            child.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Avatars of 20dp placed 16dp apart overlap by 4dp; for example, i = 2 gives a 32dp
            // left margin.
            params.width = ViewHelper.dp2px(context, 20.0F);
            params.height = ViewHelper.dp2px(context, 20.0F);
            params.leftMargin = ViewHelper.dp2px(context, i * 16);
            child.setLayoutParams(params);
            AvatarOrnamentHelper.loadAvatar(viewerList.get(i).getUserId(),child,options);
        }

    }

    public void setRenlaliaInfoData(List<RankUser> rankUser) {
        int onScreenCount = Math.min(3, rankUser.size());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }

        for (int i = 0; i < onScreenCount; i++) {
            RecyclingImageView child = avatarViews.get(i);
            child.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Avatars of 28dp placed 20dp apart overlap by 8dp.
            params.width = ViewHelper.dp2px(context, 28.0F);
            params.height = ViewHelper.dp2px(context, 28.0F);
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            child.setLayoutParams(params);
            // A null entry loads with user id 0.
            int userId = rankUser.get(i)==null?0:rankUser.get(i).getUserId();
            AvatarOrnamentHelper.loadAvatar(userId,child,options);
        }
    }

    /**
     * Same sizing as setRenlaliaInfoData, but takes ids directly; calling it with no arguments
     * hides every avatar.
     */
    public void setData(int... userIds) {
        int onScreenCount = Math.min(3, userIds.length);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions options = builder.build();

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }

        for (int i = 0; i < onScreenCount; i++) {
            RecyclingImageView child = avatarViews.get(i);
            child.setVisibility(VISIBLE);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.width = ViewHelper.dp2px(context, 28.0F);
            params.height = ViewHelper.dp2px(context, 28.0F);
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            child.setLayoutParams(params);
            AvatarOrnamentHelper.loadAvatar(userIds[i],child,options);
        }
    }
}
