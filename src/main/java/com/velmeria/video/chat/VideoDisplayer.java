package com.velmeria.video.chat;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.base.CaptureControl;
import com.velmeria.video.base.VideoFrame;
import com.velmeria.video.codec.HardwareDecoder;
import com.velmeria.video.display.VideoRenderer;
import com.velmeria.video.util.DisplayUtil;
import com.velmeria.video.util.Logger;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * LMVideoDisplayer
 * </p>
 * This class is used to render media stream to a view.
 */
public class VideoDisplayer extends CaptureControl implements VideoRenderer.FrameReadCallback {

	/**
	 * Callback interface to notify video-displayed events
	 */
	private LMVideoMgr.VideoEventCallback listener = null;
	/**
	 * Handler used to post events to main UI thread
	 */
	private Handler handler = null;
	/**
	 * The stream identifier associated with this video displayer
	 */
	private long streamId = 0;
	/**
	 * Indicate whether started
	 */
	private boolean started = false;

	/**
	 * Buffer for read next frame from video stream
	 */
	private VideoFrame frameBuffer = null;

	/**
	 * GLSurfaceView field
	 */
	private GLSurfaceView surfaceView = null;
	private VideoRenderer renderer = null;
	
	
	/**
	 * Guards surfaceView, renderer and surfaceChanged, which can be replaced from the caller while
	 * the display thread renders.
	 */
	private Object surfaceLock = new Object();

	/**
	 * Whether the display thread is running
	 */
	private boolean running = false;

	/**
	 * Display thread
	 */
	private DisplayThread displayThread = null;

	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Set false at thread start, so the first frame always reports its size even when it matches
	 * the old values.
	 */
	private boolean sizeKnown = false;

	/**
	 * The stream displayer constructor
	 * 
	 * @param streamId
	 *            - Stream identifier for this associating stream displayer
	 *            instance
	 * @param listener
	 *            - Callback interface for stream display listener
	 * @param handler
	 *            - Handler used for post the even to main thread
	 */
	public VideoDisplayer(long streamId, LMVideoMgr.VideoEventCallback listener, Handler handler) {
		super();
		this.streamId = streamId;
		this.listener = listener;
		this.handler = handler;
	}

	private boolean useHardwareDecoder = false;
	private HardwareDecoder hardwareDecoder = null;

	public void setUseHardwareDecoder(boolean value) {
		useHardwareDecoder = value;
	}

