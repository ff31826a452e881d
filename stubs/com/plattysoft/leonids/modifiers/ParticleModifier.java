// Stand-in for Leonids (com.plattysoft.leonids): changes a particle over its life.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

public interface ParticleModifier {
    void apply(ParticleSystem.Particle particle, long milliseconds);
}
