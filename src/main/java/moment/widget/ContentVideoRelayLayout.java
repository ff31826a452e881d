/*
 * Shows a reposted video moment's text in a vertical layout from layout_content_video_relay,
 * putting the display name from MomentUtils on the text view ahead of the content. Unlike the
 * default layout, it never hides the text, even when the moment has no content.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import moment.data.MomentUtils;
import moment.model.MomentInfo;

/**
 * 动态， 转发动态
 */

public class ContentVideoRelayLayout extends ContentVideoBaseLayout {
    public ContentVideoRelayLayout(Context context) {
        this(context, null);
    }

    public ContentVideoRelayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentVideoRelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
    }

    @Override
    protected void setVideoText(MomentInfo momentInfo) {
        super.setVideoText(momentInfo);
        videoText.setUserName(MomentUtils.getDisplayName(momentInfo));
        // Two spaces are put before the content, which then goes to the emoji cache. Null content
        // becomes an empty string, so the view still gets the spaces after the name.
        EmojiTextCache.getInstance().showText(getContext(), "  " + (momentInfo.getContent() == null ? "" : momentInfo.getContent()), momentInfo.getExtra(), videoText);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_content_video_relay;
    }
}
