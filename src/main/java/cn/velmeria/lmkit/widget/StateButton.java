/*
 * Replaces the button's background with a plain color drawable while it is disabled, and restores
 * the saved background once it is enabled again. Nothing is swapped until a disabled color has
 * been set.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 不可用时换用指定背景色的按钮.
 */
public class StateButton extends Button {

    /**
     * Holds the background saved when the button was disabled. It is non-null only while the color
     * drawable is showing.
     */
    private Drawable mEnabledBackground;
    private Integer mUnableBackgroundColor;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置不可用状态的背景色.
     */
    public void setUnableBackgroundColor(int color) {
        mUnableBackgroundColor = color;
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    private void updateBackground() {
        // With no disabled color set, the background is never touched.
        if (mUnableBackgroundColor == null) {
            return;
        }
        if (isEnabled()) {
            if (mEnabledBackground != null) {
                setBackground(mEnabledBackground);
                mEnabledBackground = null;
            }
        } else {
            // The background is saved only once, so repeated setEnabled(false) calls never
            // overwrite it with the color drawable.
            if (mEnabledBackground == null) {
                mEnabledBackground = getBackground();
            }
            setBackground(new ColorDrawable(mUnableBackgroundColor));
        }
    }
}
