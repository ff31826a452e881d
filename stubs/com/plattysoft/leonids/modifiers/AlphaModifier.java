// Stand-in for Leonids (com.plattysoft.leonids): moves a particle's alpha from one value to another
// between two times of its life.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

/**
 * Interpolates linearly only; Leonids also has a constructor that takes an Interpolator, and it is
 * linear by default.
 */
public class AlphaModifier implements ParticleModifier {
    private final int initialValue;
    private final int finalValue;
    private final long startTime;
    private final long endTime;

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startTime = startMillis;
        this.endTime = endMillis;
    }

    @Override
    public void apply(ParticleSystem.Particle particle, long milliseconds) {
        if (milliseconds < startTime) {
            particle.alpha = initialValue;
        } else if (milliseconds > endTime) {
            particle.alpha = finalValue;
        } else {
            float f = (milliseconds - startTime) / (float) Math.max(endTime - startTime, 1);
            particle.alpha = (int) (initialValue + (finalValue - initialValue) * f);
        }
    }
}
