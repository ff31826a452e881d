/*
 * Sets the layout's height from its measured width and a width-to-height ratio, which defaults to
 * 1 so the layout is square. Changing the ratio starts a new layout pass.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 按宽高比决定高度的 RelativeLayout, 默认为正方形.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private float width2Height = 1f;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param ratio 宽 / 高
     */
    public void setWidth2Height(float ratio) {
        // Zero and negative ratios are ignored, so the division in onMeasure always uses a
        // positive ratio. An unchanged ratio skips a needless relayout.
        if (ratio > 0 && ratio != width2Height) {
            width2Height = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is the width divided by the ratio, rounded. A 300px width with ratio 1.5 gives
        // 200, which is passed on as an EXACTLY spec.
        int height = Math.round(width / width2Height);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
