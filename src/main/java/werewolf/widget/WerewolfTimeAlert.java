/*
 * Shows a countdown alert with a bobbing arrow. show sets the text by phase and starts a
 * fixed-rate 100 ms timer whose task counts down a remaining time in milliseconds. Each tick is
 * posted to the main looper, which moves the arrow, refreshes the title on whole seconds and hides
 * the alert when time runs out. hide cancels the timer and can be called at any time.
 */
package werewolf.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class WerewolfTimeAlert extends RelativeLayout {

	private ImageView arrowImage;
	private LayoutParams arrowParams;

	private TextView titleText;
	private TextView contentText;

	private Timer timer;

	private Context context;


	public WerewolfTimeAlert(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public WerewolfTimeAlert(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.wolf_time_alert, this);
		arrowImage = findViewById(R.id.img_wolf_time_alert_arrow);
		titleText = (TextView) findViewById(R.id.text_wolf_time_alert);
		contentText = findViewById(R.id.text_wolf_time_alert_content);
	}

	public void show(final int totalTime, boolean beforeVote) {
		if(beforeVote){
			contentText.setText(context.getString(R.string.werewolf_time_alert_start));
		}else{
			contentText.setText(context.getString(R.string.werewolf_time_alert_ready));
		}
		// The text is set first, so even a zero total updates it before hiding.
		if(totalTime == 0){
			hide();
			return;
		}

		// Keeps the arrow's layout params so each tick can change the bottom margin in place.
		arrowParams = (LayoutParams) arrowImage.getLayoutParams();

		setVisibility(View.VISIBLE);
		// An existing timer is cancelled, so calling show again restarts the countdown.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			// Counts down in milliseconds by 100 per tick. Only the posted main-thread runnable
			// changes it.
			int remaining = totalTime;

			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 倒计时结束
						if(remaining <= 0){
							hide();
						}else{
							int offset = computeArrowOffset(remaining);
							arrowParams.setMargins(0, 0, 0, offset);
							arrowImage.setLayoutParams(arrowParams);
							invalidate();
							arrowImage.invalidate();

							// The title changes only on whole seconds. Example: a total of 2500
							// shows nothing until 2000, then "(2s)".
							if(remaining % 1000 == 0){
								titleText.setText("("+remaining / 1000 +"s)");
							}
						}
						remaining -= 100;
					}
				});
			}
		}, 0, 100);
	}

	/**
	 * Gives an offset that rises and falls within each second: 0 on whole seconds, up to half of
	 * 7dp at the half second. Example with 7dp = 21 px: 2300 ms leaves 300, which gives 300 * 21 /
	 * 1000 = 6 px.
	 */
	private int computeArrowOffset(int remaining){
		int remainMs = remaining % 1000;
		int maxOffset = dpToPx(context, 7);
		if(remainMs == 0){
			remainMs = 1000;
		}
		if(remainMs > 500){
			return (1000 - remainMs) * maxOffset / 1000;
		}else{
			return remainMs * maxOffset / 1000;
		}
	}

	public void hide() {
		setVisibility(View.GONE);
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static int dpToPx(Context context, float dp) {
		// A null context gives 0 rather than an exception.
		if (context == null) {
			return 0;
		}
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
