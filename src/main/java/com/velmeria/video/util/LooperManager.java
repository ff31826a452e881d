/*
 * Process-wide singleton that lazily starts a background looper thread and hands out a Handler for
 * it, plus one for the main thread. init starts the thread and blocks until that thread has built
 * its Handler, using lock for the wait and notify handshake. The getters call init on first use.
 */
package com.velmeria.video.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperManager {
	private final static LooperManager INSTANCE = new LooperManager();
	private Handler mainHandler = null;
	private Handler eventsHandler = null;
	private EventsThread eventsThread = null;
	private boolean initialized = false;

	private final Object lock = new Object();

	private class EventsThread extends Thread {
		public Handler handler = null;

		@Override
		public void run() {
			Looper.prepare();

			// The handler is created after Looper.prepare on this thread, so it binds to this
			// thread's looper. notify then wakes init.
			synchronized (lock) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Logger.debug("handleMessage in LMVideoEventsNotifyThread");
					}
				};
				lock.notify();
				Logger.debug("Events looper thread started!");
			}

			Looper.loop();
		}
	}

	public static LooperManager getInstance() {
		return INSTANCE;
	}

	public boolean init() {
		synchronized (this) {
			// Later calls return false without starting another thread.
			if (initialized) {
				return false;
			}

			eventsThread = new EventsThread();
			eventsThread.start();
			synchronized (lock) {
				// Waiting in a loop on the field means a spurious wakeup or an interrupt just
				// leads to another wait.
				while (eventsThread.handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Logger.error("Can not start events looper thread!");
					}
				}
			}
			Logger.debug("Events looper thread handler is ready!");
			eventsHandler = eventsThread.handler;

			mainHandler = new Handler(Looper.getMainLooper());

			initialized = true;
			Logger.info("LMVLooperMgr init OK!");
		}
		return true;
	}

	public Handler getEventsHandler() {
		// initialized is read without the lock, so racing callers may both enter init, which
		// checks the flag again under the lock.
		if (!initialized) {
			init();
		}
		return this.eventsHandler;
	}

	public Handler getMainHandler() {
		if (!initialized) {
			init();
		}
		return this.mainHandler;
	}

}
