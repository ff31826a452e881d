/*
 * Guards a one-time recovery step. The first initialize call restores the sequence id, then
 * reloads the sessions, and only then marks the process as initialized.
 */
package message.manager;

import android.content.Context;

import message.list.SessionManager;

/**
 * Rebuilds the message state that a crash may have left behind: the message sequence id from the
 * database and the session list. Runs at most once per process.
 */
public class MessageInitializer {

    /**
     * Volatile so that isInitialized can read the flag without taking the lock. It is written only
     * inside the synchronized initialize.
     */
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        MessageUtils.initSeqId();
        SessionManager.reloadAll();
        // Set last, so if either step throws, the flag stays false and a later call runs both
        // steps again.
        initialized = true;
    }
}
