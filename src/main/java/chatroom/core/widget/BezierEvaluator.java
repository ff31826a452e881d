/*
 * Computes points on a cubic Bezier curve for property animation. The two control points are fixed
 * at construction, and the animator supplies the fraction plus start and end PointF values, which
 * become the curve's endpoints.
 */
package chatroom.core.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF startControl;

    private PointF endControl;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Start and end values must be PointF instances, or the cast fails.
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF startControl, PointF endControl) {
        this.startControl = startControl;
        this.endControl = endControl;
    }

    public PointF interpolate(float t, PointF startValue, PointF endValue) {
        // At t = 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125, applied to start,
        // startControl, endControl and end in that order.
        float timeLeft = 1.0f - t;
        PointF point = new PointF();
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x) + 3 * timeLeft * timeLeft * t * (startControl.x) + 3
                * timeLeft * t * t * (endControl.x) + t * t * t * (endValue.x);
        point.y = timeLeft * timeLeft * timeLeft * (startValue.y) + 3 * timeLeft * timeLeft * t * (startControl.y) + 3
                * timeLeft * t * t * (endControl.y) + t * t * t * (endValue.y);
        return point;
    }
}
