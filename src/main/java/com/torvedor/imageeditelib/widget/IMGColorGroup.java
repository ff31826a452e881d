/*
 * Radio group whose buttons each stand for a color. A button's color is read from its string tag,
 * then from its button tint, then defaults to white, and the group can report the checked color or
 * check a button by color.
 */
package com.torvedor.imageeditelib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 选择画笔颜色的一组单选按钮; 每个按钮的颜色取它的 tag (如 "#FFFFFF"), 没有时取按钮的着色.
 */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lookup order: a parseable string tag wins, and an unparseable tag is ignored. After that
     * comes the button tint's default color, then white.
     */
    private static int colorOf(View child) {
        Object tag = child.getTag();
        if (tag instanceof String) {
            try {
                return Color.parseColor((String) tag);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (child instanceof RadioButton) {
            ColorStateList tint = ((RadioButton) child).getButtonTintList();
            if (tint != null) {
                return tint.getDefaultColor();
            }
        }
        return Color.WHITE;
    }

    /**
     * @return 选中按钮的颜色, 未选中时为白色
     */
    public int getCheckColor() {
        // With nothing checked the id is -1, which finds no view, so white is returned.
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? Color.WHITE : colorOf(checked);
    }

    /**
     * 选中颜色为 color 的按钮.
     */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first button whose color matches is checked; with no match the current selection
            // is left as it was.
            if (child instanceof RadioButton && colorOf(child) == color) {
                check(child.getId());
                return;
            }
        }
    }
}
