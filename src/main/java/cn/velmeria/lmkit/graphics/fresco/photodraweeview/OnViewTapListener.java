/*
 * Listener for a single tap anywhere on the view, with view-pixel coordinates.
 */
package cn.velmeria.lmkit.graphics.fresco.photodraweeview;

import android.view.View;

/**
 * 单击 View 任意位置.
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
