/*
 * A ListView that, when its layout height is WRAP_CONTENT, is measured with a huge AT_MOST bound
 * so it takes the full height of all its items rather than the height spec from its parent.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapHeightListView extends ListView {

    /************************************************************
     * <p/>
     * Constructor
     * <p/>
     ************************************************************/
    public WrapHeightListView(Context context) {
        super(context);
    }

    public WrapHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /************************************************************
     * <p/>
     * Overrides
     * <p/>
     ************************************************************/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeightSpec;
        // getLayoutParams must already be set when this runs. For an explicit height or
        // MATCH_PARENT, the parent's spec is passed on unchanged.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Shifting right by two keeps the size within the bits a MeasureSpec reserves for
            // size; the top two bits hold the mode.
            mHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            mHeightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, mHeightSpec);
    }

}
