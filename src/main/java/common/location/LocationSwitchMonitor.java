/*
 * Listens for the system broadcast sent when location providers change, and tells a listener
 * whether GPS or network location is on. The constructor registers the receiver at once, and it
 * stays registered until unregister is called.
 */
package common.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import java.lang.ref.WeakReference;

public class LocationSwitchMonitor {
    private static String providersChangedAction = "android.location.PROVIDERS_CHANGED";
    private Context context;
    private ProvidersChangedReceiver receiver;
    private LocationSwitchListener listener;

    public LocationSwitchMonitor(Context context, LocationSwitchListener listener) {
        this.context = context;
        this.listener = listener;
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(providersChangedAction);
        // The receiver holds the listener weakly, but this monitor also keeps a strong reference,
        // so the listener lives at least as long as the monitor.
        receiver = new ProvidersChangedReceiver(listener);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing context turns any later unregister call into a no-op instead of
            // unregistering twice.
            context = null;
        }
    }

    static class ProvidersChangedReceiver extends BroadcastReceiver {
        private WeakReference<LocationSwitchListener> listenerRef;

        public ProvidersChangedReceiver(LocationSwitchListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // matches tests the whole action string against providersChangedAction, which it
            // treats as a regular expression.
            if (intent.getAction() == null || !intent.getAction().matches(providersChangedAction)) {
                return;
            }

            LocationSwitchListener listener = listenerRef.get();
            if (listener != null) {
                listener.onLocationSwitch(isLocationEnabled(context));
            }
        }

        /**
         * 判断是否开启了GPS或网络定位开关
         */
        public boolean isLocationEnabled(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // 判断GPS模块是否开启，如果开启则也开启了定位的开关
                boolean isEnableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // 判断网络是否开启，如果开启则也开启了定位的开关
                boolean isEnableNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Returns true if either provider is enabled; a missing LocationManager counts as
                // off.
                return isEnableGPS || isEnableNetwork;
            } else {
                return false;
            }
        }
    }
}
