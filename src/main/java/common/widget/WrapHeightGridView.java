/*
 * A GridView that, when its layout height is WRAP_CONTENT, is measured with an AT_MOST bound large
 * enough to fit all its rows instead of the height spec from its parent.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapHeightGridView extends GridView {

    public WrapHeightGridView(Context context) {
        super(context);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeightSpec;
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
            // two bits carry the mode.
            mHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            mHeightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, mHeightSpec);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
