/*
 * Maps a gravity vector's x and y to one of four right-angle orientations, depending on which axis
 * has the larger magnitude.
 */
package cn.velmeria.lmkit.device;

/**
 * 传感器数据换算.
 */
public class SensorHelper {

    /**
     * 由重力加速度的 x, y 分量求设备朝向.
     *
     * @return 0, 90, 180 或 270 (度)
     */
    public static int getOrientation(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0 ? 0 : 180;
        }
        // When |x| equals |y|, the y axis wins, so x=0 and y=0 gives 270.
        return y > 0 ? 90 : 270;
    }
}
