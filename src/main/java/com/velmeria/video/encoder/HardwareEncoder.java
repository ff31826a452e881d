package com.velmeria.video.encoder;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs a main texture encoder and optional layer encoders on a dedicated encoder thread,
 * driven by messages to a Handler on that thread.
 */
public class HardwareEncoder implements TextureEncoder.EncodedDataListener, Runnable
{
	public interface HardwareEncoderCallback
	{
		void onEncodedVideo(int channel, byte[] data, int size, long timestamp);
	}

	public interface EncoderListener
	{
		void onPrepared();
		void onFrameAvailable();
		void onStopped();
		void onError();
	}

	/**
	 * Runs every 50 ms on the encoder thread. When more than 100 ms pass without an input frame,
	 * it redraws the last beauty-filtered texture into every encoder so output keeps flowing.
	 */
	private class SupplementaryFrameRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Returning without reposting ends the cycle. Stopping clears this flag.
			if(!supplementEnabled)
			{
				return;
			}
			if(mainEncoder == null)
			{
				return;
			}

			//检查最近有没有输入帧，如果已经超过100ms，则使用美化滤镜生成补充帧，然后送进编码器
			long now = System.currentTimeMillis();
			// A lastFrameTime of 0 means no real frame has arrived yet, so nothing is repeated
			// before the first one.
			if(lastFrameTime != 0 && now - lastFrameTime > 100 && beautyFilter != null)
			{
				// Advances the nanosecond timestamp by 100000 (0.1 ms) per repeated frame, so
				// timestamps keep increasing after the last real frame.
				supplementTimestamp += 100000L;
				try
				{
					mainEncoder.makeCurrent();
					beautyFilter.draw();
					mainEncoder.drainEncoder(false);
					mainEncoder.swapBuffers(supplementTimestamp);

					if(subEncoders != null)
					{
						for(int i = 0; i < subEncoders.size(); i++)
						{
							TextureEncoder encoder = subEncoders.get(i);
							if(encoder != null)
							{
								encoder.makeCurrent();
								beautyFilter.draw();
								encoder.drainEncoder(false);
								encoder.swapBuffers(supplementTimestamp);
							}
						}
					}
				}
				catch(Exception e)
				{
					Logger.warning("SupplementaryFrameRunnable error"+e.getMessage());
					// An exception ends the cycle, because the runnable is not posted again.
					return;
				}
				// Reset so the next repeat waits another 100 ms.
				lastFrameTime = System.currentTimeMillis();
			}
			handler.postDelayed(this, 50);
		}
	}

	private TextureEncoder mainEncoder;
	private ArrayList<TextureEncoder> subEncoders = null;
	private com.a.a.b_2 eglCore;

	private EncoderConfig config;

	private volatile EncoderHandler handler;
	private boolean threadReady;
	private boolean threadRunning;
	private Object lock = new Object();

	private boolean supplementEnabled = false;
	private BeautyTextureFilter beautyFilter = null;
	private SupplementaryFrameRunnable supplementRunnable = null;
	private long lastFrameTime = 0;
	private long supplementTimestamp = 0;
	private int channel;

	private boolean recording = false;

	float[] texMatrix = new float[16];
	private WeakReference<EncoderListener> callbackRef = null;
	private WeakReference<HardwareEncoderCallback> frameListenerRef = null;

	public void setCallback(EncoderListener callback)
	{
		callbackRef = new WeakReference<EncoderListener>(callback);;
	}

	public void postDelayed(Runnable r, long delay)
	{
		if(handler != null)
		{
			handler.postDelayed(r, delay);
		}
	}

	public void startRecording(EncoderConfig config, HardwareEncoderCallback listener,
		   boolean supplementary)
	{
		// A second call while the thread runs is ignored. Otherwise this blocks until the new
		// thread has created its handler, and the loop also absorbs spurious wakeups and ignored
		// interrupts.
		synchronized (lock)
		{
			if (threadRunning)
			{
				Logger.warning("Encoder thread already running");
				return;
			}
			threadRunning = true;
			new Thread(this, "TextureEncoderManager").start();

			while (!threadReady)
			{
				try
				{
					lock.wait();
				} catch (InterruptedException ie)
				{
					// ignore
				}
			}
		}

		// These are set before the start message is queued, because prepareEncoder reads
		// supplementEnabled on the encoder thread.
		frameListenerRef= new WeakReference<HardwareEncoderCallback>(listener);
		recording = true;
		supplementEnabled = supplementary;
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_START_RECORDING, config));
	}

	/**
	 * Tells the video recorder to stop recording.  (Call from non-encoder thread.)
	 * <p/>
	 * Returns immediately; the encoder thread may not have finished yet.
	 */
	public void stopRecording()
	{
		if (!isRunning())
		{
			return;
		}
		// Stop is queued before quit so it is handled before the looper ends. Frames queued after
		// quit are dropped.
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_STOP_RECORDING));
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_QUIT));
		// We don't know when these will actually finish (or even start).  We don't want to
		// delay the UI thread though, so we return immediately.
		recording = false;
		// Cleared here on the caller thread, so output from the final drain during stop may not
		// reach the listener.
		frameListenerRef = null;
	}

	/**
	 * Returns true if the encoder thread is running.
	 */
	public boolean isRunning()
	{
		synchronized (lock)
		{
			return threadRunning;
		}
	}

	public void changeBitrate(int bitrate)
	{
		// The bitrate travels in arg1 and is applied on the encoder thread.
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_CHANGE_BITRATE, bitrate,0,null));
	}

	/**
	 * Tells the video recorder that a new frame is available.  (Call from non-encoder thread.)
	 * <p/>
	 * This function sends a message and returns immediately.
	 */
	public void onFrameAvailable(SurfaceTexture st)
	{
		synchronized (lock)
		{
			if (!threadReady) 
			{
				return;
			}
		}

		st.getTransformMatrix(texMatrix);
		long timestamp = st.getTimestamp();
		if (timestamp == 0)
		{
			// A zero timestamp falls back to the current time.
			timestamp = System.nanoTime();
		}

		// The 64-bit timestamp is split into two ints, with the high half in arg1 and the low half
		// in arg2.
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp, texMatrix));
	}

	/**
	 * Tells the video recorder that a new frame is available, without a transform matrix.
	 */
	public void signalFrame(long timestamp)
	{
		synchronized (lock)
		{
			if (!threadReady) 
			{
				return;
			}
		}

		if (timestamp == 0)
		{
			timestamp = System.nanoTime();
		}

		// A null matrix reaches handleFrameAvailable, which then skips feeding the beauty filter.
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_FRAME_AVAILABLE, (int)(timestamp >> 32),
				(int)timestamp, null));
	}

	/**
	 * Tells the encoder thread which texture to draw from.  (Call from non-encoder thread.)
	 */
	public void sendChannel(int channel)
	{
		synchronized (lock)
		{
			if (!threadReady) 
			{
				return;
			}
		}

		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_SET_CHANNEL, channel,0, null));
	}

	@Override
	public void run()
	{
		// Establish a Looper for this thread, and define a Handler for it.
		Looper.prepare();
		// Looper.prepare above binds the handler to this thread. threadReady is set under the lock
		// before notifying.
		synchronized (lock)
		{
			handler = new EncoderHandler(this);
			threadReady = true;
			lock.notify();    // signal startRecording()
		}

		Looper.loop();

		Logger.debug("Encoder thread exiting");
		// Reset so startRecording can start a new thread. With handler null, postDelayed does
		// nothing.
		synchronized (lock)
		{
			threadReady = threadRunning = false;
			handler = null;
		}
	}


	/**
	 * Handles encoder state change requests.  The handler is created on the encoder thread.
	 */
	private static class EncoderHandler extends Handler
	{
		public static final int MSG_START_RECORDING = 0;
		public static final int MSG_STOP_RECORDING = 1;
		public static final int MSG_FRAME_AVAILABLE = 2;
		public static final int MSG_SET_CHANNEL = 3;
		public static final int MSG_QUIT = 5;
		public static final int MSG_CHANGE_BITRATE = 6;
		public static final int MSG_FETCH_DATA = 7;

		// ----- accessed exclusively by encoder thread -----
		private WeakReference<HardwareEncoder> managerRef;

		public EncoderHandler(HardwareEncoder manager)
		{
			managerRef = new WeakReference<HardwareEncoder>(manager);
		}

		@Override  // runs on encoder thread
		public void handleMessage(Message message)
		{
			int what = message.what;
			Object obj = message.obj;

			HardwareEncoder encoder = managerRef.get();
			if (encoder == null)
			{
				Logger.debug("EncoderHandler.handleMessage: encoder is null");
				return;
			}

			switch (what)
			{
				case MSG_START_RECORDING:
					encoder.handleStartRecording((EncoderConfig) obj);
					break;
				case MSG_STOP_RECORDING:
					encoder.handleStopRecording();
					break;
				case MSG_QUIT:
					// We don't know how many more frames might be pending, so just drop 'em.
					// Go ahead and terminate the thread now.
					Looper.myLooper().quit();
					break;
				case MSG_FRAME_AVAILABLE:
					// arg2 is masked because widening an int sign-extends. Example: 0x1_8000_0000
					// gives arg1 1 and arg2 0x80000000; unmasked, the OR would set all high 32
					// bits.
					long timestamp = (((long) message.arg1) << 32)
							|          ((long) message.arg2 & 0xffffffffL);
					encoder.handleFrameAvailable((float[]) obj, timestamp);
					break;
				case MSG_SET_CHANNEL:
					encoder.setChannel(message.arg1);
					break;
				case MSG_CHANGE_BITRATE:
					encoder.handleChangeBitrate(message.arg1);
					break;
				case MSG_FETCH_DATA:
					encoder.handleReserved(message.arg1);
					break;
				// Unknown codes throw on the encoder thread.
				default:
					Logger.info("Unhandled msg what=" + what);
					throw new RuntimeException("Unhandled msg what=" + what);
			}
		}
	}

	/**
	 * Starts recording with the given configuration.
	 */
	private void handleStartRecording(EncoderConfig config)
	{
		Logger.debug("handleStartRecording " + config);

		if(config == null)
		{
			return;
		}
		this.config = config;

		prepareEncoder(this.config);
	}

	private void handleStopRecording()
	{
		Logger.debug("handleStopRecording");
		supplementEnabled = false;
		// Once supplementEnabled is false, the runnable stops at its next run without reposting.
		supplementRunnable = null;
		if(beautyFilter != null)
		{
			beautyFilter.destroy();
			beautyFilter = null;
		}
		releaseEncoders();
		// eglCore is released last, after the encoder surfaces built on it.
		if(eglCore != null)
		{
			eglCore.a();
			eglCore = null;
		}
		if(callbackRef != null && callbackRef.get() != null)
		{
			callbackRef.get().onStopped();
		}
	}

	private void setChannel(int chan)
	{
		channel = chan;
	}

	private void handleFrameAvailable(float[] transform, long timestamp)
	{
		if(callbackRef != null && callbackRef.get() != null)
		{
			callbackRef.get().onFrameAvailable();
		}

		if(mainEncoder == null)
		{
			Logger.error("handleFrameAvailable mTextureEncoder error");
			return;
		}

		// Only frames with a transform matrix feed the beauty filter. Frames from signalFrame
		// never do.
		if(supplementEnabled && transform != null && beautyFilter != null)
		{
			//Feed the beauty filter so it can produce supplementary frames
			beautyFilter.setInputTexture(channel, transform != null ? transform :  com.a.a.e_2.a);
			lastFrameTime = System.currentTimeMillis();
			supplementTimestamp = timestamp;
		}

		mainEncoder.makeCurrent();
		mainEncoder.drawFrame(channel, transform, timestamp);

		if(subEncoders == null || subEncoders.size() == 0)
		{
			return;
		}
		for(int i = 0; i < subEncoders.size(); i++)
		{
			TextureEncoder encoder = subEncoders.get(i);
			if(encoder != null)
			{
				// A failing layer is logged and skipped so the rest still get the frame. The main
				// encoder is not guarded this way.
				try {
					encoder.makeCurrent();
					encoder.drawFrame(channel, transform, timestamp);
				} catch (RuntimeException re) {
					Logger.error("surfaceMakeCurrent RuntimeException:" + re.getMessage());
				}
			}
		}
	}

	/**
	 * Applies a new bitrate to the main encoder.
	 */
	private void handleChangeBitrate(int bitrate)
	{
		if(mainEncoder != null)
		{
			mainEncoder.changeBitrate(bitrate);
		}
	}

	private void handleReserved(int param)
	{
	}

	private void prepareEncoder(EncoderConfig config)
	{
		eglCore = new com.a.a.b_2(config.eglContext, 1);

		mainEncoder = new TextureEncoder();
		// On failure onError is raised and mainEncoder stays null, so later frames are logged and
		// dropped.
		if(!mainEncoder.start(config, eglCore))
		{
			if(callbackRef != null && callbackRef.get() != null)
			{
				callbackRef.get().onError();
			}
			mainEncoder = null;
			Logger.error("prepareEncoder init error");
			return;
		}
		//channel id reported with the main encoder's output
		mainEncoder.setListener(this, 6);
		
		//增加layer的处理
		ArrayList<EncoderConfig.LayerConfig> layers = config.getLayers();
		// Layers that fail to start are skipped. subEncoders stays null if none start.
		if(layers != null && layers.size() > 0)
		{
			for(int i = 0; i < layers.size(); i++)
			{
				// Each layer reuses the capture size, rotation, frame rate, texture target and EGL
				// context of the main config. Only size and bitrate differ, and its output carries
				// the layer's channel.
				EncoderConfig layer_config = new EncoderConfig(config.captureWidth, config.captureHeight,
						config.rotation, config.channelId, layers.get(i).width, layers.get(i).height,
						layers.get(i).bitRate, config.frameRate, config.textureTarget, config.eglContext);

				TextureEncoder encoder = new TextureEncoder();
				boolean success = encoder.start(layer_config, eglCore);
				if(success)
				{
					encoder.setListener(this, layers.get(i).channelId);
					if(subEncoders == null)
					{
						subEncoders = new ArrayList<TextureEncoder>();
					}
					subEncoders.add(encoder);
				}
			}
		}

		if(supplementEnabled)
		{
			beautyFilter = new BeautyTextureFilter();
			// Sized to the capture frame. The first check for a missing frame runs 100 ms later.
			beautyFilter.setSize(config.captureWidth, config.captureHeight);
			supplementRunnable = new SupplementaryFrameRunnable();
			handler.postDelayed(supplementRunnable, 100);
		}

		if(callbackRef != null && callbackRef.get() != null)
		{
			callbackRef.get().onPrepared();
		}
	}

	private void releaseEncoders()
	{
		if(mainEncoder != null)
		{
			// The main encoder is drained with end of stream before release.
			mainEncoder.drainEncoder(true);
			mainEncoder.release();
			mainEncoder = null;
		}

		if(subEncoders != null)
		{
			for(int i = 0; i < subEncoders.size(); i++)
			{
				subEncoders.get(i).drainEncoder(true);
				subEncoders.get(i).release();
			}
			subEncoders.clear();
			subEncoders = null;
		}
	}

	@Override
	public void onEncodedData(int chan, byte[] data, int size, long timestamp)
	{
		if(recording)
		{
			if(frameListenerRef != null && frameListenerRef.get() != null)
			{
				frameListenerRef.get().onEncodedVideo(chan, data, size,timestamp);
			}
		}
	}
}
