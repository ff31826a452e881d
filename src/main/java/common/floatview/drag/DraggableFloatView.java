/*
 * Floating view that the user drags around inside its own overlay window and that reports quick
 * taps to a listener. Each touch stream is consumed completely: DOWN stores the finger's offset
 * inside the view and the start point, each MOVE repositions the window so that point stays under
 * the finger, and UP checks whether the gesture was short enough to count as a tap.
 */
package common.floatview.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.Timer;
import java.util.TimerTask;

public class DraggableFloatView extends RelativeLayout {

    private float touchX;
    private float touchY;
    private float rawX;
    private float rawY;
    private int statusBarHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Timer timer;
    private TimerTask timerTask;
    private TapListener tapListener;
    private float upRawX;
    private float upRawY;
    private float downRawX;
    private float downRawY;
    private long downTime;
    private long upTime;
    private boolean moved;

    public DraggableFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = ViewHelper.getStatusBarHeight(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        // The status bar height is subtracted so the raw screen y is in the same space as the
        // window's y, which is placed below the status bar.
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset of the finger inside the view, used by every following MOVE so the view
                // does not jump to put its corner under the finger.
                touchX = event.getX();
                touchY = event.getY();

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                upTime = System.currentTimeMillis();
                // A tap is an UP within 500 ms of DOWN, with less than 20 px of travel on each
                // axis, measured in raw screen pixels.
                if (upTime - downTime < 500 &&
                        Math.abs(downRawX - upRawX) < 20 &&
                        Math.abs(downRawY - upRawY) < 20
                ) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
                break;
        }
        // Returning true for every action keeps this view receiving the whole gesture after DOWN.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Needs setParams to have been called; otherwise a move fails.
     */
    private void updatePosition() {
        // For example, a finger at raw (500, 900) with a 60 px status bar, grabbed at (30, 40)
        // inside the view, moves the window to (470, 800).
        layoutParams.x = (int) (rawX - touchX);
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any timer that is still set and releases the task when the view leaves its
        // window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    public void setOnSpeakListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface TapListener {
        void onTap();
    }
}
