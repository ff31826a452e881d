/*
 * Infers soft keyboard show and hide from layout resizes: a height change with an unchanged width
 * is reported to a single listener, with shown set when the view got shorter.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过高度变化判断软键盘弹出与收起的 RelativeLayout.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeSoftChangedListener {
        /**
         * @param shown 软键盘是否弹出
         */
        void onSizeChange(boolean shown, int w, int h);
    }

    private OnSizeSoftChangedListener mListener;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeSoftChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh != 0 skips the first layout, and the equal-width check skips rotations and other
        // width changes; for example, a height going from 1920 to 1100 reports shown, and 1100
        // back to 1920 reports hidden.
        if (mListener != null && oldw == w && oldh != 0 && h != oldh) {
            mListener.onSizeChange(h < oldh, w, h);
        }
    }
}
