/*
 * Turns screen capture output into frames for the native video port. Raw RGBA buffers arrive
 * through onRawBuffer and are converted to I420, cropped and rotated by orientation and the
 * frontCamera flag. The result can be copied to the preview thread and sent at full size, and it
 * is scaled and cropped to 180x320 for the small stream or small preview. Already-encoded H.264
 * arrives through onEncodedVideo and is forwarded with a relative timestamp. requestScreenCapture
 * must run before startScreenCapture, because only the first creates the ScreenCapture instance.
 */
package com.velmeria.video.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.base.VideoCaptureBase;
import com.velmeria.video.base.VideoFrame;
import com.velmeria.video.capture.ScreenCapture;
import com.velmeria.video.util.Logger;

import java.nio.ByteBuffer;

public class ScreenFrameSender extends VideoCaptureBase {

	public ScreenFrameSender(Context context, VideoCaptureBase.SizeResetListener sizeListener) {
		super(context, sizeListener);
		useCropRegion = true;
	}

	/**
	 * Counter and start time give the 180x320 stream its own time base, separate from frameCount
	 * and lastTimestamp used by the full-size stream.
	 */
	protected int smallFrameCount = 0;
	protected long scaleStartTime = 0;
	private LMVideoMgr.PreviewSize previewMode = LMVideoMgr.PreviewSize.kVideoPreviewBig;

	public void setPreviewMode(LMVideoMgr.PreviewSize previewMode) {
		this.previewMode = previewMode;
	}

	@Override
	public void notifySizeReset() {
		if (sizeListener != null) {
			if (previewMode == LMVideoMgr.PreviewSize.kVideoPreviewBig) {
				sizeListener.onCapturePlaybackVideoSizeReset(videoView, displayWidth, displayHeight);
			} else {
				// In small mode the listener gets the fixed 180x320 size that encodeAndSend scales
				// to, not the display size.
				sizeListener.onCapturePlaybackVideoSizeReset(videoView, 180, 320);
			}
		}
	}

	@Override
	public void onEncodedVideo(int sequence, byte[] encodedFrame, int frameLen, long renderTimeMs) {
		// The first encoded frame sets the base, so its timestamp is 0.
		if (lastTimestamp == 0) {
			lastTimestamp = renderTimeMs;
		}
		// Integer arithmetic: a difference of 1000 gives 90, and any difference under 12 gives 0.
		long timestamp = (renderTimeMs - lastTimestamp) * 90 / 1000;

		VideoPortJni.SendH264Frame(encodedFrame, frameLen, 0, 0, 0, timestamp, sequence);
	}

