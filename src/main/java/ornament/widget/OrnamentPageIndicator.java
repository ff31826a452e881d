/*
 * Customizes the tab and divider views of PageIndicatorImp for the ornament pages. Each tab is
 * inflated from the ornament indicator layout and gets a title 50dp wide. Each divider is a thin,
 * fixed-height line, centred vertically and added straight into the given parent.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import moment.widget.PageIndicatorImp;

public class OrnamentPageIndicator extends PageIndicatorImp {

    /**
     * The constructor's context, kept for dp conversion and for creating divider views.
     */
    private Context context2;
    public OrnamentPageIndicator(Context context) {
        super(context);
        context2 = context;
    }



    @Override
    protected View createTabView(String titleString, Drawable drawable) {
        // Inflated without a parent, so the layout params on the XML root are not applied.
        View view   = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_indicator,null);
        TextView title = (TextView) view.findViewById(torvedor.base.R.id.title);
        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        layoutParams.width = ViewHelper.dp2px(context2,50);
        title.setLayoutParams(layoutParams);
        title.setText(titleString);
        return view;
    }

    @Override
    protected void addDivider(ViewGroup parent) {
        View divider = new View(context2);
        // 0.7dp wide and 18dp tall, converted to pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewHelper.dp2px(context2,0.7f),ViewHelper.dp2px(context2,18));
        // These margins are raw pixels, unlike the width and height above, which are converted
        // from dp.
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(0xffebebeb);
        // The divider is disabled, but it is still a plain child of the parent.
        divider.setEnabled(false);
        parent.addView(divider);
    }
}
