/*
 * Shows a video moment's text in a vertical layout inflated from layout_content_video, on top of
 * the base layout's handling of the same moment. When the moment has no content, both the text and
 * its more link are hidden. Otherwise the text is shown and filled through the shared emoji text
 * cache.
 */
package moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import moment.model.MomentInfo;

/**
 * 默认的视频动态布局
 */
public class ContentVideoDefaultLayout extends ContentVideoBaseLayout {
    public ContentVideoDefaultLayout(Context context) {
        this(context, null);
    }

    public ContentVideoDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentVideoDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void setVideoText(MomentInfo momentInfo) {
        super.setVideoText(momentInfo);
        // TextUtils.isEmpty treats both null and "" as empty, so either case hides both views
        // instead of showing a blank line.
        if (TextUtils.isEmpty(momentInfo.getContent())) {
            videoText.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        } else {
            // Visibility must be set back explicitly, because an earlier call for an empty moment
            // leaves the text GONE.
            videoText.setVisibility(View.VISIBLE);
            EmojiTextCache.getInstance().showText(getContext(), momentInfo.getContent(), momentInfo.getExtra(), videoText);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_content_video;
    }
}
