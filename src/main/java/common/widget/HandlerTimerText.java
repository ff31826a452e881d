/*
 * Shows a one-second timer as text, counting down when order is 0 and up otherwise. Ticks arrive
 * as message 40700001 on a WeakHandler registered with MessageProxy; handleMessage runs updateTime
 * and queues the next tick a second later until stop() sets the stopped flag. Every step reports
 * the raw value to the time-changed listener, clamps at 0, stops at 0 or at maxDuration, and
 * renders through formatTime. Detaching stops the timer and unregisters the handler; reattaching
 * re-registers it and restarts the chain if it was running.
 */
package common.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.text.DecimalFormat;

public class HandlerTimerText extends android.support.v7.widget.AppCompatTextView implements MessageListener {

    /**
     * 当前时间
     */
    private int currentDuration;
    /**
     * 最大时长
     */
    private int maxDuration;
    /**
     * 格式 1 -> ##':##"   2 -> ##s   3->##:##:##(附带前后缀文本)  4 -> 00:00:00(附带前后缀文本)
     */
    private int format;
    /**
     * 0 counts down; any other value counts up.
     */
    private int order;
    private String prefix = "";
    private String suffix = "";
    /**
     * Two-digit pattern with a trailing double quote as the seconds mark; setFormat swaps it for
     * plain 00 in formats 3 and 4, whose output joins the fields with colons.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00\"");
    private WeakHandler handler;
    private OnTimeChangedListener timeChangedListener;
    private OnReachMaxListener reachMaxListener;
    /**
     * Read only by handleMessage, so stop() ends the message chain: a message already queued still
     * arrives but is ignored.
     */
    private boolean stopped = false;
    /**
     * Set on the first handled tick and not cleared by this class; onAttachedToWindow restarts the
     * chain only when it is true.
     */
    private boolean ticking = false;
    private boolean detached = false;
    /**
     * Records at detach whether the timer was running, so attach resumes only a timer that had not
     * been stopped.
     */
    private boolean resumeOnAttach = false;
    /**
     * Ids routed through MessageProxy to this view's handler; they must match the what values
     * handleMessage switches on.
     */
    private int[] messageIds = new int[]{40700001};

    public HandlerTimerText(Context context) {
        this(context, null);
    }

