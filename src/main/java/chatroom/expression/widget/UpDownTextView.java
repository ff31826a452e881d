package chatroom.expression.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 章鱼机的一个滚轮: while running it shows the texts of its list one after another, each sliding in
 * from below, one step every animTime ms; setEndText then shows the result.
 */
public class UpDownTextView extends TextView {
    private String[] textList = new String[0];
    private int animTime = 100;
    private int index;
    private boolean running;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running || textList.length == 0) {
                return;
            }
            index = (index + 1) % textList.length;
            showText(textList[index]);
            postDelayed(this, animTime);
        }
    };

    public UpDownTextView(Context context) {
        super(context);
    }

    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextList(String[] textList) {
        this.textList = textList != null ? textList : new String[0];
        index = 0;
    }

    public void setAnimTime(int animTime) {
        this.animTime = Math.max(1, animTime);
    }

    public void startAnim() {
        removeCallbacks(stepRunnable);
        running = true;
        post(stepRunnable);
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(stepRunnable);
    }

    public void setEndText(String text) {
        showText(text);
    }

    private void showText(String text) {
        setText(text);
        TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
        slideIn.setDuration(animTime);
        startAnimation(slideIn);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }
}
