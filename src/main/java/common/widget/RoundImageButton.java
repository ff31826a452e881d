/*
 * An image button with a circular color background that changes with the pressed and enabled
 * states. Colors and the icon come from style attributes, from a ButtonOptions holder or from
 * single setters, and every background change rebuilds the whole state list. A pressed or disabled
 * color of -1 means that state gets no oval of its own.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.velmeria.pengpeng.R;

/**
 * 带背景色的按钮显示类（自定义圆形背景）
 */

public class RoundImageButton extends AppCompatImageView {
    private int normalColor;
    private int pressedColor;
    private int disabledColor;
    private int iconRes;

    /**
     * This constructor reads no attributes and applies no background or icon. Call setOptions or
     * the setters to give the button its look.
     */
    public RoundImageButton(Context context) {
        super(context);
    }

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        applyBackground();
        applyIcon();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageButton);
        normalColor = typedArray.getColor(2, 0);
        // -1 marks an unset state. Because -1 is also the int for opaque white, a white pressed or
        // disabled color is treated as unset.
        pressedColor = typedArray.getColor(3, -1);
        disabledColor = typedArray.getColor(0, -1);
        iconRes = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    public void setOptions(ButtonOptions options) {
        this.normalColor = options.normalColor;
        this.pressedColor = options.pressedColor;
        this.disabledColor = options.disabledColor;
        this.iconRes = options.iconRes;
        applyIcon();
        applyBackground();
    }

    public void setNormalBackgroundColor(int color) {
        normalColor = color;
        applyBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedColor = color;
        applyBackground();
    }

    public void setDisabledBackgroundColor(int color) {
        disabledColor = color;
        applyBackground();
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        applyIcon();
    }

    private void applyBackground() {
        ShapeDrawable normalDrawable = new ShapeDrawable(new OvalShape());
        normalDrawable.getPaint().setColor(normalColor);
        ShapeDrawable pressDrawable = null;
        if (pressedColor != -1) {
            pressDrawable = new ShapeDrawable(new OvalShape());
            pressDrawable.getPaint().setColor(pressedColor);
        }
        ShapeDrawable disableDrawable = null;
        if (disabledColor != -1) {
            disableDrawable = new ShapeDrawable(new OvalShape());
            disableDrawable.getPaint().setColor(disabledColor);
        }

        // A state list uses the first entry whose states match, so disabled comes first and
        // pressed comes before the plain enabled oval. A pressed, enabled button therefore shows
        // the pressed color.
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (disableDrawable != null) {
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        }
        if (pressDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);

        setBackgroundDrawable(stateListDrawable);
    }

    private void applyIcon() {
        // An OutOfMemoryError while loading the icon is printed and swallowed, so the button stays
        // usable without the new image.
        try {
            setImageResource(iconRes);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain holder of the four values that setOptions copies. The fields default to 0, so the
     * pressed and disabled colors must be set to -1 to leave those states out.
     */
    public static class ButtonOptions {
        /**
         * 正常颜色状态
         */
        public int normalColor;

        /**
         * 按下时颜色状态
         */
        public int pressedColor;

        /**
         * 禁用时颜色状态
         */
        public int disabledColor;

        /**
         * 按钮内部icon图标资源
         */
        public int iconRes;
    }
}
