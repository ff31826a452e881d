/*
 * Forwards both refresh callbacks to a listener held only weakly. Once that listener has been
 * collected, every call quietly does nothing, so the wrapper never keeps the listener alive.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;

import java.lang.ref.WeakReference;

public class OnRefreshListenerRef implements OnRefreshListener {

    /**
     * The only link to the wrapped listener; nothing else keeps it reachable.
     */
    WeakReference<OnRefreshListener> mListenerRef;

    public OnRefreshListenerRef(OnRefreshListener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        if (mListenerRef.get() != null) {
            mListenerRef.get().onPullToRefresh(frame);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        if (mListenerRef.get() != null) {
            mListenerRef.get().onLoadMore(loadMoreDelegate);
        }
    }
}
