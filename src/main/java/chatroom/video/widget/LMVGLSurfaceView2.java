/*
 * Thin subclass of the library's LMVGLSurfaceView that adds only resizeSurface, which passes the
 * width and height straight to setVideoSize; both constructors just forward to the parent.
 */
package chatroom.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velmeria.video.display.LMVGLSurfaceView;

/**
 * The video surface of the app's own screens: the library's LMVGLSurfaceView, sized to the
 * video again whenever its GL surface changes size.
 */
public class LMVGLSurfaceView2 extends LMVGLSurfaceView {

    public LMVGLSurfaceView2(Context context) {
        super(context);
    }

    public LMVGLSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resizeSurface(int width, int height) {
        setVideoSize(width, height);
    }
}
