package cn.velmeria.shake.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 由加速度传感器判断摇晃: 一段时间内加速度明显大于重力的读数过半时视为一次摇晃.
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    /**
     * 超过该加速度 (m/s^2) 的读数计为剧烈.
     */
    private static final float ACCELERATION_THRESHOLD = 13f;
    private static final long WINDOW_NS = 500_000_000L;
    private static final long MIN_INTERVAL_NS = 1_000_000_000L;

    private final Listener listener;
    private SensorManager sensorManager;
    private long windowStart;
    private int samples;
    private int accelerating;
    private long lastShake;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * @return 设备是否有加速度传感器
     */
    public boolean start(SensorManager sensorManager) {
        if (this.sensorManager != null) {
            return true;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        this.sensorManager = sensorManager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        long now = event.timestamp;
        if (now - windowStart > WINDOW_NS) {
            windowStart = now;
            samples = 0;
            accelerating = 0;
        }
        samples++;
        if (magnitude > ACCELERATION_THRESHOLD) {
            accelerating++;
        }
        if (samples >= 4 && accelerating * 2 >= samples && now - lastShake > MIN_INTERVAL_NS) {
            lastShake = now;
            windowStart = now;
            samples = 0;
            accelerating = 0;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