	/**
	 * Notify the listener when the media resolution changed
	 */
	private void notifySizeChanged() {
		// notify the video size reset
		if (listener != null && handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					Logger.debug("Video stream(ssrc=" + streamId + ") size reset to: " + " width = " + videoWidth + ", height = "
							+ videoHeight);
					listener.onVideoSizeChanged(surfaceView, streamId, videoWidth, videoHeight);
				}
			});
	}

	private void notifyNetState(final int netState) {
		if (listener != null && handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDisplaySwitched(streamId, netState);
				}
			});
	}

	@Override
	public void onFrameRead(IntBuffer buffer, int width, int height) {
		if (handler == null)
			return;

		final IntBuffer finalBuffer = buffer;
		final int finalWidth = width;
		final int finalHeight = height;

		handler.post(new Runnable() {
			@Override
			public void run() {

				if (listener == null)
					return;

				if (finalBuffer == null) {
					listener.onVideoFrameCaptured(streamId, null);
				} else {

					Bitmap argbFrame;
					argbFrame = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
					argbFrame.copyPixelsFromBuffer(finalBuffer);

					Matrix matrix = new Matrix();
					// The horizontal mirror followed by the 180 degree rotation flips only vertically,
					// turning the readback upright from the bottom-up order of GL pixel reads.
					matrix.postScale(-1f, 1f);
					matrix.postRotate(180);
					Bitmap rotated = Bitmap.createBitmap(argbFrame, 0, 0, argbFrame.getWidth(), argbFrame.getHeight(), matrix,
							true);

					listener.onVideoFrameCaptured(streamId, rotated);
					// Both bitmaps are recycled right after the callback, so the listener must
					// copy any pixels it needs to keep.
					argbFrame.recycle();
					rotated.recycle();
				}
			}
		});
	}

	/**
	 * Post the captured frame to the video event listener
	 * 
	 * @param argbImageBuffer
	 *            - Captured frame with ARGB format, or null if none
	 */
	private void postArgbFrame(final int[] argbImageBuffer, final int width, final int height) {
		if (listener != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						if (argbImageBuffer == null)
							listener.onVideoFrameCaptured(streamId, null);
						else {
							Bitmap argbFrame;
							argbFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							argbFrame.setPixels(argbImageBuffer, 0, width, 0, 0, width, height);
							listener.onVideoFrameCaptured(streamId, argbFrame);
						}
					}
				}
			});
		}

	}

	/**
	 * Start the display thread to render media stream
	 */
	private void startDisplayThread() {
		if (displayThread == null) {
			running = true;
			displayThread = new DisplayThread();
			displayThread.start();
		}
	}

	/**
	 * Stop the display thread
	 */
	private void stopDisplayThread() {
		if (displayThread != null) {
			// The loop checks running once per iteration, so join waits at most for one frame pass
			// or a 10 ms sleep.
			running = false;
			try {
				displayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			displayThread = null;
			Logger.debug("Display thread stopped!");
		}
	}

	/**
	 * Start render the stream to the view
	 * 
	 * @return 0 on success, positive values indicate failures
	 */
	public int startDisplay(GLSurfaceView view, VideoRenderer renderer) {

		if (view == null || renderer == null) {
			return 9;
		}

		// prevent re-entrance
		if (started)
			return 2;

		// allocate buffers
		try {
			frameBuffer = new VideoFrame();
			frameBuffer.data = new byte[1280 * 720 * 3 / 2];
		} catch (Error e) {
			Logger.error("Decoding buffers malloc failed!");
			return 6;
		}

		// Store the view
		synchronized (surfaceLock) {
			this.surfaceView = view;
			this.renderer = renderer;
		}

		// Start the display thread
		startDisplayThread();

		started = true;
		Logger.debug("LMVideoDisplayer started!");
		return 0;
	}

	/**
	 * Request a snapshot of the current frame; it is delivered to the
	 * listener as a bitmap
	 */
	public void requestRedraw() {
		if (started && displayThread != null) {
			displayThread.requestRefresh();
		}
	}

	/**
	 * Get the associated stream identifier for this displayer
	 * 
	 * @return Stream identifier
	 */
	public long getStreamId() {
		return streamId;
	}

	/**
	 * Reset the display view while the stream is rendering
	 * 
	 * @param view
	 *            - Display view
	 * @param renderer
	 *            - Renderer of the display view
	 * @return True on success
	 */
	public boolean resetDisplayView(GLSurfaceView view, VideoRenderer renderer) {
		if (!started || view == null || renderer == null) {
			Logger.warning("Reset video display video view failed, invalid parameters or state!");
			return false;
		}
		
		synchronized(surfaceLock) {
			this.surfaceView = view;
			this.renderer = renderer;
			// The display thread sees this flag and re-attaches the hardware decoder to the new
			// surface.
			this.surfaceChanged = true;
		}

		return true;
	}

	/**
	 * Set the associated stream identifier for this displayer
	 * 
	 * @param streamId
	 *            - The stream identifier value to set
	 */
	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	/**
	 * Stop the video rendering
	 */
	public void stopDisplay() {
		if (!started)
			return;

		// Stop display thread
		stopDisplayThread();

		// Fill the view with black color
		synchronized (surfaceLock) {
			try {
				VideoFrame frame = new VideoFrame();
				frame.data = new byte[480 * 640 * 3 / 2];
				Arrays.fill(frame.data, 0, 480 * 640, (byte) 0);
				// Y set to 0 and U/V to 128 gives black in I420; the three ranges are the Y, U and
				// V planes of a 480x640 frame.
				Arrays.fill(frame.data, 480 * 640, 480 * 640 * 5 / 4, (byte) 128);
				Arrays.fill(frame.data, 480 * 640 * 5 / 4, 480 * 640 * 3 / 2, (byte) 128);
				frame.width = 480;
				frame.height = 640;
				frame.format = 2001;

				renderer.putYuvData(frame);
				surfaceView.requestRender();
			} catch (Exception e) {
			}
		}
		Logger.debug("VideoDisplay fill videoview with black color at the end!");
		synchronized (surfaceLock) {
			renderer = null;
			surfaceView = null;
		}

		// Reset associated buffers
		frameBuffer = null;
		started = false;
		if (hardwareDecoder != null) {
			hardwareDecoder.release();
			hardwareDecoder = null;
		}

		Logger.debug("LMVideoDisplayer stopped!");
	}

	/**
	 * Get the current renderer
	 * 
	 * @return A reference to the renderer instance
	 */
	public VideoRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Pause the rendering
	 */
	public void pauseRendering() {
		// Only the software-decoding path checks this flag; hardware-decoded frames keep
		// rendering.
		renderingPaused = true;
	}

	/**
	 * Resume the rendering
	 */
	public void resumeRendering() {
		renderingPaused = false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	private boolean renderingPaused = false;
	private boolean surfaceChanged = false;

	/**
	 * <p>
	 * DisplayThread
	 * </p>
	 * This class is used to display the media stream frame by frame, it should
	 * be run in an separate thread avoid blocking the main UI thread
	 */
	private class DisplayThread extends Thread implements HardwareDecoder.DecodeCallback {

		long lastTimeMillis = 0;

		long nextNetStateReport = System.currentTimeMillis();

		@Override
		public void run() {
			android.os.Process.setThreadPriority(-8);
			Logger.debug("Display thread priority: " + android.os.Process.getThreadPriority(android.os.Process.myTid()));

			videoWidth = videoHeight = 0;
			sizeKnown = false;

			int[] encodedSize = new int[1];
			int[] encodedTimestamp = new int[1];
			int[] frameFlags = new int[1];
			int[] frameWidth = new int[1];
			int[] frameHeight = new int[1];

			while (running) {
				lastTimeMillis = System.currentTimeMillis();
				
				if (lastTimeMillis > nextNetStateReport) {
					int netState = VideoPortJni.GetNetState(streamId);
					notifyNetState(netState);
					// Fixed steps of one second rather than now plus 1000, so after a stall
					// several reports fire on consecutive iterations until the schedule catches
					// up.
					nextNetStateReport += 1000;
				}

				if (useHardwareDecoder) {
					boolean fine = VideoPortJni.GetEncodedFrameFromStream(streamId, frameBuffer.data, encodedSize, encodedTimestamp);
					if (fine) {

						synchronized (surfaceLock) {
							if (renderer == null || surfaceView == null) {
								SystemClock.sleep(10);
								// continue inside synchronized releases the lock on exit from the
								// block, and the loop then rereads running.
								continue;
							}
						}

						// renderer is read again here outside surfaceLock, so it can have been
						// replaced since the check above.
						if (renderer.getSurfaceTexture() == null) {
							resetDecoder();
							Logger.info("aaaaaa Surface not prepared");
							continue;
						}
						
						boolean initDecoder = false;
						if (hardwareDecoder == null) {
							hardwareDecoder = new HardwareDecoder();
							hardwareDecoder.setCallback(this);
							initDecoder = true;
							Logger.info("Use Hardware Decoder");
						}

						// Attach the decoder to the renderer's surface when it is new or has changed
						if (surfaceChanged || initDecoder) {

							boolean hwDeinited = !hardwareDecoder.setSurface(renderer.getSurfaceTexture());
							if (hwDeinited) {
								resetDecoder();
								Logger.info("aaaaaa deocder change Surface fail");
								continue;
							} else {
								surfaceChanged = false;
							}
						}

						int result = hardwareDecoder.decode(frameBuffer.data, encodedSize[0]);
						// -3 means the decoder could not be configured for the surface; it is
						// dropped and rebuilt, with the surface re-attached, on the next frame.
						if (-3 == result) {
							Logger.info("aaaaaa deocder config Surface fail");
							hardwareDecoder.release();
							hardwareDecoder = null;
							SystemClock.sleep(10);
							continue;
						}
						hardwareDecoder.renderOutput();

						synchronized (surfaceLock) {
							if (renderer != null) {
								try {
									renderer.queueTextureUpdate();
								} catch (Exception e) {
								}
							}
						}

						lock.lock();
						// The lock is released before the readback or posting work, so
						// requestRefresh never waits on it.
						if (refreshRequested) {
							refreshRequested = false;
							lock.unlock();
							if (videoWidth > 0 && videoHeight > 0) {
								// The snapshot is delivered later through onFrameRead when the
								// renderer reads back its next frame.
								renderer.setReadbackCallback(VideoDisplayer.this);
							} else {
								postArgbFrame(null, 0, 0);
							}
						} else {
							lock.unlock();
						}

					} else {
						SystemClock.sleep(10);
					}
				} else {

					// Deliver a snapshot of the current frame if one was requested
					lock.lock();
					if (refreshRequested) {
						refreshRequested = false;
						lock.unlock();
						if (videoWidth > 0 && videoHeight > 0) {
							int[] argbImageBuffer;
							try {
								// videoWidth and videoHeight come from the stream, so the
								// allocation can fail and is reported as a null frame.
								argbImageBuffer = new int[videoWidth * videoHeight];
							} catch (Error e) {
								Logger.error("ArgbImageBuffer malloc failed!");
								postArgbFrame(null, 0, 0);
								continue;
							}
							VideoPortJni.I420ToARGB(frameBuffer.data, videoWidth, videoHeight, argbImageBuffer);

							postArgbFrame(argbImageBuffer, videoWidth, videoHeight);
						} else {
							postArgbFrame(null, 0, 0);
						}
					} else {
						lock.unlock();
					}

					boolean fine = VideoPortJni.GetI420FrameFromStream(streamId, frameBuffer.data, frameFlags, frameWidth, frameHeight);

					if (fine) {

						// Frame data is read before the size check, so the first frame of a new
						// size is already in frameBuffer.
						if (!sizeKnown || frameWidth[0] != videoWidth || frameHeight[0] != videoHeight) {
							videoWidth = frameWidth[0];
							videoHeight = frameHeight[0];
							sizeKnown = true;
							notifySizeChanged();
						}

						synchronized (surfaceLock) {
							if (!renderingPaused) {
								frameBuffer.height = videoHeight;
								frameBuffer.width = videoWidth;
								frameBuffer.format = 2001;
								renderer.putYuvData(frameBuffer);
								surfaceView.requestRender();
							}
						}
					} else {
						// If no frame read, sleep to save cpu
						SystemClock.sleep(10);
					}
				}
			}

			if (hardwareDecoder != null) {
				hardwareDecoder.release();
				hardwareDecoder = null;
			}
		}

		void requestRefresh() {
			lock.lock();
			refreshRequested = true;
			lock.unlock();
		}

		private Lock lock = new ReentrantLock();
		private boolean refreshRequested = false;

		@Override
		public void onDecodedSizeChanged(DisplayUtil.IntSize videoSize, DisplayUtil.FloatRect relativeRect) {

			if (!sizeKnown || videoSize.getWidth() != videoWidth || videoSize.getHeight() != videoHeight) {
				videoWidth = videoSize.getWidth();
				videoHeight = videoSize.getHeight();
				sizeKnown = true;
				notifySizeChanged();

				if (renderer != null)
					renderer.setScreenAndVideoRect(videoSize, relativeRect);
			}
		}

		private void resetDecoder() {
			if (hardwareDecoder != null) {
				hardwareDecoder.release();
				hardwareDecoder = null;
			}
			
			// A 1x1 size is reported so listeners see a reset while no surface or decoder is
			// ready; sizeKnown makes the next real size count as a change.
			videoWidth = videoHeight = 1;
			sizeKnown = true;
			notifySizeChanged();
			SystemClock.sleep(10);
		}
	}

}
