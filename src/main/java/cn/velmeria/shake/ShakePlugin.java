/*
 * Bridges shake detection to an activity: initShakePlugin stores the activity and a listener,
 * enableShake registers one static callback with ShakeHelper, and each shake is forwarded along
 * with the stored activity. Shakes that arrive before init or after uninit are dropped because the
 * listener is null.
 */
package cn.velmeria.shake;

import cn.velmeria.shake.manager.ShakeHelper;
import cn.velmeria.shake.manager.ShakeListener;

import common.ui.BaseActivity;

public class ShakePlugin {

	private static final String SHAKE_PLUGIN_NAME = "shake";
	
	private static BaseActivity sActivity;
	
	private static IShakeListener sShakeListener;
	
	public interface IShakeListener{
		void onShake(BaseActivity activity);
	}
	
	private static ShakeHelper.OnShakeListener sOnShakeListener = new ShakeHelper.OnShakeListener() {
		
		@Override
		public void onShake() {
			if (sShakeListener!= null) {
				sShakeListener.onShake(sActivity);
			}
		}
	};
	
	public static void initShakePlugin(BaseActivity activity){
		sActivity = activity;
		sShakeListener = new ShakeListener();
	}
	
	public static void enableShake(){
		// Unregistering first keeps only one registration of the callback. The null interval
		// forwards every shake.
		disableShake();
		ShakeHelper.registerOnShakeListener(sOnShakeListener, null);
	}

	public static void disableShake(){
		ShakeHelper.unregisterOnShakeListener(sOnShakeListener);
	}

	public static void uninitShakePlugin(){
		sActivity = null;
		sShakeListener = null;
	}
}
