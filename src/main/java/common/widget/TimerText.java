/*
 * Counts seconds once per second, either down from maxDuration or up from zero, and shows each
 * value as formatted text. startTimer schedules a java.util.Timer task that only posts each tick
 * to the view's handler, so counting, callbacks and setText all run on the UI thread. Each tick
 * changes the shared currentDuration, reports the raw value to the current listener, stops the
 * timer at a limit and hands the formatted string to dispatchTimeChanged. dispatchTimeChanged
 * either passes the string to a time-change listener or sets the text itself. order picks the
 * direction and the start value used by reset and resetAndStart, and formatType picks the display.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.weakref.WeakRunnable;

import cn.velmeria.lmkit.debug.AppLogger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class TimerText extends AppCompatTextView {

    /**
     * Called when a countdown reaches zero or a count-up reaches maxDuration, with currentDuration
     * at that moment.
     */
    private ReachMaxListener onReachMaxListener;
    /**
     * Non-null only while running: stopTimer cancels and nulls it, and a task that is already
     * queued checks this field before posting a tick.
     */
    protected Timer timer;
    private int currentDuration;
    /**
     * In seconds; both constructors set 3600. Countdowns start here and count-ups stop here.
     */
    private int maxDuration;
    private DecimalFormat format;
    /**
     * Any value other than 0 counts up.
     */
    private int order;//0：倒计时，1：累计时间
    private CurrentListener onCurrentListener;
    private String prefix;
    private String suffix;
    private TimeChangeListener onTimeChangeListener;
    /**
     * Values 1 to 6 select a branch in formatTime, and any other value shows the bare number.
     * Change it through setFormat so the DecimalFormat pattern matches.
     */
    private int formatType = 1;//1:分：秒 2:时长

    public TimerText(Context context) {
        super(context);
        // The double-quote mark is not a special pattern character, so it is printed as a literal
        // suffix: 7 becomes 07".
        format = new DecimalFormat("00\"");
        prefix = "";
        suffix = "";
        maxDuration = 60 * 60;
    }

    public TimerText(Context context, AttributeSet attrs) {
        super(context, attrs);
        format = new DecimalFormat("00\"");
        prefix = "";
        suffix = "";
        maxDuration = 60 * 60;
    }


    public Timer getTimer() {
        return timer;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Shows the new value at once without starting the timer.
     */
    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
        dispatchTimeChanged(formatTime(this.currentDuration));
    }

    public int getCurrentDuration() {
        return currentDuration;
    }


    public int getFromat() {
        return formatType;
    }

    /**
     * Formats 3 and 4 join fields with colons and need plain two-digit numbers, so they get the
     * pattern without the quote mark. Every other value gets the seconds-mark pattern.
     */
    public void setFormat(int format) {
        this.formatType = format;
        if (this.formatType == 3 || this.formatType == 4) {
            this.format = new DecimalFormat("00");
        } else {
            this.format = new DecimalFormat("00\"");
        }
    }

    /**
     * Ticks start one second after the call and repeat every second. If the view has no handler,
     * for example when it is not attached, that tick is skipped entirely.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getHandler() != null) {
                    if (timer != null) {
                        getHandler().post(() -> tick());
                    }
                }
            }

            // The listener hears the value before clamping, so a countdown started at 0 reports -1
            // once, then is clamped to 0 and stops.
            private void tick() {
                if (order == 0) {
                    currentDuration--;
                } else {
                    currentDuration++;
                }
                notifyCurrentChanged(currentDuration, maxDuration);
                if (currentDuration < 0) {
                    currentDuration = 0;
                }
                // Reaching zero always stops the timer, but only order 0 fires the reach-max
                // callback here.
                if (currentDuration == 0) {
                    stopTimer();
                    if (order == 0) {
                        if (onReachMaxListener != null) {
                            onReachMaxListener.onReachMaxDuration(currentDuration);
                        }
                    }
                }
                // With maxDuration 3600, the count-up tick that makes 3600 fires the callback and
                // then stops. A countdown started above maxDuration also stops here on its first
                // tick: 4000 becomes 3999, which is at least 3600.
                if (currentDuration >= maxDuration) {

                    if (onReachMaxListener != null) {
                        onReachMaxListener.onReachMaxDuration(currentDuration);
                    }
                    stopTimer();
                }

                // Still runs on the stopping tick, so the final value is displayed.
                String timeStr = formatTime(currentDuration);
                AppLogger.d("TimerText time chg: " + timeStr);
                dispatchTimeChanged(timeStr);
            }
        }, 1000, 1000);
    }

    public void notifyCurrentChanged(int currentduration, int maxduration) {
        if (onCurrentListener != null) {
            onCurrentListener.onGetCurrentListener(currentduration, maxduration);
        }
    }

    /**
     * The reset value is only shown at the first tick, a second later. reset, by contrast,
     * displays it immediately.
     */
    public void resetAndStart() {
        if (order == 0)
            currentDuration = maxDuration;
        else
            currentDuration = 0;
        startTimer();
    }

    /**
     * A cancelled Timer cannot be reused, so the next startTimer creates a new one.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Unlike resetAndStart, this also drops the current-value listener and does not start
     * counting. The time-change listener is kept.
     */
    public void reset() {
        clearCurrentListener();
        stopTimer();
        if (order == 0)
            currentDuration = maxDuration;
        else
            currentDuration = 0;
        dispatchTimeChanged(formatTime(currentDuration));
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * With time 125: type 1 gives 2'05", type 3 gives 02:05, type 4 gives 00:02:05 and type 6
     * gives 02:05. Type 3 with 3725 gives 01:02:05. Type 1 under a minute, or negative, prints
     * only the seconds field, e.g. 45". Types 2, 5 and 6 and the fallback read currentDuration
     * instead of the argument. Only types 3 to 5 add the prefix and suffix.
     */
    public String formatTime(int time) {
        if (formatType == 1) {
            if (time < 0) {
                return format.format(time);
            }
            int mins = time / 60;
            if (mins > 0) {
                return mins + "'" + format.format(time % 60);
            } else {
                return format.format(time);
            }
        } else if (formatType == 2) {
            return String.format("%ss", currentDuration);
        } else if (formatType == 3) {
            String string = formatWithOptionalHours(time);
            return TextUtils.concat(prefix, string, suffix).toString();
        } else if (formatType == 4) {
            String string = formatWithHours(time);
            return TextUtils.concat(prefix, string, suffix).toString();
        } else if (formatType == 5) {
            String string = String.valueOf(currentDuration);
            return TextUtils.concat(prefix, string, suffix).toString();
        }else if (formatType == 6) {
            return formatMinutesSeconds(currentDuration);
        }
        return String.valueOf(currentDuration);
    }
    /**
     * Minutes are not capped at 60: 3725 gives 62:05.
     */
    private  String formatMinutesSeconds(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        DecimalFormat df = new DecimalFormat("00");
        return df.format(minutes) + ":" + df.format(seconds);
    }
    /**
     * The hour field appears only when it is non-zero. Minute and second are what remains after
     * removing the whole hours.
     */
    private String formatWithOptionalHours(int time) {
        int hour = time / (60 * 60);
        int minute = (time - (hour * 60 * 60)) / 60;
        int second = (time - (hour * 60 * 60) - (minute * 60));
        StringBuffer stringBuffer = new StringBuffer();
        if (hour > 0) {
            stringBuffer.append(format.format(hour)).append(":");
        }
        stringBuffer.append(format.format(minute)).append(":").append(format.format(second));
        return stringBuffer.toString();
    }

    private String formatWithHours(int time) {
        int hour = time / (60 * 60);
        int minute = (time - (hour * 60 * 60)) / 60;
        int second = (time - (hour * 60 * 60) - (minute * 60));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(format.format(hour)).append(":").append(format.format(minute)).append(":").append(format.format(second));
        return stringBuffer.toString();
    }

    /**
     * Used only by formats 3, 4 and 5. Both constructors start them as empty strings.
     */
    public void setPrefixSuffix(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setOnReachMax(ReachMaxListener onReachMaxListener) {
        this.onReachMaxListener = onReachMaxListener;
    }

    public interface ReachMaxListener {
        void onReachMaxDuration(int time);
    }

    /**
     * Only a weak reference is kept. The caller must hold its own strong reference, or callbacks
     * stop silently once the listener is collected.
     */
    public void setOnGetCurrentListener(CurrentListener currentListener) {
        onCurrentListener = new WeakCurrentListener(currentListener);
    }

    /**
     * The wrapper stays non-null after its target is collected. The view keeps calling it, and the
     * call then does nothing.
     */
    public static class WeakCurrentListener implements CurrentListener {

        private WeakReference<CurrentListener> listenerRef;

        public WeakCurrentListener(CurrentListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onGetCurrentListener(int currentduration, int maxduration) {
            CurrentListener listener = listenerRef.get();
            if (listener != null) {
                listener.onGetCurrentListener(currentduration, maxduration);
            }
        }
    }

    public interface CurrentListener {
        void onGetCurrentListener(int currentduration, int maxduration);
    }

    public void clearCurrentListener() {
        if (onCurrentListener != null) {
            onCurrentListener = null;
        }
    }

    /**
     * Stops counting when the view leaves the window. currentDuration is kept, so a later
     * startTimer continues from it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    /**
     * Held weakly, as with the current-value listener. While any wrapper is set the view never
     * sets its own text, even after the target is collected, until clearTimeChangeListener.
     */
    public void setOnTimeChangeListener(TimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = new WeakTimeChangeListener(onTimeChangeListener);
    }

    public static class WeakTimeChangeListener implements TimeChangeListener {

        private WeakReference<TimeChangeListener> listenerRef;

        public WeakTimeChangeListener(TimeChangeListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onTimeChanged(String time) {
            TimeChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTimeChanged(time);
            }
        }
    }

    public void clearTimeChangeListener() {
        if (onTimeChangeListener != null) {
            onTimeChangeListener = null;
        }
    }

    /**
     * Without a listener, the text is recomputed from currentDuration rather than taken from the
     * argument.
     */
    private void dispatchTimeChanged(String time) {
        if (onTimeChangeListener != null) {
            onTimeChangeListener.onTimeChanged(time);
        } else {
            setText(formatTime(currentDuration));
        }
    }

    public interface TimeChangeListener {
        void onTimeChanged(String time);
    }
}
