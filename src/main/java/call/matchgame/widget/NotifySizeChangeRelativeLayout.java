/*
 * RelativeLayout that passes each size change to one optional listener after the base class has
 * handled it.
 */
package call.matchgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NotifySizeChangeRelativeLayout extends RelativeLayout {
    private SizeChangedListener listener;

    public NotifySizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public NotifySizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedListener getOnSizeChangedListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; null turns notification off. Returns this so calls can be
     * chained.
     */
    public NotifySizeChangeRelativeLayout setOnSizeChangedListener(SizeChangedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) listener.onSizeChanged(w, h, oldw, oldh);
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int old_w, int old_h);
    }
}
