/*
 * Reads the device's scaled touch slop and minimum fling velocity from ViewConfiguration at
 * construction, so that subclasses share these thresholds alongside a scale listener.
 */
package profile.widget.gestures;

import android.content.Context;
import android.view.ViewConfiguration;

public class CupcakeGestureDetector {

    protected ScaleListener listener;
    final float touchSlop;
    final float minimumFlingVelocity;

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }
}
