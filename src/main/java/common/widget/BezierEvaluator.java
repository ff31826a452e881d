/*
 * Computes points on a cubic Bézier curve for a property animation: evaluate casts the animator's
 * start and end values to PointF and hands them to interpolate, which blends them with the two
 * control points fixed at construction.
 */
package common.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    //控制坐标
    private PointF mControlPoint1, mControlPoint2;


    public
    @Override
    Object evaluate(float time, Object startValue, Object endValue) {
        PointF result = interpolate(time, (PointF) startValue, (PointF) endValue);
        return result;
        //直接返回三阶bezier的坐标，用于属性运算
    }

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        super();
        this.mControlPoint1 = controlPoint1;
        this.mControlPoint2 = controlPoint2;
    }


    public PointF interpolate(float t, PointF startValue, PointF endValue) {
        PointF point = new PointF();
        // one is the weight of the start point, so t=0 returns the start and t=1 the end; at t=0.5
        // the four weights are 0.125, 0.375, 0.375 and 0.125.
        float one = 1.0f - t;
        //贝塞尔曲线公式
        point.x = startValue.x * one * one * one +
                mControlPoint1.x * 3 * t * one * one +
                mControlPoint2.x * 3 * t * t * one +
                endValue.x * t * t * t;
        point.y = startValue.y * one * one * one +
                mControlPoint1.y * 3 * t * one * one +
                mControlPoint2.y * 3 * t * t * one +
                endValue.y * t * t * t;
        return point;
    }
}
