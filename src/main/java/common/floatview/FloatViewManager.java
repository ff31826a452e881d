/*
 * Lazily created singleton that stops the floating-window service and holds a reference to its
 * current host.
 */
package common.floatview;

import android.content.Context;
import android.content.Intent;

import common.floatview.service.FloatMonkService;

public class FloatViewManager {

    private FloatHost host;

    private FloatViewManager() {

    }

    /**
     * The holder class is loaded on the first getInstance call, and the JVM's class initialisation
     * creates the single instance only once.
     */
    private static class InstanceHolder {
        private static final FloatViewManager instance = new FloatViewManager();
    }

    public static FloatViewManager getInstance() {
        return InstanceHolder.instance;
    }

    public void stop(Context context) {
        // Stops the service through an explicit Intent, and the service's onDestroy removes the
        // window.
        context.stopService(new Intent(context, FloatMonkService.class));
    }

    public void setHost(FloatHost host) {
        this.host = host;
    }
}
