/*
 * Appends to an Android Path two cubic Bézier segments that together approximate a half circle
 * whose diameter is the straight line between two points. cubicTo continues from the path's
 * current point, so the caller must already be at the start point. Segments with equal x bend
 * along x, and all others bend along y.
 */
package common.captchalib;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 功能:贝塞尔曲线
 */
public class CurvePath {
    /**
     * isUp picks the bulge side. The offsets scale by direction, so reversing travel mirrors the
     * curve, and isUp always bends to the left of travel when y grows downward.
     */
    public static void appendCurve(PointF initPoint, PointF endPoint,Path path, boolean isUp){
        PointF controlPoint = new PointF(
                initPoint.x+(endPoint.x - initPoint.x)/2,
                initPoint.y+(endPoint.y - initPoint.y)/2
        );

        // Half the segment length, used as the arc radius; it is 50 for (0,0) to (0,100).
        float curveLevel = (float) Math.sqrt(Math.pow(controlPoint.x-initPoint.x, 2) + Math.pow(controlPoint.y-initPoint.y, 2));
        // Handle length commonly used to make a cubic Bézier follow a quarter circle; about 27.6
        // for radius 50.
        float bunchiness = 0.55191505F*curveLevel;
        int direction = 1;

        if (initPoint.x==endPoint.x){//垂直方向
            // Direction is +1 when the end lies below the start, else -1.
            if ((endPoint.y-initPoint.y>0) ? true : false){
                direction = 1;
            }else{
                direction = -1;
            }
            // From (0,0) to (0,100) the first segment ends at (50,50) and the second at (0,100);
            // the else branch passes through (-50,50) instead.
            if (isUp) {
                path.cubicTo(
                        initPoint.x+bunchiness*direction,
                        initPoint.y,
                        controlPoint.x+curveLevel*direction,
                        controlPoint.y-bunchiness*direction,
                        controlPoint.x+curveLevel*direction,
                        controlPoint.y
                );
                path.cubicTo(
                        controlPoint.x+curveLevel*direction,
                        controlPoint.y+bunchiness*direction,
                        endPoint.x+bunchiness*direction,
                        endPoint.y,
                        endPoint.x,
                        endPoint.y
                );
            }else{
                path.cubicTo(
                        initPoint.x-bunchiness*direction,
                        initPoint.y,
                        controlPoint.x-curveLevel*direction,
                        controlPoint.y-bunchiness*direction,
                        controlPoint.x-curveLevel*direction,
                        controlPoint.y
                );
                path.cubicTo(
                        controlPoint.x-curveLevel*direction,
                        controlPoint.y+bunchiness*direction,
                        endPoint.x-bunchiness*direction,
                        endPoint.y,
                        endPoint.x,
                        endPoint.y
                );
            }
        }else{//水平方向
            // Any segment whose x values differ comes here, diagonals included, and its offsets
            // run only along y; direction is +1 when the end lies to the right.
            if ((endPoint.x-initPoint.x>0) ? true : false){
                direction = 1;
            }else{
                direction = -1;
            }
            if (isUp) {
                // From (0,0) to (100,0) the apex is (50,-50), above the line on screen; the else
                // branch uses (50,50).
                path.cubicTo(
                        initPoint.x,
                        initPoint.y-bunchiness*direction,
                        controlPoint.x-bunchiness*direction,
                        controlPoint.y-curveLevel*direction,
                        controlPoint.x,
                        controlPoint.y-curveLevel*direction
                );


                path.cubicTo(
                        controlPoint.x+bunchiness*direction,
                        controlPoint.y-curveLevel*direction,
                        endPoint.x,
                        endPoint.y-bunchiness*direction,
                        endPoint.x,
                        endPoint.y
                );
            }else{
                path.cubicTo(
                        initPoint.x,
                        initPoint.y+bunchiness*direction,
                        controlPoint.x-bunchiness*direction,
                        controlPoint.y+curveLevel*direction,
                        controlPoint.x,
                        controlPoint.y+curveLevel*direction
                );
                path.cubicTo(
                        controlPoint.x+bunchiness*direction,
                        controlPoint.y+curveLevel*direction,
                        endPoint.x,
                        endPoint.y+bunchiness*direction,
                        endPoint.x,
                        endPoint.y
                );
        }
    }
    }
}
