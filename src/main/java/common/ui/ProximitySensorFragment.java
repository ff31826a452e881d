/*
 * Watches the default proximity sensor while the fragment is resumed. When an object comes closer,
 * it drops the brightness to zero, goes full screen and hides the activity root view; when the
 * object moves away, it restores them. onCreate looks up the sensor and builds the listener, and
 * onResume and onPause register and unregister it. The listener turns successive distance readings
 * into onNear and onFar calls. restoreScreen reads the brightness and mode that dimScreen saved.
 */
package common.ui;

import android.content.Context;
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

public abstract class ProximitySensorFragment extends BaseFragment {
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private SensorEventListener sensorListener;
	private boolean hasProximitySensor;
	private boolean sensorReady; // 传感器初始化完毕的标志
	
	/** 保存的屏幕亮度 */
	private int savedBrightness = 0;
	/** 保存的屏幕亮度模式 */
	private int savedBrightnessMode = -1;
	/** 最后的传感器值 */
	private float lastDistance = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sensorManager = (SensorManager) AppUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		hasProximitySensor = proximitySensor != null;
		if (hasProximitySensor) {
			sensorListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// Only the direction of change matters: readings 5 then 0 call onNear, 0 then
					// 5 call onFar, and equal readings call neither. The first reading is only
					// stored, because lastDistance starts at the -1 sentinel.
					float currentDistance = event.values[0];
					if (lastDistance != -1) {
						if (currentDistance < lastDistance) {
							onNear();
						} else if (currentDistance > lastDistance) {
							onFar();
						}
					}
					lastDistance = currentDistance;
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
		}
		// Set even when the device has no proximity sensor; registerSensor separately checks
		// hasProximitySensor and the user setting.
		sensorReady = true;
	}
	
	@Override
	public void onPause() {
		unregisterSensor();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(sensorReady) {
			registerSensor();
		}
	}
	
	/**
	  * 触发收贴近传感器时调用，这里默认实现对屏幕最暗处理
	  */
	protected void onNear() {
		dimScreen();
	}

	/**
	  * 触发离开传感器时调用，这里默认实现对屏幕亮度恢复
	  */
	protected void onFar() {
		restoreScreen();
	}

	/**
	 * 设置屏幕亮度为最低，同时设置为自动亮度关闭
	 */
	protected void dimScreen() {
		// The brightness is read before anything changes so restoreScreen can set it back.
		// AUTOMATIC is recorded only when auto brightness is on; otherwise savedBrightnessMode
		// stays -1.
		savedBrightness = ScreenHelper.getCurrentBrightness(getBaseActivity());
		if (ScreenHelper.isAutoBrightness(getBaseActivity())) {
			savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			ScreenHelper.setBrightnessMode(getBaseActivity(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		ScreenHelper.setBrightness(getBaseActivity(), 0.0F);
		ScreenHelper.fullScreen(getBaseActivity());
		getBaseActivity().getRootView().setVisibility(View.GONE);
	}

	/**
	 * 恢复屏幕亮度，同时设回原先的自动亮度开关状态
	 */
	protected void restoreScreen() {
		// 0 doubles as the nothing-saved value, so a restore with no prior dimScreen, or after a
		// saved brightness of 0, falls back to 50.
		if (savedBrightness == 0) {
			savedBrightness = 50;
		}
		if(ScreenHelper.isAutoBrightness(getBaseActivity())) {
			ScreenHelper.setBrightnessMode(getBaseActivity(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		ScreenHelper.setBrightness(getBaseActivity(), savedBrightness);
		ScreenHelper.exitFullScreen(getBaseActivity());
		getBaseActivity().getRootView().setVisibility(View.VISIBLE);
		// Auto mode is switched back on only if dimScreen found it on. Both fields are then reset
		// to their sentinels so the next dim and restore start fresh.
		if(savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			ScreenHelper.setBrightnessMode(getBaseActivity(), savedBrightnessMode);
		}
		savedBrightnessMode = -1;
		savedBrightness = 0;
	}
	
	/**
	 * 注册距离传感器监听器
	 */
	protected void registerSensor() {
		if (hasProximitySensor && UserSettings.isEnableProximitySensor()) {
			sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	/**
	 * 解绑距离传感器监听器
	 */
	protected void unregisterSensor() {
		if (hasProximitySensor && UserSettings.isEnableProximitySensor()) {
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
