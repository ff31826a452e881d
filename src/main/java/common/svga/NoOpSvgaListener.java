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
    public void onPause() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onRepeat() {
    }

    /**
     * The animation could not be loaded: it ends as if it had played, so a waiting queue goes on.
     */
    public void a() {
        onFinished();
    }
}