    public HandlerTimerText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandlerTimerText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default limit is one hour in seconds, 3600, shown in the minutes-and-seconds format.
        maxDuration = 60 * 60;
        format = 1;
        // Registered here so a handler exists from construction; detach and attach then keep the
        // registration in step with the window.
        registerHandler();
    }

    private void registerHandler() {
        handler = new WeakHandler(this);
        MessageProxy.register(messageIds, handler);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        // Sets and shows the value at once, without notifying listeners or checking it against 0
        // and maxDuration.
        this.currentDuration = currentDuration;
        setText(formatTime(this.currentDuration));
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public int getFromat() {
        return format;
    }

    public void setFormat(int format) {
        // Changes only the pattern used by later renders; the current text is not redrawn until
        // the next tick or setCurrentDuration.
        this.format = format;
        if (this.format == 3 || this.format == 4) {
            timeFormat = new DecimalFormat("00");
        } else {
            timeFormat = new DecimalFormat("00\"");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40700001:
                if (!stopped) {
                    updateTime();
                    // Each handled tick queues the next, so a single message keeps the chain
                    // alive; once stopped is set, the next arrival is dropped and nothing further
                    // is queued.
                    handler.sendEmptyMessageDelayed(40700001, 1 * 1000);
                    ticking = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the same step as updateTime, posted onto the handler's thread; it ignores stopped and
     * does not reschedule, so each run advances exactly one step.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.post(() -> {
                    if (order == 0) {
                        currentDuration--;
                    } else {
                        currentDuration++;
                    }
                    notifyTimeChanged(currentDuration, maxDuration);
                    if (currentDuration < 0) {
                        currentDuration = 0;
                    }
                    if (currentDuration == 0) {
                        stop();
                        if (order == 0 && reachMaxListener != null) {
                            reachMaxListener.onReachMax(currentDuration);
                        }
                    }
                    if (currentDuration >= maxDuration) {
                        if (reachMaxListener != null) {
                            reachMaxListener.onReachMax(currentDuration);
                        }
                        stop();
                    }
                    String time = formatTime(currentDuration);
                    AppLogger.d("TimerText time chg: " + time);
                    setText(time);
                });
            }
        }
    };

    private void updateTime() {
        if (order == 0) {
            currentDuration--;
        } else {
            currentDuration++;
        }
        // Listeners get the value before clamping, so a countdown stepped from 0 reports -1 and
        // then displays 0.
        notifyTimeChanged(currentDuration, maxDuration);
        if (currentDuration < 0) {
            currentDuration = 0;
        }
        // Reaching 0 stops either direction, but only a countdown reports it to the reach-max
        // listener, e.g. 1 becomes 0 and onReachMax(0) is called.
        if (currentDuration == 0) {
            stop();
            if (order == 0 && reachMaxListener != null) {
                reachMaxListener.onReachMax(currentDuration);
            }
        }
        // Checked in both directions: counting up from 3599 with the default max gives 3600,
        // reports it and stops, and a countdown started above maxDuration also stops here after
        // one step.
        if (currentDuration >= maxDuration) {
            if (reachMaxListener != null) {
                reachMaxListener.onReachMax(currentDuration);
            }
            stop();
        }
        String time = formatTime(currentDuration);
        AppLogger.d("TimerText time chg: " + time);
        setText(time);
    }

    public void notifyTimeChanged(int currentDuration, int maxDuration) {
        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(currentDuration, maxDuration);
        }
    }

    public void stop() {
        stopped = true;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Format 1 splits minutes from seconds: 125 gives 2'05" and 45 gives 45"; a negative value is
     * formatted whole, so -5 gives -05".
     */
    public String formatTime(int time) {
        if (format == 1) {
            if (time < 0) {
                return timeFormat.format(time);
            }
            int fen = time / 60;
            if (fen > 0) {
                return fen + "'" + timeFormat.format(time % 60);
            } else {
                return timeFormat.format(time);
            }
        } else if (format == 2) {
            return String.format("%ss", currentDuration);
        } else if (format == 3) {
            String contentText = formatWithOptionalHours(time);
            return TextUtils.concat(prefix, contentText, suffix).toString();
        } else if (format == 4) {
            String contentText = formatWithHours(time);
            return TextUtils.concat(prefix, contentText, suffix).toString();
        } else if (format == 5) {
            String timeStr = String.valueOf(currentDuration);
            return TextUtils.concat(prefix, timeStr, suffix).toString();
        } else {
            return String.valueOf(currentDuration);
        }
    }

    /**
     * Hours appear only when nonzero: 3725 gives 01:02:05 and 125 gives 02:05.
     */
    private String formatWithOptionalHours(int time) {
        int hours = time / (60 * 60);
        time = time - hours * (60 * 60);

        int minutes = time / (60);
        time = time - minutes * (60);

        int seconds = time;

        StringBuffer stringBuffer = new StringBuffer();

        if (hours > 0) {
            stringBuffer.append(timeFormat.format(hours));
            stringBuffer.append(":");
        }
        stringBuffer.append(timeFormat.format(minutes));
        stringBuffer.append(":");
        stringBuffer.append(timeFormat.format(seconds));

        return stringBuffer.toString();
    }

    /**
     * Always three fields, so 125 gives 00:02:05.
     */
    private String formatWithHours(int time) {
        int hours = time / (60 * 60);
        time = time - hours * (60 * 60);

        int minutes = time / (60);
        time = time - minutes * (60);

        int seconds = time;

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(timeFormat.format(hours));
        stringBuffer.append(":");
        stringBuffer.append(timeFormat.format(minutes));
        stringBuffer.append(":");
        stringBuffer.append(timeFormat.format(seconds));

        return stringBuffer.toString();
    }

    public void setOnReachMax(OnReachMaxListener listener) {
        this.reachMaxListener = listener;
    }

    public void setOnGetCurrentListener(OnTimeChangedListener listener) {
        this.timeChangedListener = listener;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int currentDuration, int maxDuration);
    }

    public interface OnReachMaxListener {
        void onReachMax(int max);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Remembers whether the timer was live, then stops it so a tick already queued does
        // nothing while off screen.
        resumeOnAttach = !stopped;
        stop();
        MessageProxy.unregister(messageIds, handler);
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped on the first attach, because the constructor already registered the handler.
        if (detached) {
            detached = false;
            MessageProxy.register(messageIds, handler);
            if (resumeOnAttach) {
                resumeOnAttach = false;
                stopped = false;
                if (ticking) {
                    // Drops any tick still queued from before the detach, so only one one-second
                    // chain runs after resuming.
                    handler.removeMessages(40700001);
                    handler.sendEmptyMessageDelayed(40700001, 1 * 1000);
                }
            }
        }
    }
}
