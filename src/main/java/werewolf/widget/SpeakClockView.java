/*
 * Draws a round countdown clock and can drive it from a timer. Progress runs from 0 to 10000 and
 * splits the ring into two arcs: the elapsed part starts at 12 o'clock in the normal color, and
 * the rest is drawn in the warning color. startCountdown makes the view visible, replaces any
 * running timer, and converts each elapsed-milliseconds callback into progress. stopCountdown and
 * detaching from the window cancel the timer, and stopCountdown also hides the view.
 */
package werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.HandlerTimer;

public class SpeakClockView extends View {
	private static final int NORMAL_COLOR = 0x66FFFFFF;
	private static final int WARNING_COLOR = 0xFFF23A4B;
	// elapsed part of the circle, out of 10000
	private int progress = 30;
	private int strokeWidth;

	private final Context context;
	private final Paint paint;
	private final RectF arcRect;

	private HandlerTimer timer;

	public SpeakClockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		arcRect = new RectF();
		paint = new Paint();

		initStrokeWidth();
	}

	private void initStrokeWidth() {
		strokeWidth = ViewHelper.dp2px(context, 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// On a non-square view the ring uses the smaller side and sits in the top-left square.
		if (width != height) {
			width = Math.min(width, height);
			height = width;
		}

		paint.setAntiAlias(true);
		paint.setColor(NORMAL_COLOR);
		canvas.drawColor(Color.TRANSPARENT);

		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// Insets the arc by half the stroke so the stroke is not clipped at the edges. Integer
		// division rounds the inset down for odd widths.
		arcRect.left = strokeWidth / 2;
		arcRect.top = strokeWidth / 2;
		arcRect.right = width - strokeWidth / 2;
		arcRect.bottom = height - strokeWidth / 2;
		// Example: a progress of 2500 gives 2500 * 360 / 10000 = 90 degrees.
		float sweep = progress * 360f / 10000;
		// Android measures angles clockwise from 3 o'clock, so -90 starts at 12. The second arc
		// fills the remaining 360 - sweep degrees.
		canvas.drawArc(arcRect, -90, sweep, false, paint);
		paint.setColor(WARNING_COLOR);
		canvas.drawArc(arcRect, sweep - 90, 360 - sweep, false, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void startCountdown(int seconds) {
		// A countdown of zero seconds just stops and hides the clock.
		if (seconds == 0) {
			stopCountdown();
			return;
		}
		setVisibility(VISIBLE);
		if (timer != null) {
			timer.cancel();
		}
		timer = new HandlerTimer();
		timer.start(new HandlerTimer.TimeListener() {
			@Override
			public void onTime(long milliSeconds) {
				// Once time passes the limit, the ring is drawn full and then hidden. Example: for
				// 30 s at 15000 ms, progress is 15000 * 10000 / 30000 = 5000, half the ring.
				if (milliSeconds > seconds * 1000) {
					setProgress(10000);
					stopCountdown();
				} else {
					setProgress((int) (milliSeconds * 10000 / (seconds * 1000)));
				}
			}
		}, 100, seconds * 10);
	}

	public void stopCountdown() {
		setVisibility(GONE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
