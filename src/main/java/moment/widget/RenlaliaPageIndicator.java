/*
 * Supplies the tab view for a page indicator: each tab inflates the item_renlalia_indicator layout
 * and sets only its title text, while the icon drawable argument goes unused.
 */
package moment.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class RenlaliaPageIndicator extends PageIndicatorImp {
    protected RenlaliaPageIndicator() {
        super(null);
    }

    @Override
    protected View createTabView(String title, Drawable iconDrawable) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_renlalia_indicator, null);
        TextView tab = (TextView) view.findViewById(torvedor.base.R.id.title);
        tab.setText(title);
        return view;
    }
}
