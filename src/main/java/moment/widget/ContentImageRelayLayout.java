/*
 * Variant layout that inflates layout_content_image_relay, keeps the text area always visible, and
 * sets the moment's display name on the text view before its content.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import moment.data.MomentUtils;
import moment.model.MomentInfo;

/**
 * 转发content中的图文布局
 */

class ContentImageRelayLayout extends ContentImageBaseLayout{

    public ContentImageRelayLayout(Context context) {
        this(context, null);
    }

    public ContentImageRelayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentImageRelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    protected void setImageText(MomentInfo momentInfo) {
        // Unlike the default layout, this one keeps the text area visible even when there is no
        // content.
        super.setImageText(momentInfo);
        contentLayout.setVisibility(VISIBLE);
        contentText.setUserName(MomentUtils.getDisplayName(momentInfo));
        // The content follows a two-space prefix. Null content becomes an empty string, so only
        // the two spaces are passed as text.
        EmojiTextCache.getInstance().showText(getContext(), "  " + (momentInfo.getContent() == null ? "" : momentInfo.getContent()), momentInfo.getExtra(), contentText);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_content_image_relay;
    }
}
