/*
 * Forwards both RecyclerView scroll callbacks, state changes and scroll offsets, unchanged to the
 * listener given at construction. That listener cannot be replaced afterwards.
 */
package common.ui.list;

import android.support.v7.widget.RecyclerView;

/**
 * Passes a list's scroll events on to the listener it wraps.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.OnScrollListener listener;

    public RecyclerScrollListener(RecyclerView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A null wrapped listener is allowed; every event is then dropped instead of failing.
        if (listener != null) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (listener != null) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }
}
