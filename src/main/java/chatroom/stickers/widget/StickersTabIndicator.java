/*
 * Builds the tabs for the sticker page indicator: each tab inflates stickers_indicator and fills
 * its title TextView with the tab text and an optional left icon.
 */
package chatroom.stickers.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import moment.widget.PageIndicatorImp;

public class StickersTabIndicator extends PageIndicatorImp {
    public StickersTabIndicator(Context context) {
        super(context);
    }

    public StickersTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTabView(String tabText, Drawable tabIcon) {
        // Inflated with a null parent, so the root's XML layout params are not applied until the
        // indicator adds the view.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.stickers_indicator, null);
        TextView title = (TextView) tabView.findViewById(torvedor.base.R.id.title);
        if (tabIcon != null) {
            // setCompoundDrawables needs explicit bounds; the icon is forced to 14 dp × 14 dp
            // whatever its intrinsic size.
            tabIcon.setBounds(0,0,ViewHelper.dp2px(getContext(),14.0F),ViewHelper.dp2px(getContext(),14.0F));
            title.setCompoundDrawables(tabIcon,null,null,null);
        }
        title.setText(tabText);
        return tabView;
    }
}
