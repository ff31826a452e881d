/*
 * Runs a rising stream of short text items. Each added string becomes an inflated, pre-measured
 * item queued in pendingViews. A message loop on its own HandlerThread takes one item every 1.5
 * seconds and hands it to the UI thread to animate. Each item rises from below the bottom edge to
 * past the top while fading out over 4.6 seconds, then is removed. When the queue runs low, the
 * loop asks the weakly held listener for more, and its answer decides whether it asks again.
 */
package moment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import cn.jiubanapp.android.R;

import common.widget.emoji.cache.EmojiTextCache;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class DanmuView extends FrameLayout {
    /**
     * Set true by the first animateView and never cleared in this class. After the first item
     * starts, start no longer posts a message to the loop, which already reschedules itself.
     */
    private boolean animating;
    /**
     * Filled by addDanmu on the caller's thread and drained by the query thread, so every access
     * is synchronized on the list itself.
     */
    private LinkedList<View> pendingViews = new LinkedList<>();
    /**
     * A value left at 0 is filled in start from the laid-out size minus padding. Only viewHeight
     * feeds the animation distance.
     */
    private int viewWidth, viewHeight;//这两个值一定要设成正的，否则就不知道往下移动多少
    /**
     * The check uses <=, so with the default of 3 a request is made once three or fewer items are
     * still queued.
     */
    private int notifyCount = 3;//当弹幕只剩3个的时候回调加载更多弹幕
    /**
     * Created on the constructing thread, so runnables posted from the query thread run on that
     * thread's looper, normally the UI thread.
     */
    private Handler uiHandler = new Handler();
    private Handler queryHandler;
    /**
     * Must be set through setOnDanMuisWillendNotify before the loop runs with items queued,
     * because the loop calls it directly.
     */
    private DanmuWillEndListener willEndListener;
    /**
     * Volatile because createItem sets it on the caller's thread and the query thread overwrites
     * it with the listener's answer.
     */
    private volatile boolean pendingLoad;//是否继续请求弹幕
    private boolean stopped;//结束

    public void setHeight(int height) {
        this.viewHeight = height;

    }

    public void setWidth(int width) {
        this.viewWidth = width;
    }

    public void setNotifyCount(int count) {
        notifyCount = count;
    }

    /**
     * Wrapping the listener in a WeakReference keeps this view from holding it alive. Once it is
     * collected, it answers false.
     */
    public void setOnDanMuisWillendNotify(DanmuWillEndListener listener) {
        willEndListener = new WeakWillEndListener(listener);
    }

    //添加弹幕
    public void addDanmu(String content) {
        createItem(content);
    }

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One looper thread per instance; stop sets a flag, which ends the message loop below,
        // and quits the looper thread.
        HandlerThread queryThread = new HandlerThread("query");
        queryThread.start();
        queryHandler = new Handler(queryThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Checked first, so a message handled after stop sets the flag neither polls nor
                // reschedules.
                if (stopped) {
                    return;
                }
                int pendingSize;
                synchronized (pendingViews) {
                    pendingSize = pendingViews.size();
                }
                // The listener's answer replaces pendingLoad. After it returns false, no further
                // requests are made until createItem queues a new item and sets the flag true
                // again.
                if (pendingSize <= notifyCount && pendingLoad) {//距离结束还有notifyCount时，向页面请求新弹幕
                    pendingLoad = willEndListener.canLoadMore();
                }
                final View view;
                synchronized (pendingViews) {
                    // poll returns null on an empty queue, and the loop just waits for the next
                    // tick. Items added later are picked up without calling start again.
                    view = pendingViews.poll();
                }
                if (view != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animateView(view);
                        }
                    });
                }

                // With 1.5-second spacing and 4.6-second animations, about three items are on
                // screen at once (4.6 / 1.5 ≈ 3.07).
                sendEmptyMessageDelayed(0, 1500);//每隔1.5秒获取队列中弹幕，触发动画
            }
        };
    }


    private static class WeakWillEndListener implements DanmuWillEndListener {
        private WeakReference<DanmuWillEndListener> listenerRef;

        public WeakWillEndListener(DanmuWillEndListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public boolean canLoadMore() {
            DanmuWillEndListener l = listenerRef.get();
            if (l != null) {
                return l.canLoadMore();
            }
            return false;
        }
    }

    private void createItem(String content) {
        if (content != null) {
            pendingLoad = true;
            // Inflated with no parent; its LayoutParams are assigned later in animateView.
            View view = View.inflate(getContext(), R.layout.moment_video_dm_view, null);
            MTextView tv = (MTextView) view.findViewById(R.id.view_dm_text);
            EmojiTextCache.getInstance().showText(getContext(), content, tv);

            // measure(0, 0) passes UNSPECIFIED specs, so the text and the item take their natural
            // size. animateView relies on getMeasuredHeight from this pass, done before the item
            // is attached.
            tv.measure(0, 0);
            view.measure(0, 0);
            synchronized (pendingViews) {
                pendingViews.offerLast(view);
            }
        }
    }

    /**
     * 开始(供外界使用)
     */
    public void start() {
        //布局完成后再获取尺寸和padding，否则获取到的数据为0
        if (viewWidth == 0 || viewHeight == 0) {
            // Fires once the view has been laid out. The listener removes itself first, so later
            // layouts neither recompute sizes nor post another first message.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (viewWidth == 0) {
                        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    }
                    if (viewHeight == 0) {
                        // Example: a height of 500 with 10 pixels of top and bottom padding gives
                        // viewHeight 480.
                        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    }
                    if (!animating) {
                        queryHandler.sendEmptyMessage(0);
                    }
                }
            });
        } else if (!animating) {
            queryHandler.sendEmptyMessage(0);
        }
    }

    private void animateView(final View v) {
        animating = true;//代表当前有动画在播放

        // The height is fixed to the pre-measured height. Bottom gravity makes bottomMargin the
        // distance from the bottom edge, which the animator drives.
        final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, v.getMeasuredHeight());//弹幕view的布局参数
        lp.gravity = Gravity.BOTTOM;
        lp.leftMargin = 10;
        lp.rightMargin = 100;

        // Example: an item 60 pixels tall in a 480-pixel view moves its bottom margin from -60,
        // fully below the bottom edge, to 540, past the top.
        ValueAnimator animator = ValueAnimator.ofInt(0 - v.getMeasuredHeight(), viewHeight + v.getMeasuredHeight());
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);//透明度1->0
        alphaAnim.setDuration(4600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateMargin(lp, v, animation);
            }
        });

        addView(v);
        animator.setDuration(4600);
        animator.setInterpolator(new LinearInterpolator());//匀速运动
        alphaAnim.start();
        animator.start();

        // Attaching the end listener after start still works, because onAnimationEnd fires only
        // after 4.6 seconds, on this same thread.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.clearAnimation();
                // Removal here keeps the child count bounded; each item is shown once and then
                // dropped.
                removeView(v);
                animation.cancel();//结束前一个动画
                alphaAnim.cancel();//结束第二个动画
            }

        });

    }

    private static void updateMargin(LayoutParams lp, View view, ValueAnimator animator) {
        // Each frame rewrites bottomMargin and reapplies the params, which requests a new layout.
        // The same LayoutParams object is reused for the whole animation.
        lp.bottomMargin = (int) animator.getAnimatedValue();
        view.setLayoutParams(lp);
    }

    public interface DanmuWillEndListener {
        boolean canLoadMore();
    }

    public void stop() {
        // Quitting the looper drops pending messages, including the next tick, so the loop ends.
        // Items already animating run to their end and are removed as usual. Queued items stay in
        // pendingViews. A later start would post to the quit looper, so the instance cannot be
        // restarted.
        stopped = true;
        queryHandler.getLooper().quit();
    }


}
