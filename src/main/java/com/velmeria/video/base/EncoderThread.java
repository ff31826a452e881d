/*
 * Runs a looper thread with an offscreen EGL context and relays its lifecycle to a weakly held
 * listener. start() launches the thread, waits until the handler exists, then queues message 1,
 * which makes a 1 by 1 surface current and calls onEncoderStart. sendEvent queues message 2, whose
 * arg1 reaches onEncoderEvent. stop() queues message 3, which calls onEncoderStop, releases EGL
 * and quits the looper. Messages and posted Runnables all run on that one thread, in order.
 */
package com.velmeria.video.base;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gles.core.EglCore;
import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;

public class EncoderThread implements Runnable {
    /**
     * Startup handshake: run() notifies once encoderHandler is assigned, and start() waits on it.
     */
    private Object lock = new Object();
    private boolean ready;
    private boolean running;
    private EncoderHandler encoderHandler;

    private EglCore eglCore = null;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public interface EncoderListener {
        void onEncoderStart();
        void onEncoderEvent(int event);
        void onEncoderStop();
    }

    /**
     * Holds its owner weakly; messages after the owner is collected are logged and dropped.
     * Unknown codes throw out of Looper.loop.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<EncoderThread> ownerRef;

        public EncoderHandler(final EncoderThread encoder) {
            ownerRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
            final EncoderThread encoder = ownerRef.get();
            if (encoder == null) {
                Logger.debug("EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case 1:
                    encoder.setupEgl();
                    break;
                case 2:
                    encoder.dispatchEvent(msg.arg1);
                    break;
                // Teardown comes before quit, so onEncoderStop still has a current context. quit
                // then discards queued messages and lets run() clear its state.
                case 3:
                    encoder.teardownEgl();
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private WeakReference<EncoderListener> listenerRef;

    public EncoderThread(final EncoderListener listener) {
        super();
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * prepare must precede the Handler, which binds to the current thread's looper.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            encoderHandler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();
        Logger.debug("Encoder thread exiting");
        synchronized (lock) {
            running = false;
            ready = false;
            encoderHandler = null;
        }
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * Returns false if a thread is already running. The loop rechecks ready, so a wakeup or
     * interrupt cannot pass before encoderHandler is set.
     */
    public boolean start() {
        synchronized (lock) {
            if (running) {
                Logger.warning("Encoder thread already running");
                return false;
            }
            running = true;

            new Thread(this, "LMGLThread").start();
            while (!ready) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {
                }
            }
        }
        // Message 1 is queued first, so setup and onEncoderStart precede any event or task sent
        // after start() returns.
        encoderHandler.sendMessage(encoderHandler
                .obtainMessage(1));
        return true;
    }

    public void stop(){
        if (!isRunning()) return;
        encoderHandler.sendMessage(encoderHandler
                .obtainMessage(3));
    }

    private void setupEgl() {
        eglCore = new EglCore(null, 1);
        eglSurface = eglCore.createOffscreenSurface(1, 1);
        eglCore.makeCurrent(eglSurface);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onEncoderStart();
        }
    }

    /**
     * The listener hears of the stop before EGL objects are released, so it can still delete GL
     * resources.
     */
    private void teardownEgl() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onEncoderStop();
        }

        if (eglCore != null) {
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                eglCore.releaseSurface(eglSurface);
            }
            eglCore.release();
            eglCore = null;
        }

        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Events sent while the thread is not ready are dropped silently.
     */
    public void sendEvent(final int event){
        synchronized (lock) {
            if (!ready) {
                return;
            }
        }
        encoderHandler.sendMessage(encoderHandler
                .obtainMessage(2,  event, 0, null));
    }

    public void post(Runnable task){
        if (!isRunning()) return;
        if (encoderHandler != null){
            encoderHandler.post(task);
        }
    }

    private void dispatchEvent(final int eventCode){
        if (listenerRef != null && listenerRef.get() != null){
            listenerRef.get().onEncoderEvent(eventCode);
        }
    }
}
