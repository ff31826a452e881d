/*
 * Shows a couple's avatars as two round icons for a discover-page entry. The inflated layout's
 * direct children are kept in reverse order; each is a FrameLayout holding an image at index 0 and
 * a border view at index 1. setLoversInfoData hides them all, then styles and reveals the first
 * two of that reversed list. It loads the user's avatar into one and the peer's into the other.
 */
package moment.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image.AvatarOrnamentHelper;

import couple.model.CpValueRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发现首页CP icon 布局
 */

public class DiscoverLoversViewerLayout extends RelativeLayout {

    /**
     * Reverse of the child order, so index 0 is the last child, which Android draws on top of the
     * earlier ones.
     */
    private List<FrameLayout> layouts;
    private Context context;

    public DiscoverLoversViewerLayout(Context context) {
        this(context, null);
    }

    public DiscoverLoversViewerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverLoversViewerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this as root attaches the layout's views as direct children of this
        // RelativeLayout, which the loop below collects.
        LayoutInflater.from(context).inflate(R.layout.layout_discover_lovers_viewer, this);

        int count = getChildCount();
        layouts = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The cast requires every direct child of the inflated layout to be a FrameLayout.
            FrameLayout layout = (FrameLayout) getChildAt(i);
            layouts.add(layout);
        }
        //倒序排列
        Collections.reverse(layouts);
    }

    public void setLoversInfoData(CpValueRecord record) {
        // A null record leaves the current avatars as they are, because the hide step below is
        // skipped too.
        if (record == null) {
            return;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        ImageOptions imageOptions = builder.build();
        // All children are hidden first, so any beyond the two shown stay GONE.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(GONE);
        }

        // Needs at least two children, since layouts.get(1) is read.
        for (int i = 0; i < 2; i++) {
            FrameLayout layout = layouts.get(i);
            LayoutParams params = (LayoutParams) layout.getLayoutParams();
            //调整 每个 icon 的margin
            params.leftMargin = ViewHelper.dp2px(context, i * 20);
            //应用到布局里面
            layout.setLayoutParams(params);
            //显示
            layout.setVisibility(VISIBLE);
            View border = layout.getChildAt(1);
            //设置边框样式
            border.setBackgroundResource(R.drawable.shape_moment_discover_image_circle_border);
            RecyclingImageView icon = (RecyclingImageView) layout.getChildAt(0);
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
            //调整头像的大小
            iconParams.width = ViewHelper.dp2px(context, 24f);
            iconParams.height = ViewHelper.dp2px(context, 24f);
            iconParams.gravity = Gravity.CENTER;
            icon.setLayoutParams(iconParams);
            // i = 0 comes from the last child, drawn on top, and gets the record's user; i = 1
            // gets the peer.
            if (i == 0) {
                AvatarOrnamentHelper.loadAvatar(record.getUserId(), icon, imageOptions);
            } else {
                AvatarOrnamentHelper.loadAvatar(record.getPeerId(), icon, imageOptions);
            }
        }
    }
}
