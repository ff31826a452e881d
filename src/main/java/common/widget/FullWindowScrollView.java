/*
 * Makes a ScrollView that is always measured at the full display width and height instead of its
 * parent's size, and that neither intercepts nor consumes touch events, so touches pass through to
 * the views around it.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FullWindowScrollView extends ScrollView {

    public FullWindowScrollView(Context context) {
        this(context, null);
    }

    public FullWindowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // MeasureSpec.getMode returns the mode already in its high bits, so adding it to the pixel
        // size builds a spec with the display size and the parent's mode.
        super.onMeasure(displayMetrics.widthPixels + MeasureSpec.getMode(widthMeasureSpec), displayMetrics.heightPixels + MeasureSpec.getMode(heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
