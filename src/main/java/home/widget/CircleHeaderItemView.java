/*
 * A RelativeLayout that creates one RedDotCountView child in its constructor and passes badge
 * counts to it. It also keeps a reference to a listener of an empty interface type.
 */
package home.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import common.widget.RedDotCountView;

public class CircleHeaderItemView extends RelativeLayout {
    private RedDotCountView badgeView = null;
    private ClickHeaderListener headerListener = null;

    public interface ClickHeaderListener {
    }

    public CircleHeaderItemView(Context context) {
        super(context);
        badgeView = new RedDotCountView(context);
        addView(badgeView);
    }

    public void setRedDotCount(int count) {
        // The count is passed unchanged. How zero or negative values look is up to
        // RedDotCountView.
        badgeView.setCount(count);
    }

    public void setClickHeaderListener(ClickHeaderListener listener) {
        this.headerListener = listener;
    }
}
