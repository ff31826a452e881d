/*
 * Reports Home key presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. The listener
 * is called only when the broadcast's "reason" extra is "homekey". registerListener stores the
 * listener and registers the receiver on the context, and unregister removes it. Android throws
 * IllegalArgumentException when unregistering a receiver that is not registered, so unregister
 * must follow registerListener.
 */
package message.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeListener {
    private Context context;
    private HomeKeyReceiver receiver;
    private OnHomePressedListener listener;

    public HomeListener(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver(this);
    }

    public void registerListener(OnHomePressedListener listener) {
        this.listener = listener;

        if (receiver != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();
    }

    /**
     * Reads owner.listener on every broadcast, so the most recently registered listener gets the
     * call.
     */
    private static class HomeKeyReceiver extends BroadcastReceiver {
        private HomeListener owner;

        public HomeKeyReceiver(HomeListener owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra("reason");
                    if (owner != null && owner.listener != null) {
                        // Any other reason value, or none, is ignored.
                        if ("homekey".equals(reason)) {
                            owner.listener.onHomePressed();
                        }
                    }
                }
            }
        }
    }
}
