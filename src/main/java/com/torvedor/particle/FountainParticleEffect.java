/*
 * Fires particle bursts from the parent view itself, one burst for every two points in the list;
 * the point coordinates are not read, and three points give two bursts.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class FountainParticleEffect {

    public static void emit(ViewGroup parent, ArrayList<Drawable>drawables, ArrayList<PointF> points) {
        for ( int i = 0; i < points.size(); i+=2 ) {
            ParticleSystem ps = new ParticleSystem(parent, drawables.size(), drawables, 10000);
            ps.setScaleRange(2f, 3f);
            // Particles live 10000 ms and leave at speed 0.06 to 0.08, at angles from 45 to 135.
            ps.setSpeedModuleAndAngleRange(0.06f, 0.08f, 45, 135);
            ps.setFadeOut(200, new AccelerateInterpolator());
            ps.oneShot(parent, 3, 48);
        }
    }
}
