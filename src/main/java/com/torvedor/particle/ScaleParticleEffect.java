/*
 * For each point, fires one burst with as many particles as there are drawables, launched at
 * angles from 225 to 315. The particles live 3000 ms and fade out over their last 200 ms with
 * acceleration.
 */
package com.torvedor.particle;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;

public class ScaleParticleEffect {

    public static void emit(ViewGroup parent, ArrayList<Drawable> drawables, ArrayList<PointF> points) {
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            ParticleSystem ps = new ParticleSystem(parent, drawables.size(), drawables, 3000);
            ps.setScaleRange(1.0f,0.7f); //设置粒子缩放大小范围
            ps.setSpeedRange(0.05f, 0.1f);
            ps.setRotationSpeedRange(90, 180); //设置旋转速度范围
            ps.setFadeOut(200, new AccelerateInterpolator()); //设置淡出时间

            // Emiting from the top
            ps.setSpeedModuleAndAngleRange(0.07f, 0.16f, 225, 315); //设置发射角度范围
            //下面这个是设置缩放，初始尺寸是1.5，最终尺寸是0.5
            ps.addModifier(new ScaleModifier(1.5f, 0.5f, 0, 3000));

            ps.oneShot((int)point.x, (int)point.y,  drawables.size(), new LinearInterpolator());
        }
    }
}
