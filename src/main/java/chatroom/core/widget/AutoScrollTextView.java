/*
 * A text view that always reports itself focused, so focus-dependent behaviour such as marquee
 * scrolling runs without real focus.
 */
package chatroom.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AutoScrollTextView extends AppCompatTextView {

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean isFocused() {
        return true;
    }
}
