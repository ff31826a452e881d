/*
 * Forwards screen-on, screen-off and user-present broadcasts to a ScreenStateListener.
 * registerListener stores the listener and registers the receiver on the context, and unregister
 * must follow it because Android throws when unregistering a receiver that was never registered.
 * isDeviceLocked is a separate static helper. It returns KeyguardManager.isKeyguardSecure, which
 * tells whether a secure lock such as a PIN, pattern or password is set up.
 */
package message.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenListener {
    private Context context;
    private ScreenReceiver receiver;
    private ScreenStateListener listener;

    public ScreenListener(Context context) {
        this.context = context;
        receiver = new ScreenReceiver(this);
    }

    public void registerListener(ScreenStateListener listener) {
        // A null argument keeps the earlier listener, but the receiver is still registered.
        if (listener != null) {
            this.listener = listener;
        }

        if (receiver != null) {
            // Android delivers screen on and off broadcasts only to receivers registered in code,
            // not in the manifest, so the receiver is registered here.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // onReceive has no branch for this action, so such a broadcast is ignored.
            filter.addAction("homekey");

            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean isDeviceLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }

    private static class ScreenReceiver extends BroadcastReceiver {
        private ScreenListener owner;

        public ScreenReceiver(ScreenListener owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Broadcasts that arrive while no listener is set are dropped.
                if (owner != null && owner.listener != null) {
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        owner.listener.onScreenOn();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        owner.listener.onScreenOff();
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        owner.listener.onUserPresent();
                    }
                }
            }
        }
    }
}
