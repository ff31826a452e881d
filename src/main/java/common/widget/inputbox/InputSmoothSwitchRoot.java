/*
 * Watches its own height so it can react when the soft keyboard opens or closes. Each height
 * change with unchanged width goes to the input box, which may absorb it. If it does, the layout
 * is measured again with the saved specs. The box and an optional listener also get the current
 * keyboard height. The input box is either set directly or found by a depth-first search of the
 * children and then cached.
 */
package common.widget.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.inputbox.core.InputBoxBase;

/**
 * 类名称:平滑切换--该布局必现有个输入框基类inputBox
 */
public class InputSmoothSwitchRoot extends LinearLayout {

    /**
     * Saved in onMeasure so onSizeChanged can measure again with adjusted specs.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;
    private SizeChangedListener sizeChangedListener;
    private SoftInputHeightListener softInputHeightListener;
    InputBoxBase inputBox;

    public InputSmoothSwitchRoot(Context context) {
        super(context);
    }

    public InputSmoothSwitchRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputBox(InputBoxBase box) {
        inputBox = box;
    }

    /**
     * Returns the cached box if there is one; otherwise the first InputBoxBase found depth-first
     * is cached and returned, or null if there is none.
     */
    private InputBoxBase findInputBox(ViewGroup container) {
        if (inputBox != null) {
            return inputBox;
        }
        for (int k = 0; k < container.getChildCount(); k++) {
            View child = container.getChildAt(k);
            if (child instanceof InputBoxBase) {
                inputBox = (InputBoxBase) child;
                return inputBox;
            } else if (child instanceof ViewGroup) {
                InputBoxBase result = findInputBox((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean isWidthChanged = w != oldw;
        // Width changes and the first layout, where the old size is zero, are skipped; only pure
        // height changes reach the input box.
        if (!isWidthChanged && oldw != 0 && oldh != 0) {
            // Positive when the view shrinks: going from 1800 to 1100 px gives dh = 700.
            int dh = oldh - h;
            if (dh != 0) {
                if (findInputBox(this) != null && inputBox.onVerticalDrag(dh)) {//是否成功凭是否有输入栏对应而定
                    // Runs only when the box reports that it absorbed the change; the saved specs
                    // are shifted by the gap between the reported and the current size.
                    measure(lastWidthSpec - w + getWidth(), lastHeightSpec - h + getHeight());
                }
            }
            //高度变化时更新软键盘高度
            if (dh != 0) {
                int softInputHeight = ViewHelper.getKeyBoardHeight(getContext());
                if (findInputBox(this) != null) {
                    inputBox.setSoftInputHeight(softInputHeight);
                }

                if (softInputHeightListener != null) {
                    softInputHeightListener.softInputHeight(softInputHeight);
                }
            }
        }

        // Notified on every size change, including width changes and the first layout.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }

    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setSoftInputHeightListener(SoftInputHeightListener softInputHeightListener) {
        this.softInputHeightListener = softInputHeightListener;
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
