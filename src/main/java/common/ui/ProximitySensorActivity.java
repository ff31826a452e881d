/*
 * Base activity that darkens the screen and hides its content when something comes near the
 * proximity sensor, and restores both when it moves away. A listener created in onCreate compares
 * each distance reading with the previous one and calls onNear or onFar, which subclasses may
 * override. The sensor is registered in onResume and unregistered in onPause and onDestroy.
 * Registration needs a sensor on the device and the user setting, and setProximitySensorEnabled
 * can turn it off.
 */
package common.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.ScreenHelper;

import common.prefs.UserSettings;

/**
 * 近距离传感器处理
 */
public abstract class ProximitySensorActivity extends BaseActivity {

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SensorEventListener sensorListener;
    /**
     * Starts true whenever a sensor exists; setProximitySensorEnabled and setHandsetMode change
     * it.
     */
    private boolean proximityEnabled;
    private boolean hasProximitySensor;

    /**
     * Brightness saved by dimScreen. 0 means nothing was saved, and restoreScreen then uses 50.
     */
    private int savedBrightness = 0;
    /**
     * Holds SCREEN_BRIGHTNESS_MODE_AUTOMATIC when dimScreen turned automatic brightness off, and
     * -1 otherwise, so restoreScreen knows whether to turn it back on.
     */
    private int savedBrightnessMode = -1;

    /**
     * -1 until the first reading arrives.
     */
    private float lastDistance = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sensorManager = (SensorManager) AppUtils.getContext().getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        hasProximitySensor = proximitySensor != null;
        if (hasProximitySensor) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float distance = event.values[0];
                    // The first reading only sets the baseline. After that, a drop calls onNear
                    // and a rise calls onFar: 5 then 0 gives onNear, 0 then 5 gives onFar, and
                    // equal readings do nothing.
                    if (lastDistance == -1) {
                        // do nothing
                    } else {
                        if (distance < lastDistance) {
                            ProximitySensorActivity.this.onNear();
                        } else if (distance > lastDistance) {
                            ProximitySensorActivity.this.onFar();
                        }
                    }
                    lastDistance = distance;
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }
        proximityEnabled = hasProximitySensor;
    }

    @Override
    protected void onPause() {
        unregisterSensor();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proximityEnabled) {
            registerSensor();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSensor();
    }

    /**
     * 提供给子类处理近距离的方法
     * <p>默认会先保存之前的亮度设置，再降低亮度并隐藏页面</p>
     */
    protected void onNear() {
        dimScreen();
    }

    protected void onFar() {
        restoreScreen();
    }

    protected void dimScreen() {
        // 保存亮度，并关闭自动亮度调节
        savedBrightness = ScreenHelper.getCurrentBrightness(this);
        if (ScreenHelper.isAutoBrightness(this)) {
            savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            ScreenHelper.setBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        // 降低屏幕亮度至 0
        ScreenHelper.setBrightness(this, 0f);

        // 隐藏当前页面
        getRootView().setVisibility(View.GONE);
    }

    /**
     * Automatic mode is switched to manual first so the saved value takes effect, then the page is
     * shown. Only after that is automatic mode restored if dimScreen had disabled it, and both
     * saved values are cleared.
     */
    protected void restoreScreen() {
        // 恢复屏幕亮度
        if (savedBrightness == 0) savedBrightness = 50;
        if (ScreenHelper.isAutoBrightness(this)) {
            ScreenHelper.setBrightnessMode(this, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        ScreenHelper.setBrightness(this, savedBrightness);

        // 显示当前页面
        getRootView().setVisibility(View.VISIBLE);

        if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenHelper.setBrightnessMode(this, savedBrightnessMode);
        }

        savedBrightnessMode = -1;
        savedBrightness = 0;
    }

    /**
     * 启用或禁用近距离传感器
     */
    protected void setProximitySensorEnabled(boolean enabled) {
        proximityEnabled = enabled;
        // Turning it on registers only while the page is visible; otherwise onResume does the
        // registering later.
        if (proximityEnabled) {
            if (isVisible()) registerSensor();
        } else {
            unregisterSensor();
        }
    }

    /**
     * 听筒模式时启用近距离传感器，外放时禁用
     */
    protected void setHandsetMode(boolean handset) {
        setProximitySensorEnabled(handset);
    }

    protected void registerSensor() {
        // Both register and unregister require a sensor and the user setting, so with the setting
        // off no listener is ever added.
        if (hasProximitySensor && UserSettings.isEnableProximitySensor()) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    protected void unregisterSensor() {
        if (hasProximitySensor && UserSettings.isEnableProximitySensor()) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

}
