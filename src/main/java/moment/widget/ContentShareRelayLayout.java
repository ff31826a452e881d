/*
 * Share-link layout used as a forward preview inside ContentRelayLayout; inflation, styling and
 * click handling all come from ContentShareBaseLayout.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

/***************************************
 * 包含分享链接的动态内容布局
 ****************************************/
class ContentShareRelayLayout extends ContentShareBaseLayout {

    public ContentShareRelayLayout(Context context) {
        this(context, null);
    }

    public ContentShareRelayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentShareRelayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This private initViews is empty and does not replace the base one.
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
    }

}
