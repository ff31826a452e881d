/*
 * Unlike the support library's SpringForce, this one holds no final position and no value or
 * velocity thresholds: the rest position lives in SpringAnimation. Only two of the library's
 * stiffness and damping constants are defined.
 */
package android.support.animation;

/**
 * Stand-in for the support library's SpringForce (support-dynamic-animation is not served by the
 * registry): the stiffness and damping ratio of a spring of unit mass.
 */
public final class SpringForce {
    public static final float STIFFNESS_MEDIUM = 1500f;
    public static final float DAMPING_RATIO_LOW_BOUNCY = 0.75f;

    float stiffness = STIFFNESS_MEDIUM;
    float dampingRatio = 0.5f;

    public SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness must be positive.");
        }
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        if (dampingRatio < 0) {
            throw new IllegalArgumentException("Damping ratio must be non-negative.");
        }
        this.dampingRatio = dampingRatio;
        return this;
    }

    /**
     * Displacement from the rest position after t seconds, for a start displacement x0 and a start
     * velocity v0 (the closed form of a damped oscillator of unit mass).
     */
    double displacement(double x0, double v0, double t) {
        double w0 = Math.sqrt(stiffness);
        double z = dampingRatio;
        if (z < 1) {
            double wd = w0 * Math.sqrt(1 - z * z);
            return Math.exp(-z * w0 * t) * (x0 * Math.cos(wd * t) + (v0 + z * w0 * x0) / wd * Math.sin(wd * t));
        }
        if (z == 1) {
            return (x0 + (v0 + w0 * x0) * t) * Math.exp(-w0 * t);
        }
        double root = w0 * Math.sqrt(z * z - 1);
        double r1 = -z * w0 + root;
        double r2 = -z * w0 - root;
        double c1 = (v0 - r2 * x0) / (r1 - r2);
        return c1 * Math.exp(r1 * t) + (x0 - c1) * Math.exp(r2 * t);
    }
}
