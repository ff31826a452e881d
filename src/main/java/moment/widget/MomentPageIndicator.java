/*
 * Page indicator whose tabs are inflated from a layout and show only the title; the icon is
 * ignored, and the protected constructor passes null to the superclass.
 */
package moment.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class MomentPageIndicator extends PageIndicatorImp {

    protected MomentPageIndicator() {
        super(null);
    }

    @Override
    protected View createTabView(String title, Drawable icon) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_moment_indicator, null);
        TextView textView = (TextView) tabView.findViewById(torvedor.base.R.id.title);
        textView.setText(title);
        return tabView;
    }
}
