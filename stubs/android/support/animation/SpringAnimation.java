package android.support.animation;

import android.view.Choreographer;
import android.view.View;

/**
 * Stand-in for the support library's SpringAnimation (support-dynamic-animation is not served by
 * the registry): on each frame it moves the view property along a damped spring towards the final
 * position, and stops there once the motion is below half a pixel and ten pixels a second.
 */
public final class SpringAnimation extends DynamicAnimation {
    private static final double POSITION_THRESHOLD = 0.5;
    private static final double VELOCITY_THRESHOLD = 10;

    private final View view;
    private final ViewProperty property;
    private final float finalPosition;
    private final SpringForce spring = new SpringForce();
    private float startVelocity;
    private boolean running;
    private long startNanos;
    private double startDisplacement;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            if (startNanos < 0) {
                startNanos = frameTimeNanos;
            }
            double t = (frameTimeNanos - startNanos) / 1e9;
            double x = spring.displacement(startDisplacement, startVelocity, t);
            double velocity = (spring.displacement(startDisplacement, startVelocity, t + 0.001) - x) / 0.001;
            if (Math.abs(x) < POSITION_THRESHOLD && Math.abs(velocity) < VELOCITY_THRESHOLD) {
                property.setValue(view, finalPosition);
                running = false;
            } else {
                property.setValue(view, (float) (finalPosition + x));
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.finalPosition = finalPosition;
    }

    public SpringForce getSpring() {
        return spring;
    }

    /** In pixels per second, towards larger values when positive. */
    public SpringAnimation setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    /** Starts from the property's current value; a running animation goes on unchanged. */
    public void start() {
        // Unlike the support library, which throws AndroidRuntimeException when an animation is
        // started off the main thread, this stub checks no thread. Frames come from the
        // Choreographer of whichever thread calls start.
        if (running) {
            return;
        }
        running = true;
        startNanos = -1;
        startDisplacement = property.getValue(view) - finalPosition;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
}
