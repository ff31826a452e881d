package com.torvedor.particle;

import android.graphics.PointF;

/**
 * 触摸点回调.
 */
public interface TouchPointListener {

    /**
     * @param type 0 按下, 2 移动, 1 抬起
     */
    void onTouchPoint(PointF point, int type);
}
