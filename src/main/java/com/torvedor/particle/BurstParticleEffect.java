/*
 * Fires one burst of particles at each given point, using the Leonids particle library.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

/**
 * Normal particles: each touch point (in the parent's pixels) bursts outward in all directions.
 */
public class BurstParticleEffect {

    public static void emit(ViewGroup parent, ArrayList<Drawable> drawables, ArrayList<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            // One system per point, capped at as many particles as there are drawables, each
            // living 1000 ms.
            ParticleSystem ps = new ParticleSystem(parent, drawables.size(), drawables, 1000);
            ps.setScaleRange(1f, 2f);
            // Speed between 0.05 and 0.1 at any angle from 0 to 360 spreads the particles in every
            // direction; they fade over 300 ms.
            ps.setSpeedModuleAndAngleRange(0.05f, 0.1f, 0, 360);
            ps.setFadeOut(300, new AccelerateInterpolator());
            PointF point = points.get(i);
            // Coordinates are truncated to int, and each burst emits one particle per drawable.
            ps.oneShot((int) point.x, (int) point.y,
                    drawables.size(), new AccelerateInterpolator());
        }
    }
}
