/*
 * TextView that centers its left compound drawable and its text as one block by shifting the
 * canvas before the normal draw.
 */
package valbevo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * @描述: 带drawable的textview，drawableLeft跟text整体居中
 */
public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With a left drawable, the body width is text width plus icon width plus padding, and the
     * canvas shifts by half the free space; e.g. view 200, text 80, icon 24, padding 8 gives body
     * 112 and shift 44. Without a left drawable nothing shifts.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float drawableWidth = drawables[0].getIntrinsicWidth();
            int drawablePadding = getCompoundDrawablePadding();

            float bodyWidth = textWidth  + drawableWidth + drawablePadding;
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);

    }
}
