/*
 * Default moment layout that inflates layout_content_image and hides the whole text area when the
 * moment has no content.
 */
package moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import moment.model.MomentInfo;

/**
 * moment默认的图文布局
 */

public class ContentImageDefaultLayout extends ContentImageBaseLayout {

    public ContentImageDefaultLayout(Context context) {
        this(context, null);
    }

    public ContentImageDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentImageDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs after the base constructor has already inflated the layout.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    protected void setImageText(MomentInfo momentInfo) {
        // The base call sets the line cap and schedules the more-button check before the
        // visibility is decided here.
        super.setImageText(momentInfo);

        // Empty or null content hides the container, the text and the more button. Otherwise the
        // content goes to EmojiTextCache.showText together with the moment's extra data.
        if (TextUtils.isEmpty(momentInfo.getContent())) {
            contentLayout.setVisibility(GONE);
            moreTextView.setVisibility(GONE);
            contentText.setVisibility(GONE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            contentText.setVisibility(VISIBLE);
            EmojiTextCache.getInstance().showText(getContext(), momentInfo.getContent(), momentInfo.getExtra(), contentText);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_content_image;
    }
}
