/*
 * Share-link layout for an ordinary moment; it adds nothing to ContentShareBaseLayout, whose
 * constructor inflates, styles and wires the row.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

/***************************************
 * 包含分享链接的动态内容布局
 ****************************************/
class ContentShareDefaultLayout extends ContentShareBaseLayout {

    public ContentShareDefaultLayout(Context context) {
        this(context, null);
    }

    public ContentShareDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentShareDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This private initViews is empty, so construction is exactly the base class's.
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
    }
}
