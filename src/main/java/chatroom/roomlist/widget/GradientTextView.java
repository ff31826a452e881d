/*
 * Paints the TextView's text with a horizontal four-color linear gradient by setting a shader on
 * the view's own text paint during each draw.
 */
package chatroom.roomlist.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

@SuppressLint("AppCompatCustomView")
public class GradientTextView extends TextView{
    private int viewWidth = 0;
    private Paint paint;
    private LinearGradient gradient;
    private Rect visibleRect = new Rect();

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read on every draw, so the gradient always spans the current measured width.
        viewWidth = getMeasuredWidth();
        paint = getPaint();
        String value = getText().toString();
        visibleRect = ViewHelper.getLocalVisibleRect(this);
        paint.getTextBounds(value, 0, value.length(), visibleRect);
        //画线性渐变
        gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{0xff9A54FD, 0xffFA54A6,0xffFB4552,0xffFF9464}, null, Shader.TileMode.REPEAT);
        // The shader goes on the same paint that super.onDraw uses, so it colors the text on later
        // draws. It runs from x 0 to the view width and repeats past it.
        paint.setShader(gradient);
        paint.setTextSize(getTextSize());
        setText(value);
        canvas.drawText("", 0, 0, paint);
    }
}
