/*
 * Counts clicks that follow one another within mInterval milliseconds. When the count reaches
 * mCount it calls onQuickClick and starts over.
 */
package cn.velmeria.lmkit.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * 连续快速点击监听: 每两次点击间隔不超过 interval 毫秒时计为连击, 连击达到 count 次时回调.
 */
public abstract class OnQuickClickListener implements View.OnClickListener {

    private final long mInterval;
    private final int mCount;
    private long mLastClickTime;
    private int mClicks;

    /**
     * @param interval 两次点击的最大间隔 (毫秒)
     * @param count    触发所需的点击次数
     */
    public OnQuickClickListener(long interval, int count) {
        mInterval = interval;
        mCount = count;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Example with interval 500 and count 3: clicks at 0, 300 and 700 ms give counts 1, 2 and
        // 3, and the third one fires. A gap longer than 500 ms restarts the count at 1.
        mClicks = now - mLastClickTime <= mInterval ? mClicks + 1 : 1;
        mLastClickTime = now;
        if (mClicks >= mCount) {
            onQuickClick(view);
            // Reset so that the next click begins a new run.
            mClicks = 0;
        }
    }

    /** 触发所需的点击次数 */
    public int getCount() {
        return mCount;
    }

    /** 当前已连击的次数 */
    public int getCurrentCount() {
        return mClicks;
    }

    public abstract void onQuickClick(View view);
}
