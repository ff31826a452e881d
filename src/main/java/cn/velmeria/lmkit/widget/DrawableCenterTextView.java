/*
 * Centres a left compound drawable and the text as one block by shifting the whole default drawing
 * right by half the free space; without a left drawable the view draws normally.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标与文字作为整体水平居中的 TextView.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            // Only the left drawable counts toward the content width, together with the text width
            // and the drawable padding.
            float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            // With a width of 300px, 10px padding on each side and 180px of content, the offset is
            // (300 - 20 - 180) / 2 = 50; when content overflows, the negative offset is clamped to
            // 0 below.
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            canvas.save();
            canvas.translate(Math.max(offset, 0), 0);
            super.onDraw(canvas);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
