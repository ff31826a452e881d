/*
 * Shares one shake detector among any number of callbacks. Registering builds the detector and
 * sensor manager when needed and starts detection. Each shake the detector reports goes to every
 * registered wrapper, which fires its callback unless its interval check fails. Unregistering
 * removes the callback and stops the detector once none remain.
 */
package cn.velmeria.shake.manager;

import android.content.Context;
import android.hardware.SensorManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.Interval;

import java.util.concurrent.CopyOnWriteArrayList;

public class ShakeHelper {

    /**
     * The copy-on-write list lets dispatch iterate a snapshot while callbacks register or
     * unregister.
     */
    private static CopyOnWriteArrayList<ShakeListenerWrapper> sOnShakeListeners = new CopyOnWriteArrayList<>();

    private static SensorManager sSensorManager;
    private static ShakeDetector sShakeDetector;

    public interface OnShakeListener {
        void onShake();
    }

    private static class ShakeListenerWrapper {
        OnShakeListener listener;
        Interval mInterval;

        ShakeListenerWrapper(OnShakeListener listener, Interval mInterval) {
            this.listener = listener;
            this.mInterval = mInterval;
        }

        /**
         * A null interval means no throttling, so every shake passes.
         */
        boolean checkPeriod() {
            return mInterval == null || mInterval.check();
        }

        void onShake() {
            if (listener != null && checkPeriod()) {
                listener.onShake();
            }
        }

        /**
         * Equality compares only the callbacks, so a wrapper built with any interval finds and
         * removes one holding the same callback.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ShakeListenerWrapper)
                return listener.equals(((ShakeListenerWrapper) o).listener);
            return super.equals(o);
        }
    }
    public static void registerOnShakeListener(OnShakeListener listener, Interval interval) {
        if (listener == null) {
            return;
        }
        initSensorManagerIfNeed();
        ShakeListenerWrapper wrapper = new ShakeListenerWrapper(listener, interval);
        // Removing an equal wrapper first replaces an earlier registration of the same callback.
        // This updates its interval instead of adding a duplicate.
        sOnShakeListeners.remove(wrapper);
        sOnShakeListeners.add(wrapper);
    }

    public static void unregisterOnShakeListener(OnShakeListener listener) {
        if (listener == null) {
            return;
        }
        ShakeListenerWrapper wrapper = new ShakeListenerWrapper(listener, null);
        sOnShakeListeners.remove(wrapper);
        uninitSensorManagerIfNeed();
    }

    private static void dispatchOnShake() {
        if (sOnShakeListeners != null && sOnShakeListeners.size() > 0) {
            for (ShakeListenerWrapper wrapper : sOnShakeListeners) {
                wrapper.onShake();
            }
        }
    }

    private static void initSensorManagerIfNeed() {
        if (sShakeDetector == null) {
            sShakeDetector = new ShakeDetector(new ShakeDetector.Listener() {

                @Override
                public void hearShake() {
                    dispatchOnShake();
                }
            });
        }

        if (sSensorManager == null) {
            sSensorManager = (SensorManager) AppUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // The detector and sensor manager are built once and then reused. Start runs on every
        // registration whenever a sensor manager was obtained.
        if (sSensorManager != null) {
            sShakeDetector.start(sSensorManager);
        }

    }

    private static void uninitSensorManagerIfNeed() {
        // Detection stops only when no callbacks remain.
        if (sOnShakeListeners.isEmpty()) {
            if (sShakeDetector != null) {
                sShakeDetector.stop();
            }
        }
    }

    private ShakeHelper() {
    }
}
