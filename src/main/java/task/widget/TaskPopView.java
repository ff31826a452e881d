/*
 * Full-screen dimmed overlay that hosts a content view, plays entrance and background animations,
 * and can run particle effects over itself. Callers set a content view and a DismissListener,
 * attach the overlay to a parent ViewGroup, and then start animations and particles. Taps on the
 * overlay, or on a view passed to bindDismissClick, go to the listener's onOverlayClick instead of
 * closing it. dismiss detaches the view, cancels particles, notifies onDismissed and clears the
 * static instance. The particle list is shared by startParticles, stopParticles and dismiss, and
 * null means nothing is running.
 */
package task.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import com.plattysoft.leonids.ParticleSystem;

import common.access.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskPopView extends RelativeLayout {

    private static TaskPopView instance;

    /**
     * onOverlayClick reports a tap so the listener can decide whether to close; onDismissed fires
     * after dismiss has removed the view.
     */
    public interface DismissListener {
        void onDismissed();

        void onOverlayClick();
    }

    private View backgroundView;
    private RelativeLayout contentLayout;

    private Context context;

    private DismissListener dismissListener;

    /**
     * Running particle emitters. A null or empty list means none are running, which is what lets
     * startParticles create new ones.
     */
    private List<ParticleSystem> particleSystems;

    public TaskPopView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    private void initView() {
        inflate(context, R.layout.pop_overlay, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x88000000);

        contentLayout = (RelativeLayout) findViewById(R.id.overlay_content);
        backgroundView = findViewById(R.id.background_view);

        // A tap on the overlay does not dismiss it; it is only forwarded to the listener when one
        // is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onOverlayClick();
                }
            }
        });
    }

    /**
     * Replaces the content. A view that still has a parent is not added, which leaves the content
     * area empty.
     */
    public void setContentView(View view) {
        contentLayout.removeAllViews();

        if (view.getParent() == null) {
            contentLayout.addView(view);
        }
    }

    public void playEntranceAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_task_pop_entrance);
        contentLayout.startAnimation(animation);
    }

    public void playBackgroundAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_task_pop_backgroud);
        backgroundView.startAnimation(animation);
    }

    public void startParticles(int popType) {
        // This guard makes repeated calls do nothing while effects are running; call stopParticles
        // first to switch type.
        if (particleSystems == null || particleSystems.size() == 0) {
            particleSystems = new ArrayList<>();

            switch (popType) {
                // Type 0 adds three diamond emitters at the top-left corner moving right and three
                // at the top-right edge moving left. Type 1 adds three coin emitters. Any other
                // type leaves an empty list.
                case 0:
                    addDiamondParticle(R.drawable.diamond_2);
                    addDiamondParticle(R.drawable.diamond_3);
                    addDiamondParticle(R.drawable.diamond_4);
                    addDiamondFallingParticle(R.drawable.diamond_2);
                    addDiamondFallingParticle(R.drawable.diamond_3);
                    addDiamondFallingParticle(R.drawable.diamond_4);
                    break;
                case 1:
                    addCoinParticle(R.drawable.apprentice_coin_1);
                    addCoinParticle(R.drawable.apprentice_coin_2);
                    addCoinParticle(R.drawable.apprentice_coin_3);
                    break;
                default:
                    break;
            }
        }
    }

    public void stopParticles() {
        if (particleSystems != null) {
            for (ParticleSystem particleSystem : particleSystems) {
                particleSystem.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }
    }

    /**
     * A null view is ignored. A tap on the view goes to the listener's onOverlayClick, so a
     * listener must be set before the view can be tapped.
     */
    public void bindDismissClick(View v) {
        if (v == null)
            return;

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissListener.onOverlayClick();
            }
        });
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }


	/**
	 * Assumes the overlay is attached to a ViewGroup parent. The listener's onDismissed runs only
	 * after the view is removed and the particles are cancelled.
	 */
	public void dismiss() {
        AppLogger.i("leetag", "TaskPopView dismiss!");
        contentLayout.removeAllViews();
        ((ViewGroup) this.getParent()).removeView(this);

        if (particleSystems != null) {
            for (ParticleSystem p : particleSystems) {
                p.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }

        instance = null;
    }

    private void addCoinParticle(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // Up to 50 coins, each living 10000 ms, are emitted 2 per second from the horizontal
        // centre 100 px above the top edge, in every direction with downward acceleration.
        ParticleSystem ps = new ParticleSystem(this, 50, drawable, 10000);
        ps.setSpeedModuleAndAngleRange(0f, 0.3f, 0, 360).setRotationSpeed(60).setAcceleration(0.0001f, 90).emit(ChannelInfo.getScreenWidth() / 2, -100, 2);
        particleSystems.add(ps);
    }

    private void addDiamondParticle(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        ParticleSystem ps = new ParticleSystem(this, 20, drawable, 10000);
        // An angle range of 0 to 0 sends every diamond to the right from the corner at (0, 0).
        ps.setSpeedModuleAndAngleRange(0f, 0.12f, 0, 0).setRotationSpeed(144).setAcceleration(0.00005f, 90).emit(0, 0, 2);
        particleSystems.add(ps);
    }

    private void addDiamondFallingParticle(int drawableId) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Drawable drawable = getResources().getDrawable(drawableId);
        ParticleSystem ps = new ParticleSystem(this, 20, drawable, 10000);
        // Emits from the display's right edge at the top with angle 180, so these diamonds move
        // left, mirroring the corner emitters.
        ps.setSpeedModuleAndAngleRange(0f, 0.12f, 180, 180).setRotationSpeed(144).setAcceleration(0.00005f, 90).emit(wm.getDefaultDisplay().getWidth(), 0, 2);

        particleSystems.add(ps);
    }
}
