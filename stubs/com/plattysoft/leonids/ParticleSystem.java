// Stand-in for Leonids (com.plattysoft.leonids): a particle system that draws its particles in a
// view laid over the parent. Speeds are in pixels per millisecond, angles in degrees (90 is down),
// rotation speeds in degrees per second.
package com.plattysoft.leonids;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Each start call adds one full-size ParticleField to the parent, if none is present, and
 * schedules tick on the main looper every 16 ms. tick spawns particles at the set rate, moves each
 * one through update, drops expired ones and redraws the field. Once nothing is emitting or alive,
 * it calls cancel, which removes the field. All state is read and written on the main thread.
 */
public class ParticleSystem {
    private static final long FRAME_MS = 16;

    private final ViewGroup parent;
    private final int maxParticles;
    private final List<Drawable> drawables = new ArrayList<>();
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Particle> active = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();

    private float minScale = 1, maxScale = 1;
    private boolean byComponents;
    private float minSpeed, maxSpeed, minSpeedY, maxSpeedY;
    private int minAngle = 0, maxAngle = 360;
    private float minAcceleration, maxAcceleration;
    private int minAccelerationAngle, maxAccelerationAngle;
    private float minRotationSpeed, maxRotationSpeed;
    private int minInitialRotation, maxInitialRotation;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private Interpolator timeInterpolator;

