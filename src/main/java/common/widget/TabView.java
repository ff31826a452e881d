/*
 * A tab made of a label, an indicator view and a red-dot view, all inflated from one layout. It
 * passes text, color and the indicator background to those children, and it hands out the label
 * and the red dot for direct use.
 */
package common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class TabView extends RelativeLayout {
    private TextView textView;
    private View indicatorView;
    private RedCompoundView redDotView;

    public TabView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_view, this, true);
        textView = (TextView) findViewById(R.id.custom_tab_text);
        indicatorView = findViewById(R.id.custom_tab_indicator);
        redDotView = (RedCompoundView) findViewById(R.id.custom_tab_red_dot);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTextColor(ColorStateList colorStateList) {
        textView.setTextColor(colorStateList);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIndicatorBackgroundResource(int resId) {
        indicatorView.setBackgroundResource(resId);
    }

    public RedCompoundView getRedDot() {
        return redDotView;
    }

    public void setTextPadding(int[] padding) {
        // Anything but a four-element array is ignored. The values go to left, top, right and
        // bottom in pixels, as the view's setPadding expects.
        if (padding == null || padding.length != 4) {
            return;
        }
        textView.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

}
