/*
 * Draws the text view's text in a horizontal two-color gradient that spans the view's width,
 * centred using the measured text bounds. onDraw does not call the superclass, so only this text
 * is drawn, on one line. The gradient is rebuilt on each draw, so it follows changes in width.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class OrnamentTipsTextView extends AppCompatTextView {
    private Paint paint ;
    private LinearGradient gradient ;
    private Rect mTextBound;
    private int mViewWidth = 0 ;

    public OrnamentTipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextBound = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mViewWidth = getMeasuredWidth();
        paint = getPaint();
        String text = getText().toString();

        paint.getTextBounds(text, 0, text.length(), mTextBound);
        // The gradient runs from x = 0 to the view's width; REPEAT tiles it beyond that range.
        gradient = new LinearGradient(0, 0, mViewWidth, 0,
                                        new int[] { 0xffFCA991,0xffFF7A9B},
                                         null, Shader.TileMode.REPEAT);
        // The shader is set on the TextView's own paint, so it stays on that paint after this
        // draw.
        paint.setShader(gradient);
        // For example, a view 300 px wide and text 120 px wide give startX = 150 - 60 = 90.
        int startX = (getMeasuredWidth()/2 - mTextBound.width()/2); //使文本居中
        // The y value is the text baseline: half the view's height plus half the text's bound
        // height, so 60 and 20 give 40.
        canvas.drawText(text, startX, getMeasuredHeight()/2 + mTextBound.height()/2, paint);
    }
}
