/*
 * Scroller proxy backed by an OverScroller built from the given context, plus a flinging flag that
 * starts out false.
 */
package profile.widget.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerScroller extends ScrollerProxy {
    protected final OverScroller scroller;
    private boolean flinging = false;

    public GingerScroller(Context context) {
        scroller = new OverScroller(context);
    }
}
