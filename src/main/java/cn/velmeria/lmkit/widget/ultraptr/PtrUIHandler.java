/*
 * Callbacks that let a header follow each pull cycle, from prepare through begin and complete to
 * reset, plus every position change with its touch state and status byte.
 */
package cn.velmeria.lmkit.widget.ultraptr;

import cn.velmeria.lmkit.widget.ultraptr.indicator.PtrIndicator;

/**
 * 下拉刷新头部的界面回调.
 */
public interface PtrUIHandler {

    /**
     * 回到初始位置, 刷新结束.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * 开始下拉.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
