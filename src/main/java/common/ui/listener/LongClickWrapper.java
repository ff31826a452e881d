/*
 * Forwards each long click to the listener given at construction.
 */
package common.ui.listener;

import android.view.View;

/**
 * Holds a view's own long click listener while the view registers itself in its place, and passes
 * each long click on to it.
 */
public class LongClickWrapper implements View.OnLongClickListener {

    private final View.OnLongClickListener listener;

    public LongClickWrapper(View.OnLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        // With no wrapped listener the click is reported as not consumed (false).
        return listener != null && listener.onLongClick(v);
    }
}
