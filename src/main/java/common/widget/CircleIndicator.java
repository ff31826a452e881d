/*
 * Draws a row of round page dots, one ImageView per page, with one dot highlighted.
 * createIndicators(count) must run first to build the dot views from the current radius and space.
 * setCurrentItem(index) then paints every dot in pageColor and the selected one in fillColor. The
 * setters only store values: colors take effect on the next setCurrentItem call, sizes on the next
 * createIndicators call.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * Indicator of circle.
 */

public class CircleIndicator extends LinearLayout {
    private int fillColor;
    private int pageColor;
    /**
     * Radius and space are in dp and are converted to pixels in createIndicators.
     */
    private float radius;
    private float space;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        fillColor = Color.parseColor("#DDFFFFFF");
        pageColor = Color.parseColor("#80FFFFFF");
        radius = 3.3f;
        space = 1.5f;
        // In the layout editor a four-dot row is built so the view has some size in previews.
        if (isInEditMode()) {
            createIndicators(4);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSpace(float space) {
        this.space = space;
    }

    public void createIndicators(int count) {
        removeAllViews();
        // A count of one or less leaves the view empty, so a single page shows no dots.
        if (count <= 1) {
            return;
        }
        // Each dot's width and height is the diameter. The default radius of 3.3dp gives 6.6dp,
        // which is converted to pixels.
        int radius = ViewHelper.dp2px(getContext(), this.radius * 2);
        // Half the spacing goes on each inner side, so neighbouring dots end up a full space apart
        // (default 0.75dp per side, a 1.5dp gap) and the outer edges get no margin.
        int space=ViewHelper.dp2px(getContext(),this.space/2);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(radius, radius);
            if(i==0){
                params.setMargins(0, 0, space, 0);
            }else if(i==count-1){
                params.setMargins(space, 0, 0, 0);
            }else{
                params.setMargins(space, 0, space, 0);
            }

            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            addView(imageView);
        }
    }

    public void setCurrentItem(int index) {
        // Every dot gets a fresh pageColor oval first, so the previously selected dot is cleared.
        // Children are cast to ImageView, so only views made by createIndicators may be present.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(pageColor);
            imageView.setImageDrawable(gradientDrawable);
        }
        ImageView imageView = (ImageView) getChildAt(index);
        // An index outside the child range yields null, leaving all dots in pageColor.
        if (imageView == null) {
            return;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(fillColor);
        imageView.setImageDrawable(gradientDrawable);
    }
}
