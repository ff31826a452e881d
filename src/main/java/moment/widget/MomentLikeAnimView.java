/*
 * Plays frame animations in this image view one at a time and queues requests that arrive while
 * one is running. playAnimation sets the resource, adds up its frame durations, starts it and
 * posts a message delayed by that total. When the message arrives, PlayHandler clears the image,
 * drops the playing flag and starts the next queued resource. Detaching from the window cancels
 * pending messages, clears the image and empties the queue, so a queued animation never starts on
 * a detached view.
 */
package moment.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.LimitMessageQueue;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;

/**
 * 朋友圈赞的动画 ImageView
 */

public class MomentLikeAnimView extends AppCompatImageView {

    private static final String TAG = "MomentLikeAnimView";

    /**
     * True from the start of an animation until its end message is handled; while it is set,
     * playAnimation queues requests instead of replacing the running drawable.
     */
    private boolean playing = false;
    private PlayHandler handler;
    /**
     * Resource ids waiting to play; PlayHandler takes one of them each time an animation ends.
     */
    private BlockingQueue<Integer> playQueue;


    public MomentLikeAnimView(Context context) {
        this(context, null);
    }

    public MomentLikeAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentLikeAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFields();
    }

    private void initFields() {
        playQueue = new LimitMessageQueue<>(2);
        handler = new PlayHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing pending messages stops the handler from clearing the image or starting a queued
        // animation after the view is gone.
        handler.removeCallbacksAndMessages(null);
        setImageDrawable(null);
        playing = false;
        playQueue.clear();
    }


    public void playAnimation(int resId) {
        if (playing) {
            AppLogger.d(TAG, "is playing");
            playQueue.add(resId);
        } else {
            setImageResource(resId);
            // The cast requires resId to name an animation drawable; any other drawable type
            // throws ClassCastException here.
            AnimationDrawable drawable = (AnimationDrawable) getDrawable();
            // Total play time, e.g. three frames of 100 ms each give 300 ms, which becomes the
            // delay before the end message.
            int duration = 0;
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duration += drawable.getDuration(i);
            }
            AppLogger.d(TAG, "is no playing duration " + duration);
            playing = true;
            drawable.start();
            // The message's what value is not read; any message counts as end of playback.
            handler.sendEmptyMessageDelayed(0, duration);
        }
    }

    private static class PlayHandler extends Handler {

        /**
         * Held weakly so a delayed message does not keep the view alive.
         */
        private WeakReference<MomentLikeAnimView> viewRef;

        public PlayHandler(MomentLikeAnimView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MomentLikeAnimView view = viewRef.get();
            if (view == null) {
                return;
            }

            view.setImageDrawable(null);
            view.playing = false;
            if (!view.playQueue.isEmpty()) {
                int resId = view.playQueue.poll();
                // A queued id of 0 is dropped without playing anything.
                if(resId != 0) {
                    AppLogger.d(TAG, "is MyHandler playing");
                    view.playAnimation(resId);
                }
            }

        }
    }

}
