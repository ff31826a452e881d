/*
 * Draws text with an outline by pairing the widget with a hidden second TextView built from the
 * same attributes. The hidden view's paint strokes glyph edges in a color read from the
 * MagicTextView styleable. Measure, layout and draw are forwarded to it so both views place glyphs
 * identically. The stroke is painted first and the normal fill on top.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.pengpeng.R;

/**
 * 带有描边的TextView
 */

public class MagicTextView extends AppCompatTextView {
    /**
     * Never added to the view hierarchy; it is measured, laid out and drawn by hand from the
     * overrides below.
     */
    private TextView innerView = null;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInnerView(context, attrs);
    }

    private void initInnerView(Context context, AttributeSet attrs) {
        innerView = new TextView(context, attrs);

        TextPaint paint = innerView.getPaint();
        // Width is in pixels, and only half of it shows outside the glyphs because the fill covers
        // the inner half.
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView);
        // Index 0 of the styleable is the stroke color; without the attribute the default is fully
        // transparent, so no outline shows.
        int strokeColor = typedArray.getColor(0, Color.parseColor("#00000000"));
        typedArray.recycle();

        innerView.setTextColor(strokeColor);
        // Gravity is copied only once, so a later setGravity on this view does not reach the
        // stroke view.
        innerView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence strokeText = innerView.getText();
        // The text is synced here rather than in setText, so the outline follows new text on the
        // next measure pass.
        if (strokeText == null || !strokeText.equals(getText())) {
            innerView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The same specs are used so the stroke text wraps and sizes exactly like the fill text.
        innerView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        innerView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the outline is painted first, then the fill is painted over it.
        innerView.draw(canvas);
        super.onDraw(canvas);
    }
}
