/*
 * Exposes AppBootstrap.request to other processes through the IRemoteService binder returned from
 * onBind. Each incoming request first makes sure JNI is set up, then forwards name and params and
 * returns the string result. When clients unbind, all UserSettings are closed.
 */
package booter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import api.cpp.request.UserSettings;

import booter.remote.IRemoteService.Stub;
import booter.remote.RemoteAudioServiceCallback;
import booter.remote.RemoteServiceCallback;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 远程服务，通过 Binder 处理跨进程请求。
 */
public class RemoteService extends Service {
	private final Stub binder = new Stub() {
		@Override
		public String handleRequest(String name, String params) throws RemoteException {
			// Binder calls arrive on binder threads, so this check can run concurrently for
			// separate requests.
			checkAndRelease();
			return AppBootstrap.request(name, params);
		}

		@Override
		public void registerCallback(RemoteServiceCallback callback) throws RemoteException {

		}

		@Override
		public void registerAudioCallback(RemoteAudioServiceCallback callback) throws RemoteException {

		}
	};

	@Override
	public void onCreate() {
		AppLogger.d("====== RemoteService.onCreate() ======", false);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		AppLogger.d("====== RemoteService.onRebind() ======", false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.d("====== RemoteService.onBind() ======", false);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLogger.d("====== RemoteService.onUnbind() ======", false);
		UserSettings.closeAll();
		// The base Service returns false, so later clients get onBind again rather than onRebind.
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		AppLogger.d("====== RemoteService.onDestroy() ======", false);
		super.onDestroy();
	}

	private void checkAndRelease() {
		// Initializes JNI only when the worker is running and JNI is not yet ready; otherwise the
		// request goes straight through.
		if (AppBootstrap.isWorkerStarted() && !AppBootstrap.isJniReady()) {
			AppBootstrap.initJni();
		}
	}
}
