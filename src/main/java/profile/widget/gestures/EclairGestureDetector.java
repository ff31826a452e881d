/*
 * Adds pointer-tracking fields to the base detector's slop and fling thresholds; the constructor
 * only forwards the context.
 */
package profile.widget.gestures;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector {

    // -1 means no active pointer
    private int mActivePointerId = -1;
    private int mActivePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);
    }
}
