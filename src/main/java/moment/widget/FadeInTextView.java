/*
 * Reveals a string one character at a time by cycling through its growing prefixes. setFadeText
 * precomputes the prefixes and builds a repeating animator, and startFade runs it. Each frame maps
 * the animated value to a prefix index, sets the text only when the index changes, and tells the
 * listener when the full string appears. stopFade, also run on detach, stops the animator and
 * drops the prefixes.
 */
package moment.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * 把一串字符，一字一字地显示出来，配合换行符，会有一行行新字出来的效果
 */

public class FadeInTextView extends AppCompatTextView {
    private String[] texts;
    /**
     * -1 matches no index, so the first frame always sets text.
     */
    private int currentIndex = -1;//初始无效
    private ValueAnimator animator;
    private int frameDuration = 300;
    private int count;
    private FadeInEndListener endListener;

    public FadeInTextView(Context context) {
        this(context, null);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupAnimator() {
        if (animator != null) {
            animator.cancel();
        }
        // Example: count 3 animates from 0 to 2 over 900 ms. Rounding gives index 0 below 0.5, 1
        // up to 1.5 and 2 after that, and on each repeat the value restarts at 0.
        animator = ValueAnimator.ofFloat(0, count - 1);
        animator.setDuration(count * frameDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //数组不空才能进行正常的动画刷新
                if (texts == null || texts.length == 0) {
                    return;
                }
                float rate = (float) animation.getAnimatedValue();
                int index = Math.round(rate);
                if (index > texts.length - 1) {
                    return;//防止throw index_out_of_bound
                }
                if (currentIndex != index) {
                    String content = texts[index];
                    setText(content);
                    currentIndex = index;
                    // The animation repeats, so the index falls back to 0 each cycle and the
                    // listener fires again on every cycle.
                    if (currentIndex == count - 1 && endListener != null) {
                        endListener.onFadeFinished();
                    }
                }

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFade();
    }

    /**
     * 开始动画
     */
    public FadeInTextView startFade() {
        // Does nothing before setFadeText has built an animator, or while it is already running.
        if (animator != null) {
            if (!animator.isRunning()) {
                animator.start();
            } else {
                return this;
            }
        }
        return this;
    }

    /**
     * 停止动画
     */
    public FadeInTextView stopFade() {
        if (animator != null) {
            animator.end();
            animator.cancel();
        }
        // Nulling the prefixes makes the update listener return early. A later startFade then
        // changes nothing until setFadeText is called again.
        texts = null;
        return this;
    }

    /**
     * 字符逐个显示
     *
     * @param words 要显示的文本串
     * @param start 从第几个开始，角标0开始
     */
    public FadeInTextView setFadeText(String words, int start) {
        if (TextUtils.isEmpty(words)) {
            return this;
        }
        // Example: "abc" with start 1 gives count 3 and prefixes "a", "ab", "abc". Start 0 adds an
        // empty first prefix, making count 4.
        count = words.length() - start + 1;
        texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = words.substring(0, start + i);
        }
        // Rebuilding cancels any earlier animator, and the new one is not started here, so
        // startFade must follow.
        setupAnimator();
        return this;
    }

    public interface FadeInEndListener {
        void onFadeFinished();
    }

}
