/*
 * Tip banner that slides a tip panel down from above, waits three seconds, then slides it back up
 * and hides itself. showTips, the timer in hideRunnable and the close button all lead into
 * hideTips. Each show cancels any running animation and pending timer, so a new tip restarts the
 * cycle.
 */
package message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.ViewHelper;

public class VoiceTipsBar extends LinearLayout implements View.OnClickListener {

    private TextView tipsText;
    private ImageView tipsIcon;

    private View accuseTipsLayout;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideTips();
        }
    };

    public VoiceTipsBar(Context context) {
        super(context);
        initViews();
    }

    public VoiceTipsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_tips_voice_mode, this);

        accuseTipsLayout = findViewById(R.id.layout_accuse_tips);
        tipsIcon = (ImageView) ViewHelper.findView(this, R.id.tips_icon);
        tipsText = (TextView) ViewHelper.findView(this, R.id.tips_text);

        View close = findViewById(R.id.tips_close);
        close.setOnClickListener(this);
    }

    public void showTips(int iconId, int stringId) {
        accuseTipsLayout.clearAnimation();
        // Runs after clearAnimation, so a hide posted by an interrupted earlier show animation is
        // dropped as well.
        removeCallbacks(hideRunnable);

        tipsIcon.setImageResource(iconId);
        tipsText.setText(stringId);

        // Starts one panel height above its place (-1 relative to itself) and slides to 0 over
        // 500ms; fillAfter keeps the panel in its final position.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The three-second countdown starts only after the slide-in has finished.
                postDelayed(hideRunnable, 3000);
            }
        });
        accuseTipsLayout.startAnimation(animation);
        // The bar itself becomes visible only here; hideTips sets it back to GONE when its
        // slide-out ends.
        setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        accuseTipsLayout.clearAnimation();
        // Reverse of showTips: slides from 0 up to -1 panel height.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
        accuseTipsLayout.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Cancels the pending auto-hide so that hideTips does not run a second time three seconds
        // later.
        removeCallbacks(hideRunnable);
        hideTips();
    }
}
