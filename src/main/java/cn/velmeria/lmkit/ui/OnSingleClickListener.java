/*
 * Drops repeated clicks. onClick compares the current wall-clock time with the time of the last
 * accepted click and forwards to onSingleClick only when more than the interval, in milliseconds,
 * has passed. The static wrap helpers give an ordinary listener the same behaviour.
 */
package cn.velmeria.lmkit.ui;

import android.view.View;

import cn.velmeria.lmkit.debug.AppLogger;

public abstract class OnSingleClickListener implements View.OnClickListener {
    /**
     * Time of the last accepted click; starting at zero means the first click always passes the
     * check for any realistic clock value.
     */
    private long mLastClickTime = 0;
    private int mInterval;

    public OnSingleClickListener() {
        this(2000);
    }

    public OnSingleClickListener(int interval) {
        mInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        long curr = System.currentTimeMillis();
        AppLogger.i("OnSingleClickListener", "current:" + curr);
        AppLogger.i("OnSingleClickListener", "mLastClickTime:" + mLastClickTime);
        // The comparison is strict: with 2000 ms, after a click at 1000 a click at 3000 is dropped
        // and one at 3001 is accepted. Dropped clicks do not move the window.
        if (curr - mLastClickTime > mInterval) {
            mLastClickTime = curr;
            onSingleClick(v);
        }
    }

    /**
     * <p>Abstract method wrapper for {@code android.view.View.OnClickListener#onClick(android.view.View)}, that
     * is only called once during a period of time.</p>
     *
     * @param view The view that was clicked.
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public abstract void onSingleClick(View view);


    public static View.OnClickListener wrap(final View.OnClickListener listener) {
        // The default here is 1000 ms, unlike the 2000 ms used by the no-argument constructor.
        return wrap(1000, listener);
    }

    public static View.OnClickListener wrap(final int interval, final View.OnClickListener listener) {
        return new OnSingleClickListener(interval) {
            @Override
            public void onSingleClick(View view) {
                AppLogger.i("OnSingleClickListener", "interval:");
                listener.onClick(view);
            }
        };
    }
}
