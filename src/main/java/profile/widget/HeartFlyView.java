/*
 * Plays a short burst of heart particles with the leonids ParticleSystem over the inflated
 * fly_view layout. startAnimation first stops any running burst, then reloads three heart
 * drawables and posts message 9090 with a 300 ms delay. The handler holds the view weakly and
 * calls emitParticles, which builds one ParticleSystem and emits from the emiter_top_bottom view.
 * stopAnimation cancels the system and discards the drawables, so each start loads fresh ones.
 */
package profile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import com.plattysoft.leonids.ParticleSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HeartFlyView extends FrameLayout {

    private WeakReference<Context> contextRef;

    private HeartFlyHandler handler;

    private ParticleSystem particleSystem;

    public HeartFlyView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        initView();
    }

    public HeartFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        initView();
    }

    /**
     * The handler is static and holds the view weakly, so a pending delayed message does not keep
     * the view alive.
     */
    private static class HeartFlyHandler extends Handler {

        private WeakReference<HeartFlyView> viewRef;

        public HeartFlyHandler(HeartFlyView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 9090 triggers emission, and nothing happens once the view has been
            // collected.
            if (msg.what == 9090) {
                HeartFlyView flyView = viewRef.get();
                if (flyView != null) {
                    flyView.emitParticles();
                }
            }
        }
    }

    private void initView() {
        handler = new HeartFlyHandler(this);
        LayoutInflater.from(contextRef.get()).inflate(R.layout.fly_view, this);
    }

    public void startAnimation() {
        // Stopping first clears both the particle system and the drawable list, so the reload and
        // the emission below start from an empty state.
        stopAnimation();
        loadDrawables();
        Message msg = new Message();
        msg.what = 9090;
        handler.sendMessageDelayed(msg, 300);
    }

    private ArrayList<Drawable> drawables;

    private void loadDrawables() {
        if (drawables == null) {
            drawables = new ArrayList<>();
        }
        // A list that is already filled is kept as is, so repeated calls never add duplicate
        // drawables.
        if (drawables.size() > 0) {
            return;
        }
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_accompany_h_anim_a);
        drawables.add(drawable1);

        Drawable drawable2 = getResources().getDrawable(R.drawable.icon_accompany_h_anim_b);
        drawables.add(drawable2);

        Drawable drawable3 = getResources().getDrawable(R.drawable.icon_accompany_h_anim_c);
        drawables.add(drawable3);
    }

    private void emitParticles() {
        // If stopAnimation ran during the 300 ms delay, the drawables are gone and the burst is
        // skipped. An existing system also blocks a second one.
        if (drawables == null || drawables.size() <= 0 || particleSystem != null) {
            return;
        }
        // At most 3 particles are alive at once, and each lives 2000 ms.
        particleSystem = new ParticleSystem(this, 3, drawables, 2000);
        particleSystem.setScaleRange(0.5f, 0.8f);
        particleSystem.setRotationSpeedRange(90f, 180f);
        particleSystem.setFadeOut(1000, new AccelerateInterpolator());
        // Speeds range from 0.02 to 0.04, and angles from 240 to 300 degrees.
        particleSystem.setSpeedModuleAndAngleRange(0.02f, 0.04f, 240, 300);
        particleSystem.emitWithGravity(findViewById(R.id.emiter_top_bottom), 80, 2);
    }

    public void stopAnimation() {
        if (particleSystem != null) {
            particleSystem.cancel();
            // Clearing the field lets the next emitParticles call build a new system.
            particleSystem = null;
        }
        if (drawables != null) {
            drawables.clear();
            drawables = null;
        }
    }
}
