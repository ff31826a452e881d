/*
 * Callback that receives a scale factor and the coordinates of its focal point.
 */
package profile.widget.gestures;

public interface ScaleListener {
    void onScale(float scale, float focusX, float focusY);
}
