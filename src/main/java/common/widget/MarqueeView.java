/*
 * Scrolls the text of its single child TextView horizontally in a loop. On a changed layout,
 * setupViews moves that child into a ScrollView and installs a text watcher; it runs only once,
 * because afterwards the first child is the ScrollView. Each text change passes through the
 * watcher twice. The first pass appends a separator, repeats the text until it is over twice the
 * view width and writes it back. The second pass, seeing its own output, builds the two
 * animations, widens the TextView and starts scrolling only when the original text is at least as
 * wide as the view. The first animation's end starts the second, and the second's end reschedules
 * the first.
 */
package common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 水平滚动公屏
 */
public class MarqueeView extends LinearLayout {
    private static final String TAG = "MarqueeView";
    private ScrollView scrollView;
    private TextView textView;
    // 第一段滚动动画
    private Animation firstAnimation = null;
    // 循环滚动动画
    private Animation secondAnimation = null;
    // 滚动速度，单位“ms/pixel”
    private int scrollSpeed = 35;
    // 起始滚动延时
    private int startDelay = 0;
    // Runnable for starting animations.
    private Runnable scrollRunnable;
    // Interpolator（动画插值器）.
    private Interpolator interpolator = new LinearInterpolator();
    // Paint object for some calculations....
    private Paint paint;
    // 默认的分隔字符.
    private String separator = "        ";
    // 间隔文本
    private String spacedText = "";
    // 间隔文本的长度
    private float spacedTextWidth = 0f;
    // 重复的文本
    private String repeatedText = "";
    // 重复的字符的长度
    private float repeatedWidth;
    // 上一次的文本
    private String lastText = "";
    // 原始文字长度
    private float originalTextWidth = 0f;

    private float startX = 0.0f;
    private float endX = 0.0f;
    private float resetStartX = 0.0f;
    private float resetEndX = 0.0f;

    public MarqueeView(Context context) {
        super(context);
        init(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void init(Context context) {
        // instanciating and setting paint...
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        interpolator = new LinearInterpolator();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first child is handled only when it is a TextView.
        if (changed) {
            // 取第一个子视图
            View view = getChildAt(0);
            // 仅处理TextView子视图
            if (view.getClass().getName().equals(AppCompatTextView.class.getName()) || view instanceof TextView) {
                setupViews(getContext());
                // Setting the same text again fires the newly added watcher, so text already
                // present in the child is processed like text set through setText.
                textView.setText(textView.getText());
            }
        }
    }

    /**
     * 启动动画
     */
    public void start() {
        scheduleStart();
    }

    /**
     * 延时启动动画
     */
    private void scheduleStart() {
        // Each call replaces scrollRunnable, so stop removes only the most recently posted start.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                textView.startAnimation(firstAnimation);
            }
        };
        postDelayed(scrollRunnable, startDelay);
    }

    /**
     * 停止动画
     */
    public void stop() {
        // scrollRunnable is set only by scheduleStart, so stop does nothing before the first
        // start.
        if (scrollRunnable == null) {
            return;
        }

        removeCallbacks(scrollRunnable);
        textView.clearAnimation();
        firstAnimation.reset();
        secondAnimation.reset();
        invalidate();
    }

