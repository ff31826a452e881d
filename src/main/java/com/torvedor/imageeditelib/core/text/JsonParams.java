/*
 * Value holder for one text item added to an image; the edit view draws its text, and when
 * fillBackground is set it uses color as a box fill with contrasting text.
 */
package com.torvedor.imageeditelib.core.text;

import android.text.SpannableString;

/**
 * 加到图片上的一段文字: 内容, 颜色, 是否带底色.
 */
public class JsonParams {

    private SpannableString text;
    private int color;
    private boolean fillBackground;

    public SpannableString getText() {
        return text;
    }

    public void setText(SpannableString text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFillBackground() {
        return fillBackground;
    }

    public void setFillBackground(boolean fillBackground) {
        this.fillBackground = fillBackground;
    }
}
