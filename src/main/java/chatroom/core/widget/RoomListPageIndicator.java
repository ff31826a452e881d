package chatroom.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import moment.widget.PageIndicatorImp;

/**
 * Page indicator whose tabs show only the page title. The drawable passed in is ignored.
 */
public class RoomListPageIndicator extends PageIndicatorImp {
    @Override
    protected View createTabView(String pageTitle, Drawable normalDrawable) {
        // The view is inflated without a parent, so layout params from the item root are not
        // applied until the indicator adds it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_list_indicator, null);
        TextView title = view.findViewById(torvedor.base.R.id.title);
        title.setText(pageTitle);
        return view;
    }

    protected RoomListPageIndicator(Context context) {
        super(context);
    }
}