    /**
     * 构建滚动动画
     */
    private void buildAnimations() {
        // Measuring with the TextView's own size and typeface keeps these widths equal to what is
        // drawn.
        paint.setTextSize(textView.getTextSize());
        paint.setTypeface(textView.getTypeface());
        // At this point the text is the repeated string, so textWidth covers all copies.
        float textWidth = paint.measureText(textView.getText().toString());
        float viewWidth = getMeasuredWidth();

        startX = 0;
        endX = -textWidth + viewWidth;

        // The unary minus binds first and Java's remainder keeps the dividend's sign. For example,
        // text 1000, view 400 and a spaced width of 250 give -600 % 250 = -100, which shows the
        // same content as -600 shifted by two whole copies, so the jump back is not visible.
        resetStartX = -(textWidth - viewWidth) % spacedTextWidth;
        resetEndX = endX;

        // The int cast truncates the distance, so a fraction of a pixel is dropped before the
        // duration is computed.
        int xDistance = (int) Math.abs(startX - endX);
        int animationDuration = xDistance * scrollSpeed;

        firstAnimation = new TranslateAnimation(startX, endX, 0f, 0f);
        firstAnimation.setDuration(animationDuration);
        firstAnimation.setInterpolator(interpolator);
        // Fill-after holds the text at endX until the next animation takes over, instead of
        // snapping back.
        firstAnimation.setFillAfter(true);

        secondAnimation = new TranslateAnimation(resetStartX, resetEndX, 0f, 0f);
        secondAnimation.setDuration(animationDuration);
        secondAnimation.setStartOffset(startDelay);
        secondAnimation.setInterpolator(interpolator);
        secondAnimation.setFillAfter(true);

        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.startAnimation(secondAnimation);
            }
        });

        secondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closes the loop: the first animation is posted again after startDelay and runs
                // from 0 to endX.
                scheduleStart();
            }
        });
    }

    /**
     * 设置公屏的文字
     *
     * @param text text
     */
    public void setText(String text) {
        // Clearing the cached widths forces the watcher to treat the new text as fresh and measure
        // it again.
        originalTextWidth = 0f;
        repeatedText = "";
        repeatedWidth = 0f;
        spacedTextWidth = 0f;
        spacedText = "";
        if (textView == null) {
            // setText may run before any layout, so the child is looked up here if setupViews has
            // not yet done so.
            textView = (TextView) getChildAt(0);
        }
        textView.setText(text);
    }

    private void setupViews(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        scrollView = new ScrollView(context);
        textView = (TextView) getChildAt(0);
        removeView(textView);
        // The ScrollView lets the TextView be wider than this layout; width 0 is replaced later by
        // resizeTextView.
        scrollView.addView(textView, new FrameLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));

        // 为textView增加文本改变的监听器
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                float viewWidth = getMeasuredWidth();
                //滚动的内容
                if (repeatedText.equals(s.toString()) == false) {
                    String text = s.toString();
                    paint.setTextSize(textView.getTextSize());
                    paint.setTypeface(textView.getTypeface());
                    if (originalTextWidth == 0) {
                        // 如果还没有计算过原始文本宽度，计算之。
                        originalTextWidth = paint.measureText(s.toString());
                    }

                    // 文本加上分隔符
                    spacedText = text + separator;
                    spacedTextWidth = paint.measureText(spacedText);
                    repeatedText = spacedText;
                    repeatedWidth = spacedTextWidth;

                    // 重复文本内容，使得宽度大于两倍的控件宽度。
                    while (repeatedWidth <= getMeasuredWidth() * 2) {
                        repeatedText += spacedText;
                        repeatedWidth = paint.measureText(repeatedText);
                    }

                    // 如果原始文本宽度大于等于控件宽度，使用重复文本；否则使用原始文本。
                    if (originalTextWidth >= viewWidth) {
                        textView.setText(repeatedText);

                    } else {
                        repeatedText = spacedText;
                        textView.setText(spacedText);

                    }
                } else {
                    // The second pass cancels any running scroll before the animations are rebuilt
                    // for the new width.
                    stop();
                    buildAnimations();
                    resizeTextView();
                    if (originalTextWidth >= viewWidth) {
                        // Posting defers the start until after the layout change from
                        // resizeTextView.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                start();
                            }
                        });
                    }
                }

            }
        });

        addView(scrollView, params);
    }

    /**
     * 重置layout中TextView的大小。
     */
    private void resizeTextView() {
        ViewGroup.LayoutParams childParams = textView.getLayoutParams();
        // Adds 5px of slack so the repeated text fits on one line.
        childParams.width = (int) repeatedWidth + 5;
        textView.setLayoutParams(childParams);
    }

}