	@Override
	public void onRawBuffer(ByteBuffer rawBuffer) {
		try {
			// array() throws for buffers without an accessible backing array; the catch below logs
			// this and drops the frame.
			byte[] rgba = rawBuffer.array();

			encodeAndSend(rgba);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	/**
	 * The source must hold 4 bytes per pixel at the encoded size, and the target must hold an I420
	 * frame at display size (720x1280 needs 1,382,400 bytes). An orientation matching no case
	 * writes nothing but still returns true.
	 */
	private boolean convertToI420(byte[] argbData, byte[] i420Data) {
		if (argbData.length < (encodedWidth * encodedHeight * 4))
			return false;
		if (i420Data.length < (displayWidth * displayHeight * 3 / 2))
			return false;

		// Portrait cases swap width and height for the target. Front-camera angles differ from the
		// others by 180 degrees.
		if (frontCamera) {
			switch (orientation) {
			case kUIOrientationPortrait:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayHeight,
						displayWidth, 270);
				break;
			case kUIOrientationLandscape:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayWidth,
						displayHeight, 0);
				break;
			case kUIOrientationReversePortrait:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayHeight,
						displayWidth, 90);
				break;
			case kUIOrientationReverseLandscape:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayWidth,
						displayHeight, 180);
				break;
			}
		} else {
			switch (orientation) {
			case kUIOrientationPortrait:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayHeight,
						displayWidth, 90);
				break;
			case kUIOrientationLandscape:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayWidth,
						displayHeight, 180);
				break;
			case kUIOrientationReversePortrait:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayHeight,
						displayWidth, 270);
				break;
			case kUIOrientationReverseLandscape:
				VideoPortJni.ABGRToI420CropRotate(argbData, encodedWidth, encodedHeight, i420Data, displayWidth,
						displayHeight, 0);
				break;

			}
		}

		return true;
	}

	private void encodeAndSend(byte[] rgba) {
		long tm = System.currentTimeMillis();

		try {
			int i420Size = displayWidth * displayHeight * 3 / 2;

			boolean bFine = convertToI420(rgba, inputBuffer);
			if (!bFine) {
				Logger.error("doSendVideo ABGRToI420 error");
				return;
			}

			byte[] i420 = inputBuffer;

			// Target buffer for the scaled small frame
			byte[] scaleBuffer = outputBuffer;

			VideoFrame frame = null;
			// A frame is taken whenever preview runs, but only big mode enqueues it here. Small
			// mode refills it with the scaled image further down.
			if (previewThreadRunning) {
				frame = previewThread.obtainFrame(displayWidth, displayHeight);
				frame.width = displayWidth;
				frame.height = displayHeight;
				frame.format = 2001;
				if (previewMode == LMVideoMgr.PreviewSize.kVideoPreviewBig) {
					if (frontCamera) {
						frame.format = 2002;
					}
					System.arraycopy(i420, 0, frame.data, 0, i420Size);
					previewThread.enqueueFrame(frame);
				}
			}

			// elapsed is in milliseconds, timestamp in 90 kHz units
			long elapsed = 0;
			long timestamp = 0;
			// Full-size raw frames are sent only when encoding is off. timestamp is elapsed ms
			// times 90, kept to 32 bits (1000 ms gives 90000).
			if (!encodingEnabled) {

				if (frameCount == 0) {
					lastTimestamp = tm;
					elapsed = 0;
					timestamp = 0;
				} else {
					elapsed = tm - lastTimestamp;
					timestamp = (elapsed * 90) & 0xFFFFFFFFL;
				}
				frameCount++;

				VideoPortJni.SendI420Frame(i420, displayWidth, displayHeight, elapsed, timestamp, 2);
				baseTimestamp = elapsed;
			}

			// The scaled frame is needed both for the small raw stream and for the small preview.
			if (!encodingEnabled || previewMode == LMVideoMgr.PreviewSize.kVideoPreviewSmall) {
				int scaleW;
				int scaleH;

				// Compares against 180/320 = 0.5625. 1080x1080 is wider and scales to 320x320.
				// 720x1600 is narrower and scales to 180x400. Either is then cropped to 180x320.
				if ((float) (displayWidth) / displayHeight > ((float) 180 / 320)) {
					scaleW = displayWidth * 320 / displayHeight;
					scaleH = 320;
				} else if ((float) (displayWidth) / displayHeight < ((float) 180 / 320)) {
					scaleW = 180;
					scaleH = displayHeight * 180 / displayWidth;
				} else {
					scaleW = 180;
					scaleH = 320;
				}

				if (smallFrameCount == 0) {
					scaleStartTime = tm;
					elapsed = 0;
					timestamp = 0;
				} else {
					elapsed = tm - scaleStartTime;
					timestamp = (elapsed * 90) & 0xFFFFFFFFL;
				}
				smallFrameCount++;

				VideoPortJni.I420Scale(i420, displayWidth, displayHeight, scaleBuffer, scaleW, scaleH);

				if (scaleW != 180 || scaleH != 320) {
					// The crop overwrites inputBuffer, so the full-size send and the big-preview
					// copy above must happen first.
					VideoPortJni.I420Crop(scaleBuffer, scaleW, scaleH, i420, 180, 320);
				} else {
					// An exact 180x320 scale needs no crop, so the scaled buffer is used directly.
					i420 = scaleBuffer;
				}
				if (!encodingEnabled) {
					VideoPortJni.SendI420Frame(i420, 180, 320, elapsed, timestamp, 3);
				}
			}

			if (previewThreadRunning && previewMode == LMVideoMgr.PreviewSize.kVideoPreviewSmall) {
				frame.width = 180;
				frame.height = 320;
				frame.format = 2001;

				if (frontCamera) {
					frame.format = 2002;
				}
				// Copies one 180x320 I420 frame, which is 86,400 bytes.
				System.arraycopy(i420, 0, frame.data, 0, 180 * 320 * 3 / 2);
				previewThread.enqueueFrame(frame);
			}

		} catch (Exception e) {
			Logger.error(e.toString());
		}

	}

	private ScreenCapture screenCapture = null;

	/**
	 * Returns false below API 21. The ScreenCapture is created once and reused. The projection
	 * callback does nothing here.
	 */
	public boolean requestScreenCapture(Activity activity) {

		if (android.os.Build.VERSION.SDK_INT < 21)
			return false;

		if (screenCapture == null)
			screenCapture = new ScreenCapture(activity);

		ScreenCapture.CaptureCallback cb = new ScreenCapture.CaptureCallback() {
			@Override
			public void onProjectionReady(MediaProjection mediaProjection) {
			}
		};
		screenCapture.setProjectionCallback(cb);

		// The same request code is passed to attachRecorder in startScreenCapture.
		int requestCode = 8081;
		boolean bFine = screenCapture.requestScreenCapture(requestCode);
		return bFine;
	}

	/**
	 * When requestScreenCapture has not created screenCapture, nothing starts, yet this still
	 * returns true.
	 */
	public boolean startScreenCapture(Intent data, int quality, int frameRate, int encodeWidth, int encodeHeight,
			boolean useCustomFilter) {

		if (android.os.Build.VERSION.SDK_INT < 21)
			return false;

		this.frameRate = frameRate;

		if (screenCapture != null) {
			// The encode size is also used as the projection size.
			final int screenWidth = encodeWidth;
			final int screenHeight = encodeHeight;
			boolean bFullScreen = true;
			boolean bGravityCenter = true;

			screenCapture.startProjection(data, screenWidth, screenHeight);
			screenCapture.attachRecorder(8081, this, quality, this.frameRate, encodeWidth, encodeHeight, bFullScreen,
					bGravityCenter, useCustomFilter);
		}
		Logger.debug("startScreenCapture");
		return true;
	}

	/**
	 * Stops only an active projection and keeps the ScreenCapture instance for later use.
	 */
	public void stopScreenCapture() {

		if (android.os.Build.VERSION.SDK_INT < 21)
			return;

		if (screenCapture != null && screenCapture.isProjecting()) {
			screenCapture.stopProjection();
		}
		Logger.debug("stopScreenCapture");
	}

}
