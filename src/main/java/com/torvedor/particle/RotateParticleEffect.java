/*
 * For each point, starts a particle system of up to 100 particles that live 1000 ms and fires 50
 * at once at that point. Each particle starts at a random angle from 0 to 360 and spins at 90 to
 * 180.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class RotateParticleEffect {

    public static void emit(ViewGroup parent, ArrayList<Drawable> drawables, ArrayList<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            ParticleSystem ps = new ParticleSystem(parent, 100, drawables, 1000);
            ps.setSpeedRange(0.1f, 0.25f).setScaleRange(0.6f, 1.3f).setRotationSpeedRange(90, 180).setInitialRotationRange(0, 360).oneShot((int) point.x, (int) point.y, 50, new LinearInterpolator());
        }
    }
}
