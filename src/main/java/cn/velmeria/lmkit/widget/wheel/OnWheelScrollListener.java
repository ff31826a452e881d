/*
 * Paired notices bracketing one drag or snap animation of a wheel.
 */
package cn.velmeria.lmkit.widget.wheel;

/**
 * 滚轮滚动开始与结束.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
