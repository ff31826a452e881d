/*
 * Scroller proxy backed by a plain Scroller created from the given context.
 */
package profile.widget.scrollerproxy;

import android.content.Context;
import android.widget.Scroller;

public class PreGingerScroller extends ScrollerProxy {
    private final Scroller scroller;

    public PreGingerScroller(Context context) {
        scroller = new Scroller(context);
    }
}
