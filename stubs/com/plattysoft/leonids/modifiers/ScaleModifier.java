// Stand-in for Leonids (com.plattysoft.leonids): moves a particle's scale from one value to another
// between two times of its life.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

/**
 * Interpolates linearly only; Leonids also has a constructor that takes an Interpolator, and it is
 * linear by default.
 */
public class ScaleModifier implements ParticleModifier {
    private final float initialValue;
    private final float finalValue;
    private final long startTime;
    private final long endTime;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startTime = startMillis;
        this.endTime = endMillis;
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long milliseconds) {
        if (milliseconds < startTime) {
            particle.scale = initialValue;
        } else if (milliseconds > endTime) {
            particle.scale = finalValue;
        } else {
            float f = (milliseconds - startTime) / (float) Math.max(endTime - startTime, 1);
            particle.scale = initialValue + (finalValue - initialValue) * f;
        }
    }
}
