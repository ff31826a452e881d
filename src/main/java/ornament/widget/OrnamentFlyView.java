/*
 * Shows falling particles, built from a set of drawables, over an inflated layout. Callers first
 * add drawables with addDrawable. startParticles then builds one ParticleSystem per non-null
 * drawable, each emitting downward from the top emitter view, with the particle budget split among
 * the drawables. stopParticles cancels every system and drops the drawables, so another run needs
 * its drawables added again.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import com.plattysoft.leonids.ParticleSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ornament.manager.OrnamentFlyDisplay;

/**
 * 装饰飘落粒子效果View
 */
public class OrnamentFlyView extends FrameLayout {
	/**
	 * Only read during inflation, from the constructors.
	 */
	private WeakReference<Context> contextRef;
	private ParticleSystem firstSystem, secondSystem;
	private List<ParticleSystem> particleSystems;
	private List<Drawable> drawables;

	public OrnamentFlyView(Context context) {
		super(context);
		contextRef = new WeakReference<Context>(context);
		inflateLayout();
	}

	public OrnamentFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<Context>(context);
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater.from(contextRef.get()).inflate(R.layout.fly_view, this);
	}

	public void addDrawable(Drawable d) {
		if (drawables == null) {
			drawables = new ArrayList<>();
		}
		drawables.add(d);
	}

	public void startParticles() {
		if (drawables != null) {
			synchronized (drawables) {
				// A second call adds more systems beside the running ones; stopParticles cancels
				// all of them.
				if (particleSystems == null) particleSystems = new ArrayList<>();

				for (int i = 0 ; i < drawables.size(); i++) {
					final Drawable drawable = drawables.get(i);
					if (drawable != null) {
						// Each system holds particleCount(30) particles, each living 6500 ms. The
						// split divides by drawables.size(), which includes null entries.
						ParticleSystem ps = new ParticleSystem(this, particleCount(30), drawable, 6500);
						// Accelerations between 75 and 105 degrees centre on 90, which points down
						// on screen because y grows downward.
						ps.setAccelerationModuleAndAndAngleRange(0.00003f, 0.00003f, 75 , 105)
								.setSpeedRange(0, 0.03f)
								.setSpeedByComponentsRange(0, 0, 0.02f, 0.02f)
								.setRotationSpeed(50f)
								.setFadeOut(1500, new AccelerateInterpolator())
								.emitWithGravity(findViewById(R.id.emiter_top_full), Gravity.BOTTOM, particleCount(2));
						particleSystems.add(ps);
					}
				}
			}
		} else {
			OrnamentFlyDisplay.log("mTopDrawableList = null");
		}
	}

	// Share of the total per drawable, rounded up
	private int particleCount(int total) {
		// Only reached from startParticles while drawables has at least one entry, so the division
		// is never by zero. With 30 and 4 drawables: 30/4 = 7 with remainder 2, so each system
		// gets 8, 32 in all.
		int particleCount = total / drawables.size();
		if (total % drawables.size() != 0)
			particleCount += 1;
		return particleCount;
	}

	public void stopParticles() {
		if (firstSystem != null) {
			firstSystem.stopEmitting();
			firstSystem.cancel();
			firstSystem = null;
		}
		if (secondSystem != null) {
			secondSystem.stopEmitting();
			secondSystem.cancel();
			secondSystem = null;
		}

		if (particleSystems != null) {
			for (ParticleSystem particleSystem : particleSystems) {
				particleSystem.cancel();
			}
			// The list is cleared and then dropped, so the next startParticles creates a fresh
			// one.
			particleSystems.clear();
			particleSystems = null;
		}

		if (drawables != null) {
			drawables.clear();
			// With drawables null, startParticles only logs until addDrawable is called again.
			drawables = null;
			OrnamentFlyDisplay.log("OrnamentFlyView.stop(): mTopDrawableList clear");
		}
	}
}
