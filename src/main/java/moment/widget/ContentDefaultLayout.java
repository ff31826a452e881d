/*
 * Shows one moment's content by choosing a child layout from the moment type. Each kind of child
 * is created lazily and added to this FrameLayout once. Every bind hides all existing children
 * first, so only the child for the current type is visible while the others stay attached for
 * reuse.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import moment.adapter.MomentListAdapter;
import moment.model.MomentInfo;

/**
 * moment_content中的具体content根据不同的type加载不同的布局
 */

class ContentDefaultLayout extends FrameLayout {

    private ContentImageDefaultLayout imageLayout;
    private ContentVideoDefaultLayout videoLayout;
    private ContentRecordDefaultLayout recordLayout;
    private ContentShareDefaultLayout shareLayout;
    /**
     * Forwarded to the record, video and image children on each bind; the share child does not
     * receive it.
     */
    private boolean showTextMore = true;

    public ContentDefaultLayout(Context context) {
        this(context, null);
    }

    public ContentDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    /**
     * Type 5 uses the share layout, types 2 and 3 the record layout, and types 6 and 10 the video
     * layout. Every other type uses the image layout, so a type 1 moment falls to the image
     * branch.
     */
    public void bind(MomentInfo data, MomentListAdapter.MomentActionListener listener) {
        hideAllChildren();
        int type = data.getType();
        if (type == 5) {
            if (shareLayout == null) {
                shareLayout = new ContentShareDefaultLayout(getContext());
            }

            // The 16dp top margin is applied only when the share child is first added, using the
            // LayoutParams that addView gave it.
            if (indexOfChild(shareLayout) == -1) {
                addView(shareLayout);

                ContentShareDefaultLayout shareLayout = this.shareLayout;
                if (shareLayout != null) {
                    LayoutParams layoutParams = (LayoutParams) shareLayout.getLayoutParams();
                    layoutParams.topMargin = ViewHelper.dp2px(getContext(), 16f);
                    this.shareLayout.setLayoutParams(layoutParams);
                }
            }

            shareLayout.setVisibility(VISIBLE);
            shareLayout.bind(data);
        } else if (type == 2 || type == 3) {
            if (recordLayout == null) {
                recordLayout = new ContentRecordDefaultLayout(getContext());
            }
            recordLayout.setShowTextMore(showTextMore);
            if (indexOfChild(recordLayout) == -1) {
                addView(recordLayout);
            }
            recordLayout.setVisibility(VISIBLE);
            recordLayout.bindMoment(data, listener);
        } else if (type == 6 || type == 10) {
            if (videoLayout == null) {
                videoLayout = new ContentVideoDefaultLayout(getContext());
            }
            videoLayout.setShowTextMore(showTextMore);
            if (indexOfChild(videoLayout) == -1) {
                addView(videoLayout);
            }
            videoLayout.setVisibility(VISIBLE);
            videoLayout.setData(data);
        } else {
            if (imageLayout == null) {
                imageLayout = new ContentImageDefaultLayout(getContext());
            }
            // Must come before setData, because ContentImageBaseLayout reads the flag in
            // setImageText.
            imageLayout.setShowTextMore(showTextMore);
            if (indexOfChild(imageLayout) == -1) {
                addView(imageLayout);
            }
            imageLayout.setVisibility(VISIBLE);
            imageLayout.setData(data);
        }
    }

    /**
     * 隐藏所有的子View
     */
    private void hideAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(GONE);
        }
    }

    /**
     * Takes effect on the next bind and does not change children that are already bound.
     */
    public void setShowTextMore(boolean showTextMore) {
        this.showTextMore = showTextMore;
    }
}
