/*
 * Advances a ViewAnimator to its next child on a timer: a handler message is posted flipInterval
 * ms ahead, and each delivered message shows the next child and posts the next one. The chain runs
 * while the view is both started and in a visible window; startFlipping and stopFlipping set the
 * started flag, window callbacks set visibility, and applyFlipState posts or removes the pending
 * message only when that combined state changes. scheduleNext and cancelFlip set both flags
 * directly and skip the visibility check.
 */
package home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import cn.velmeria.pengpeng.R;

import java.lang.ref.WeakReference;

public class RenlaliaRankFlipper extends ViewAnimator {

    private final int flipWhat;
    private final FlipHandler flipHandler;

    /**
     * Delay between flips in milliseconds, 6000 unless set by attribute or setFlipInterval.
     */
    private int flipInterval;
    private boolean autoStart;
    /**
     * True while a message chain is meant to run; the handler checks it before every flip.
     */
    private boolean flipping;
    private boolean started;

    private boolean windowVisible;
    private boolean attached;

    public RenlaliaRankFlipper(Context context) {
        super(context);
        flipWhat = 1;
        // The handler binds to the looper of the thread that creates the view, so flips run on
        // that thread.
        flipHandler = new FlipHandler(this);
        flipInterval = 6000;
        autoStart = false;
        flipping = false;
        started = false;
        windowVisible = false;
        attached = true;
    }

    public RenlaliaRankFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipWhat = 1;
        flipHandler = new FlipHandler(this);
        flipInterval = 6000;
        autoStart = false;
        flipping = false;
        started = false;
        windowVisible = false;
        attached = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RenlaliaRankFlipper);
        // Read by index into the styleable array: index 1 is the interval and index 0 is auto
        // start.
        flipInterval = a.getInt(1, 6000);
        autoStart = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            // This only sets started; flipping begins once the window reports itself visible.
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing visibility stops the chain, so no flip message outlives the window.
        windowVisible = false;
        updateFlipState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 0 is View.VISIBLE; any other value pauses flipping until the window shows again.
        windowVisible = visibility == 0;
        applyFlipState(false);
    }

    public void startFlipping() {
        started = true;
        updateFlipState();
    }

    public void scheduleNext() {
        // Drops any pending flip before posting a new one so two chains never run at once; it
        // posts even while the window is hidden.
        flipHandler.removeMessages(1);
        started = true;
        flipping = true;
        Message msg = flipHandler.obtainMessage(1);
        flipHandler.sendMessageDelayed(msg, flipInterval);
    }

    public void cancelFlip() {
        started = false;
        flipping = false;
        flipHandler.removeMessages(1);
    }

    /**
     * Whether flipping was started and not stopped.
     */
    public boolean isFlipping() {
        return started;
    }

    public void stopFlipping() {
        started = false;
        updateFlipState();
    }

    private void updateFlipState() {
        applyFlipState(true);
    }

    private void applyFlipState(boolean isShow) {
        boolean newState;
        if (windowVisible && started) {
            newState = true;
        } else {
            newState = false;
        }
        // An unchanged state returns here; posting again while already flipping would start a
        // second chain and double the rate.
        if (newState == flipping) {
            return;
        }
        if (newState) {
            Message msg = flipHandler.obtainMessage(1);
            flipHandler.sendMessageDelayed(msg, flipInterval);
        } else {
            flipHandler.removeMessages(1);
        }
        flipping = newState;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAutoStart(boolean aAutoStart) {
        autoStart = aAutoStart;
    }

    public void setFlipInterval(int flipInterval) {
        this.flipInterval = flipInterval;
    }

    private static class FlipHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the view alive; once the view is collected
         * the chain ends.
         */
        private WeakReference<RenlaliaRankFlipper> flipperRef;

        private FlipHandler(RenlaliaRankFlipper flipper) {
            flipperRef = new WeakReference<>(flipper);
        }

        @Override
        public void handleMessage(Message msg) {
            RenlaliaRankFlipper flipper = flipperRef.get();
            if (flipper == null) {
                return;
            }
            // When flipping has been cleared the message is dropped without reposting, which ends
            // the chain.
            if (msg.what == 1 && flipper.flipping) {
                flipper.showNext();
                Message flipMessage = flipper.flipHandler.obtainMessage(1);
                flipper.flipHandler.sendMessageDelayed(flipMessage, flipper.flipInterval);
            }
        }
    }
}