    private ParticleField field;
    private int emitterLeft, emitterTop, emitterRight, emitterBottom, emitGravity;
    private float particlesPerMilli;
    private long startTime, lastTime, emitUntil;
    private boolean emitting;
    private float pending;

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this(parentView, maxParticles, Collections.singletonList(drawable), timeToLive);
    }

    public ParticleSystem(ViewGroup parentView, int maxParticles, List<Drawable> drawables, long timeToLive) {
        this.parent = parentView;
        this.maxParticles = maxParticles;
        for (Drawable drawable : drawables) {
            this.drawables.add(drawable.mutate());
        }
        this.timeToLive = timeToLive;
    }

    /** What one particle is at one moment; modifiers change scale and alpha. */
    public static class Particle {
        public float scale = 1;
        public int alpha = 255;
        Drawable drawable;
        float startX, startY, speedX, speedY, accelerationX, accelerationY;
        float initialRotation, rotationSpeed, initialScale;
        long startTime;
        float x, y, rotation;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /** Speed in any direction. */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        return setSpeedModuleAndAngleRange(minSpeed, maxSpeed, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.byComponents = false;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        this.byComponents = true;
        this.minSpeed = minSpeedX;
        this.maxSpeed = maxSpeedX;
        this.minSpeedY = minSpeedY;
        this.maxSpeedY = maxSpeedY;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return setAccelerationModuleAndAndAngleRange(acceleration, acceleration, angle, angle);
    }

    public ParticleSystem setAccelerationModuleAndAndAngleRange(float minAcceleration, float maxAcceleration, int minAngle, int maxAngle) {
        this.minAcceleration = minAcceleration;
        this.maxAcceleration = maxAcceleration;
        this.minAccelerationAngle = minAngle;
        this.maxAccelerationAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return setRotationSpeedRange(rotationSpeed, rotationSpeed);
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        this.minInitialRotation = minAngle;
        this.maxInitialRotation = maxAngle;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd) {
        return setFadeOut(millisecondsBeforeEnd, new LinearInterpolator());
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        this.fadeOutMillis = millisecondsBeforeEnd;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Emits from the side of the emitter that gravity names until stopEmitting. */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        emitWithGravity(emitter, gravity, particlesPerSecond, -1);
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        setEmitter(emitter, gravity);
        start(particlesPerSecond, emittingTime);
    }

    /** Emits from a point of the parent until stopEmitting. */
    public void emit(int x, int y, int particlesPerSecond) {
        emitterLeft = emitterRight = x;
        emitterTop = emitterBottom = y;
        emitGravity = Gravity.CENTER;
        start(particlesPerSecond, -1);
    }

    /** Emits from the centre of the emitter for emittingTime milliseconds. */
    public void oneShot(View emitter, int particlesPerSecond, int emittingTime) {
        setEmitter(emitter, Gravity.CENTER);
        start(particlesPerSecond, emittingTime);
    }

    /** Emits numParticles at once from a point; time runs through the interpolator. */
    public void oneShot(int x, int y, int numParticles, Interpolator interpolator) {
        emitterLeft = emitterRight = x;
        emitterTop = emitterBottom = y;
        emitGravity = Gravity.CENTER;
        timeInterpolator = interpolator;
        start(0, 0);
        for (int i = 0; i < numParticles && active.size() < maxParticles; i++) {
            activate(startTime);
        }
    }

    public void stopEmitting() {
        emitting = false;
    }

    /** Stops at once and removes every particle. */
    public void cancel() {
        emitting = false;
        handler.removeCallbacks(tick);
        active.clear();
        if (field != null) {
            parent.removeView(field);
            field = null;
        }
    }

    private void setEmitter(View emitter, int gravity) {
        int[] parentLocation = new int[2];
        int[] location = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(location);
        emitterLeft = location[0] - parentLocation[0];
        emitterTop = location[1] - parentLocation[1];
        emitterRight = emitterLeft + emitter.getWidth();
        emitterBottom = emitterTop + emitter.getHeight();
        emitGravity = gravity;
    }

    private void start(int particlesPerSecond, int emittingTime) {
        if (field == null) {
            field = new ParticleField(parent.getContext());
            parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        startTime = lastTime = SystemClock.uptimeMillis();
        particlesPerMilli = particlesPerSecond / 1000f;
        emitUntil = emittingTime < 0 ? Long.MAX_VALUE : startTime + emittingTime;
        emitting = particlesPerSecond > 0;
        pending = 0;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, FRAME_MS);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (emitting && now >= emitUntil) {
                emitting = false;
            }
            if (emitting) {
                pending += (now - lastTime) * particlesPerMilli;
                while (pending >= 1 && active.size() < maxParticles) {
                    activate(now);
                    pending--;
                }
                pending = Math.min(pending, 1);
            }
            lastTime = now;
            for (int i = active.size() - 1; i >= 0; i--) {
                if (!update(active.get(i), now)) {
                    active.remove(i);
                }
            }
            if (field != null) {
                field.invalidate();
            }
            if (emitting || !active.isEmpty()) {
                handler.postDelayed(this, FRAME_MS);
            } else {
                cancel();
            }
        }
    };

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void activate(long now) {
        Particle p = new Particle();
        p.drawable = drawables.get(random.nextInt(drawables.size()));
        switch (emitGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: p.startY = emitterTop; break;
            case Gravity.BOTTOM: p.startY = emitterBottom; break;
            default: p.startY = range(emitterTop, emitterBottom);
        }
        switch (emitGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: p.startX = emitterLeft; break;
            case Gravity.RIGHT: p.startX = emitterRight; break;
            default: p.startX = range(emitterLeft, emitterRight);
        }
        if (emitGravity == Gravity.CENTER) {
            p.startX = (emitterLeft + emitterRight) / 2f;
            p.startY = (emitterTop + emitterBottom) / 2f;
        }
        if (byComponents) {
            p.speedX = range(minSpeed, maxSpeed);
            p.speedY = range(minSpeedY, maxSpeedY);
        } else {
            double angle = Math.toRadians(range(minAngle, maxAngle));
            float speed = range(minSpeed, maxSpeed);
            p.speedX = (float) (speed * Math.cos(angle));
            p.speedY = (float) (speed * Math.sin(angle));
        }
        double accelerationAngle = Math.toRadians(range(minAccelerationAngle, maxAccelerationAngle));
        float acceleration = range(minAcceleration, maxAcceleration);
        p.accelerationX = (float) (acceleration * Math.cos(accelerationAngle));
        p.accelerationY = (float) (acceleration * Math.sin(accelerationAngle));
        p.initialRotation = range(minInitialRotation, maxInitialRotation);
        p.rotationSpeed = range(minRotationSpeed, maxRotationSpeed);
        p.initialScale = range(minScale, maxScale);
        p.startTime = now;
        active.add(p);
        update(p, now);
    }

    /** Moves the particle to its place at now; false once its life is over. */
    private boolean update(Particle p, long now) {
        long t = now - p.startTime;
        if (t > timeToLive) {
            return false;
        }
        if (timeInterpolator != null) {
            t = (long) (timeInterpolator.getInterpolation(t / (float) timeToLive) * timeToLive);
        }
        p.x = p.startX + p.speedX * t + p.accelerationX * t * t;
        p.y = p.startY + p.speedY * t + p.accelerationY * t * t;
        p.rotation = p.initialRotation + p.rotationSpeed * t / 1000f;
        p.scale = p.initialScale;
        p.alpha = 255;
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(p, t);
        }
        // The fade multiplies the alpha left after the modifiers, whereas Leonids' setFadeOut adds
        // an AlphaModifier instead. For example, with timeToLive 1000, fadeOutMillis 300 and a
        // linear interpolator, at t = 850 left is 150, so alpha 255 becomes 127.
        long left = timeToLive - t;
        if (fadeOutMillis > 0 && left < fadeOutMillis) {
            p.alpha = (int) (p.alpha * fadeOutInterpolator.getInterpolation(left / (float) fadeOutMillis));
        }
        return true;
    }

    private class ParticleField extends View {
        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle p : active) {
                Drawable drawable = p.drawable;
                int halfWidth = Math.max(drawable.getIntrinsicWidth(), 1) / 2;
                int halfHeight = Math.max(drawable.getIntrinsicHeight(), 1) / 2;
                canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                drawable.setAlpha(Math.max(0, Math.min(255, p.alpha)));
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
