/*
 * Polls a listener on the main thread at a fixed interval, 100 ms by default. start posts a tick
 * that runs at once, and each handled tick calls onTick and then re-posts itself after
 * intervalMillis.
 */
package common.audio.player.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ProgressTicker {
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INTERVAL_TICK) {
                listener.onTick();
                sendEmptyMessageDelayed(MSG_INTERVAL_TICK, intervalMillis);
            }
        }
    };
    private TickListener listener;
    private int intervalMillis;

    private static final int MSG_INTERVAL_TICK = 1;

    public ProgressTicker(int intervalMillis, TickListener listener) {
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    public ProgressTicker(TickListener listener) {
        this(100, listener);
    }

    public void start() {
        // Two starts without a stop run two chains and tick twice per interval; stop removes every
        // pending tick at once.
        handler.sendEmptyMessage(MSG_INTERVAL_TICK);
    }

    public void stop() {
        handler.removeMessages(MSG_INTERVAL_TICK);
    }

    public interface TickListener {
        void onTick();
    }

}
