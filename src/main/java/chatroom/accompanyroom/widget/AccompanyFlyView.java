/*
 * Plays particle animations over the inflated fly_view layout using the Leonids ParticleSystem.
 * Callers add drawables with addDrawable, then call emitTopParticles or emitBottomParticles; each
 * creates one particle system per non-null drawable, anchored at the bottom of the
 * emiter_top_bottom view, and keeps it in particleSystems. clearParticles cancels every system and
 * drops the drawable list, so drawables must be added again before the next emission; until then
 * both emit methods only log an error.
 */
package chatroom.accompanyroom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccompanyFlyView extends FrameLayout {
    /**
     * Held weakly; it is read only during inflation, while the constructor argument still holds
     * the context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Created lazily by the first addDrawable call and set back to null by clearParticles.
     */
    private List<Drawable> drawables;
    private List<ParticleSystem> particleSystems;
    private ParticleSystem burstSystem;
    private ParticleSystem flySystem;

    public AccompanyFlyView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        inflateView();
    }

    public AccompanyFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        inflateView();
    }

    private void inflateView() {
        LayoutInflater.from(contextRef.get()).inflate(R.layout.fly_view, this);
    }

    public void addDrawable(Drawable drawable) {
        if (drawables == null) {
            drawables = new ArrayList<>();
        }
        drawables.add(drawable);
    }

    /**
     * num is passed as the emitting time to emitWithGravity; each system allows at most as many
     * particles as there are drawables and lets each particle live 4000 ms.
     */
    public void emitTopParticles(int num, float minScale, float maxScale) {
        if (drawables != null){
            // The loop holds the drawable list's lock, so the list is not read mid-change by
            // another caller locking the same list.
            synchronized (drawables) {
                if (particleSystems == null) {
                    particleSystems = new ArrayList<>();
                }
                for (int i = 0; i < drawables.size(); i++) {
                    Drawable drawable = drawables.get(i);
                    if (drawable != null) {
                        ParticleSystem particleSystem = new ParticleSystem(this, drawables.size(), drawable, 4000);
                        particleSystem.setScaleRange(minScale, maxScale);
                        particleSystem.setSpeedRange(0.05f, 0.1f);
                        particleSystem.setRotationSpeedRange(90, 180);
                        particleSystem.setFadeOut(200, new AccelerateInterpolator());
                        // The 225 to 315 degree range gives a wider spread than the 260 to 280
                        // range used by emitBottomParticles.
                        particleSystem.setSpeedModuleAndAngleRange(0.07f, 0.16f, 225, 315);
                        particleSystem.addModifier(new AlphaModifier(255, 0, 0L, 3000L));
                        particleSystem.addModifier(new ScaleModifier(2f, 0.2f, 0L, 3000));
                        particleSystem.emitWithGravity(findViewById(R.id.emiter_top_bottom), Gravity.BOTTOM, calcEmitRate(2), num);
                        particleSystems.add(particleSystem);
                    }
                }
            }
        } else {
            AppLogger.e("mBottomDrawableList = null");
        }
    }

    /**
     * Same as emitTopParticles except that particles live 3000 ms and the angle range is narrowed
     * to 260 to 280 degrees.
     */
    public void emitBottomParticles(int num, float minScale, float maxScale) {
        if (drawables != null){
            synchronized (drawables) {
                if (particleSystems == null) {
                    particleSystems = new ArrayList<>();
                }
                for (int i = 0; i < drawables.size(); i++) {
                    Drawable drawable = drawables.get(i);
                    if (drawable != null) {
                        ParticleSystem particleSystem = new ParticleSystem(this, drawables.size(), drawable, 3000);
                        particleSystem.setScaleRange(minScale, maxScale);
                        particleSystem.setSpeedRange(0.05f, 0.1f);
                        particleSystem.setRotationSpeedRange(90, 180);
                        particleSystem.setFadeOut(200, new AccelerateInterpolator());
                        particleSystem.setSpeedModuleAndAngleRange(0.07f, 0.16f, 260, 280);
                        particleSystem.addModifier(new AlphaModifier(255, 0, 0L, 3000L));
                        particleSystem.addModifier(new ScaleModifier(2f, 0.2f, 0L, 3000));
                        // Every system is given calcEmitRate(2) as its emit rate, so the total
                        // rate across all drawables stays close to 2.
                        particleSystem.emitWithGravity(findViewById(R.id.emiter_top_bottom), Gravity.BOTTOM, calcEmitRate(2), num);
                        particleSystems.add(particleSystem);
                    }
                }
            }
        } else {
            AppLogger.e("mBottomDrawableList = null");
        }
    }

    // Ceiling of rate divided by the number of drawables
    private int calcEmitRate(int rate) {
        // count is at least 1 here, since both callers call this only inside a loop over a
        // non-empty list.
        int count = drawables.size();
        int particlesPerEmit;
        // With rate 2 and 3 drawables, 2 % 3 = 2, so the result is 0 + 1 = 1; with 2 drawables, 2
        // % 2 = 0, giving 1.
        if (rate % count != 0) {
            particlesPerEmit = rate / count + 1;
        } else {
            particlesPerEmit = rate / count;
        }
        return particlesPerEmit;
    }

    /**
     * Each system is stopped and cancelled and its reference set to null, so a repeated call does
     * nothing.
     */
    public void clearParticles() {
        if (burstSystem != null) {
            burstSystem.stopEmitting();
            burstSystem.cancel();
            burstSystem = null;
        }

        if (flySystem != null) {
            flySystem.stopEmitting();
            flySystem.cancel();
            flySystem = null;
        }

        // Every system built by the emit methods is cancelled before the list is dropped.
        if (particleSystems != null) {
            for (ParticleSystem particleSystem : particleSystems) {
                particleSystem.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }

        // Dropping the drawables means later emit calls fall into their logging branch until
        // addDrawable is called again.
        if (drawables != null) {
            drawables.clear();
            drawables = null;
        }
    }
}
