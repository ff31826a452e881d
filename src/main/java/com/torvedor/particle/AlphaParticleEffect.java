/*
 * For each point, starts its own particle system, which fires one particle at that point; the
 * particle lives 3000 ms and is drawn from the given drawables.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;

import java.util.ArrayList;

public class AlphaParticleEffect {

    public static void emit(ViewGroup parent, ArrayList<Drawable>drawables, ArrayList<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            ParticleSystem ps = new ParticleSystem(parent, drawables.size(), drawables, 3000);
            ps.setScaleRange(0.5f,5.5f); //设置粒子缩放大小范围
            ps.setSpeedRange(0.1f, 0.2f);
            ps.setFadeOut(200);

            //设置透明度渐变
            ps.addModifier(new AlphaModifier(255, 0, 1000, 3000));

            ps.oneShot((int)point.x, (int)point.y,  1, new LinearInterpolator());
        }
    }
}
