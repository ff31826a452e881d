/*
 * GridView measured with an effectively unbounded AT_MOST height, so it takes the full height of
 * all its rows instead of scrolling. Shifting by 2 keeps the size within the 30 size bits of
 * MeasureSpec.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TopicGridView extends GridView {
    public TopicGridView(Context context) {
        super(context);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以近乎无限的高度测量，使所有行都能完整显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
