/*
 * Root layout that detects soft-keyboard show and hide events through height-only size changes and
 * forwards them to an InputBoxBase child. The input box is either set explicitly or found by a
 * depth-first search of descendants, and it is cached after the first hit. On a height change the
 * root lets the box react through onVerticalDrag, may re-measure, then reads the keyboard height
 * and passes it to the box and an optional listener. A general size listener hears every size
 * change.
 */
package common.widget.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.inputbox.core.InputBoxBase;

public class RelativeInputSmoothSwitchRoot extends RelativeLayout {

    public RelativeInputSmoothSwitchRoot(Context context) {
        super(context);
    }

    InputBoxBase inputBox;

    public RelativeInputSmoothSwitchRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputBox(InputBoxBase inputBox) {
        this.inputBox = inputBox;
    }

    /**
     * Returns the cached box when present, so an explicit setInputBox wins over searching, and a
     * found box is kept for later calls.
     */
    private InputBoxBase findInputBox(ViewGroup vg) {
        if (inputBox != null) {
            return inputBox;
        }
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            // A direct InputBoxBase child is checked before recursing into it, so the first match
            // in depth-first child order is used.
            if (child instanceof InputBoxBase) {
                inputBox = (InputBoxBase) child;
                return inputBox;
            }
            if (child instanceof ViewGroup) {
                InputBoxBase cty = findInputBox((ViewGroup) child);
                if (cty != null) {
                    return cty;
                }
            }
        }

        return null;
    }


    private int measuredWidth, measuredHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the raw measure specs so onSizeChanged can re-measure with the same constraints.
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only height changes at unchanged width count, and a first layout (old size zero) is
        // skipped; oldh 1800 with h 1000 gives vh 800, positive when the area shrinks.
        if (w == oldw && oldw != 0 && oldh != 0) {
            int vh = oldh - h;
            if (vh != 0) {
                if (findInputBox(this) != null) {
                    // When the input box reports that it adjusted for the change, the layout is
                    // measured again so the new child sizes apply.
                    if (inputBox.onVerticalDrag(vh)) {
                        measure(measuredWidth - w + getWidth(), measuredHeight - h + getHeight());
                    }
                }
            }
            if (vh != 0) {

                // The keyboard height comes from ViewHelper rather than from vh.
                int softInputHeight = ViewHelper.getKeyBoardHeight(getContext());
                if(findInputBox(this)!=null) {
                    inputBox.setSoftInputHeight(softInputHeight);
                }
                if (softInputHeightListener != null) {
                    softInputHeightListener.softInputHeight(softInputHeight);
                }
            }
        }
        // Called for every size change, including first layout and width changes.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    private OnSizeChangedListener sizeChangedListener;

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private SoftInputHeightListener softInputHeightListener;

    public void setSoftInputHeightListener(SoftInputHeightListener listener){
        this.softInputHeightListener = listener;
    }
}
