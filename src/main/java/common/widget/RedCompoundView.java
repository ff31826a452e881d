package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Badge holder showing either a plain dot or a count, never both; the parent view becomes visible
 * whenever either is shown.
 */
public class RedCompoundView extends FrameLayout {

    private RedDotView redDot;
    private RedDotCountView redDotCount;

    public RedCompoundView(Context context) {
        this(context, null, 0);
        // Made in code, so onFinishInflate never runs to add the children.
        addView(redDot);
        addView(redDotCount);
    }

    public RedCompoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        redDot = new RedDotView(context);
        redDotCount = new RedDotCountView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // An inflated holder adds its children here; one made in code adds them in its constructor.
        addView(redDot);
        addView(redDotCount);
    }

    public void showRedDot() {
        setVisibility(VISIBLE);

        redDotCount.setVisibility(GONE);
        redDot.setVisibility(VISIBLE);
    }

    public void setCount(int count) {
        setVisibility(VISIBLE);

        // The count is set after the visibility switch so its view is already showing.
        redDotCount.setVisibility(VISIBLE);
        redDot.setVisibility(GONE);

        redDotCount.setCount(count);
    }
}
