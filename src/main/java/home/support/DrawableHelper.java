/*
 * Recolors a view whose background is a GradientDrawable, setting either its fill or its stroke.
 * Any other background type fails the cast with ClassCastException.
 */
package home.support;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * <p>图形助手</p>
 */

public class DrawableHelper {

    public static void setBackgroundColor(View target, int color){
        GradientDrawable drawable = (GradientDrawable) target.getBackground();
        drawable.setColor(color);
    }

    /**
     * Here color is a color resource id resolved through the view's context, while
     * setBackgroundColor takes a color value directly.
     */
    public static void setBackgroundStroke(View target, int width, int color){
        GradientDrawable drawable = (GradientDrawable) target.getBackground();
        drawable.setStroke(width, ContextCompat.getColor(target.getContext(), color));
    }
}
