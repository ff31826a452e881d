package common.svga;

import com.opensource.svgaplayer.SVGACallback;

/**
 * Callback that ignores every player event, used where a listener is required.
 */
public class NoOpSvgaListener implements SVGACallback {
    @Override
    public void onStep(int i, double v) {
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }
}
