/*
 * Plain recording layout that supplies the record layout resource and stacks its children
 * vertically, keeping the base class's empty name prefix.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jiubanapp.android.R;

/***************************************
 * 包含一段录音的动态内容布局
 ****************************************/
class ContentRecordDefaultLayout extends ContentRecordBaseLayout {

    public ContentRecordDefaultLayout(Context context) {
        this(context, null);
    }

    public ContentRecordDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentRecordDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This private initViews runs after the base constructor has inflated the layout; being
        // private, it does not replace the base's own initViews.
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_content_record;
    }

}
