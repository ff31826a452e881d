/*
 * Draws its text rotated by mDegrees around a pivot offset by mPx and mPy. All three are read from
 * the WheelTextView styled attributes or changed through the setters.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.velmeria.pengpeng.R;

public class WheelTextView extends AppCompatTextView {

    private float mDegrees;
    private float mPx;
    private float mPy;

    public WheelTextView(Context context) {
        this(context, null);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null != attrs) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WheelTextView, 0, 0);
            try {
                // Indices 0, 1 and 2 are positions in R.styleable.WheelTextView. The finally block
                // recycles the TypedArray even if a read throws.
                mDegrees = a.getFloat(0, 0.0f);
                mPx = a.getDimension(1, 0);
                mPy = a.getDimension(2, 0);
            } finally {
                a.recycle();
            }
        }
        init();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //以 (宽度/4 + mPx, 高度/2 + mPy) 为中心旋转 mDegrees 度
        canvas.rotate(mDegrees, getMeasuredWidth() / 4 + mPx, getMeasuredHeight() / 2 + mPy);
        super.onDraw(canvas);
    }

    private void init() {
    }

    public void setDegrees(float degrees) {
        mDegrees = degrees;
    }

    public float getDegrees() {
        return mDegrees;
    }

    public void setmPx(float mPx) {
        this.mPx = mPx;
    }

    public float getPx() {
        return mPx;
    }

    public void setmPy(float mPy) {
        this.mPy = mPy;
    }

    public float getPy() {
        return mPy;
    }


}
