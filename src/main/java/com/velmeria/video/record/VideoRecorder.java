/*
 * Extends VideoCaptureBase to record captured frames in one of two ways. A software path in
 * processFrame scales, crops and rotates I420 frames and sends them to
 * VideoPortJni.RecordI420Frame. A hardware path in encodeFrame feeds GL textures to a
 * HardwareEncoder that is created on first use, and onEncodedVideo forwards type-6 encoded frames
 * to RecordH264Frame. encodingEnabled picks the path; recordingEnabled, set by startRecording and
 * cleared by stopPreviewThread, gates both. Screen capture runs through a ScreenCapture helper:
 * startProjection asks for permission, startRecordScreen starts capture, and startPreviewThread
 * ends it.
 */
package com.velmeria.video.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.os.Build;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.base.VideoCaptureBase;
import com.velmeria.video.base.VideoFrame;
import com.velmeria.video.encoder.EncoderConfig;
import com.velmeria.video.encoder.HardwareEncoder;
import com.velmeria.video.capture.ScreenCapture;
import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.util.Logger;

import java.nio.ByteBuffer;

public class VideoRecorder extends VideoCaptureBase {

	/**
	 * While false, processFrame still feeds the preview but records nothing, and encodeFrame
	 * returns at once.
	 */
	private boolean recordingEnabled = false;
	/**
	 * Read only by encodeFrame, so it pauses the hardware path alone.
	 */
	private boolean paused = false;

	public VideoRecorder(Context context, VideoCaptureBase.SizeResetListener sizeChangedListener) {
		super(context, sizeChangedListener);
		useCropRegion = false;
	}

	@Override
	public void onEncodedVideo(int encodeType, byte[] frame, int offset, long timestamp) {
        switch (encodeType) {
        case 6:
            if (lastTimestamp == 0)
                lastTimestamp = timestamp;
            VideoPortJni.RecordH264Frame(frame, offset, (timestamp - lastTimestamp) * 90 / 1000);
            break;
        }
    }

	@Override
	public void onRawBuffer(ByteBuffer buffer) {
		// The buffer must hold 4 bytes per pixel and inputBuffer one I420 frame; at 640 by 480
		// that is 1228800 and 460800 bytes. A frame that fails either check is dropped.
		if (buffer == null || buffer.capacity() < 4 * encodedWidth * encodedHeight) {
			return;
		}

		if (inputBuffer == null || inputBuffer.length < encodedWidth * encodedHeight * 3 / 2) {
			return;
		}
		try {
			// ByteBuffer.array() throws when the buffer has no accessible backing array; the catch
			// logs that and drops the frame.
			VideoPortJni.ABGRToI420(buffer.array(), inputBuffer, encodedWidth, encodedHeight);
			processFrame(inputBuffer);
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	/**
	 * Front and rear cameras use opposite quarter turns for the two landscape orientations; any
	 * other orientation leaves output unwritten.
	 */
	private void rotateI420(byte[] data, byte[] output, int width, int height) {
		if (frontCamera) {
			switch (orientation) {
			case kUIOrientationPortrait: {
				VideoPortJni.I420Rotate0(data, width, height, output);
				break;
			}
			case kUIOrientationLandscape: {
				VideoPortJni.I420Rotate90(data, width, height, output);
				break;
			}
			case kUIOrientationReversePortrait: {
				VideoPortJni.I420Rotate180(data, width, height, output);
				break;
			}
			case kUIOrientationReverseLandscape: {
				VideoPortJni.I420Rotate270(data, width, height, output);
				break;
			}
			}
		} else {
			switch (orientation) {
			case kUIOrientationPortrait: {
				VideoPortJni.I420Rotate0(data, width, height, output);
				break;
			}
			case kUIOrientationLandscape: {
				VideoPortJni.I420Rotate270(data, width, height, output);
				break;
			}
			case kUIOrientationReversePortrait: {
				VideoPortJni.I420Rotate180(data, width, height, output);
				break;
			}
			case kUIOrientationReverseLandscape: {
				VideoPortJni.I420Rotate90(data, width, height, output);
				break;
			}
			}
		}
	}

	/**
	 * tmp1 and tmp2 alternate between outputBuffer and the input array, so each native step reads
	 * one buffer and writes the other. After rotation the current frame is always in tmp2.
	 */
	private void processFrame(byte[] input) {
		long currentTime = System.currentTimeMillis();
		int scaleWidth, scaleHeight;
		int displaySize;
		try {
			displaySize = displayWidth * displayHeight * 3 / 2;

			byte[] tmp1 = outputBuffer;
			byte[] tmp2 = input;

			scaleWidth = displayWidth;
			scaleHeight = displayHeight;
			if (orientation == LMVideoMgr.UiOrientation.kUIOrientationPortrait || orientation == LMVideoMgr.UiOrientation.kUIOrientationReversePortrait) {
				scaleWidth = displayHeight;
				scaleHeight = displayWidth;
			}

			// keep the source aspect ratio, the excess is cropped below
			float ratioSrc = (float) encodedWidth / encodedHeight;
			float ratioDst = (float) scaleWidth / scaleHeight;
			// Example: a 640 by 480 source for a 720 by 1280 portrait display targets 1280 by 720.
			// The source ratio 1.33 is below 1.78, so scaleHeight becomes 480 times 1280 over 640,
			// which is 960, and the crop later trims 960 rows to 720.
			if (ratioSrc > ratioDst) {
				scaleWidth = encodedWidth * scaleHeight / encodedHeight;
				if (scaleWidth % 2 != 0)
					--scaleWidth;
			} else if ((float) encodedWidth / encodedHeight < ratioDst) {
				scaleHeight = encodedHeight * scaleWidth / encodedWidth;
				if (scaleHeight % 2 != 0)
					--scaleHeight;
			}

			// Scaling writes into outputBuffer, so the roles swap and tmp2 now holds the scaled
			// frame.
			if (encodedWidth != scaleWidth || encodedHeight != scaleHeight) {
				VideoPortJni.I420Scale(input, encodedWidth, encodedHeight, outputBuffer, scaleWidth, scaleHeight);
				tmp1 = input;
				tmp2 = outputBuffer;
			}

			int cropHeight = displayHeight;
			int cropWidth = displayWidth;
			if (orientation == LMVideoMgr.UiOrientation.kUIOrientationPortrait || orientation == LMVideoMgr.UiOrientation.kUIOrientationReversePortrait) {
				cropHeight = displayWidth;
				cropWidth = displayHeight;
			}

			// With no crop, the buffers are swapped so tmp1 holds the current frame that rotation
			// reads.
			if (cropWidth == scaleWidth && cropHeight == scaleHeight) {
				byte[] tmp = tmp1;
				tmp1 = tmp2;
				tmp2 = tmp;
			} else {
				VideoPortJni.I420Crop(tmp2, scaleWidth, scaleHeight, tmp1, cropWidth, cropHeight);
			}

			// Rotation reads tmp1 and writes tmp2, using a 270-degree turn for the front camera
			// and 90 degrees for the rear one.
			if (frontCamera)
				VideoPortJni.I420Rotate270(tmp1, cropWidth, cropHeight, tmp2);
			else
				VideoPortJni.I420Rotate90(tmp1, cropWidth, cropHeight, tmp2);

			int videoWidth = displayWidth;
			int videoHeight = displayHeight;

			if (orientation == LMVideoMgr.UiOrientation.kUIOrientationLandscape || orientation == LMVideoMgr.UiOrientation.kUIOrientationReverseLandscape) {
				videoWidth = displayHeight;
				videoHeight = displayWidth;
			}

			if (previewThreadRunning) {
				VideoFrame videoFrame = previewThread.obtainFrame(displayWidth, displayHeight);
				videoFrame.width = videoWidth;
				videoFrame.height = videoHeight;
				videoFrame.format = 2001;
				if (frontCamera)
					videoFrame.format = 2002;
				// displaySize is displayWidth times displayHeight times 3 over 2, the size of one
				// I420 frame at display size.
				System.arraycopy(tmp2, 0, videoFrame.data, 0, displaySize);
				previewThread.enqueueFrame(videoFrame);
			}

			if (!recordingEnabled)
				return;

			// Software recording only; when encodingEnabled is true, frames are recorded through
			// encodeFrame.
			if (!encodingEnabled) {
				long elapsed = 0;
				long timestamp;
				// Frames arriving faster than frameRate are dropped. At 15 fps, 1000 ms after
				// start, the check drops the frame once frameCount is above 15, because 15000 is
				// then below frameCount times 1000.
				if (startTime == 0)
					startTime = System.currentTimeMillis();
				else if ((currentTime - startTime) * frameRate < frameCount * 1000)
					return;

				if (frameCount == 0) {
					lastTimestamp = currentTime;
					timestamp = 0;
				} else {
					elapsed = currentTime - lastTimestamp;
					// Milliseconds since the first recorded frame times 90, kept to the low 32
					// bits.
					timestamp = (elapsed * 90) & 0xffffffffL;
				}

				++frameCount;

				rotateI420(tmp2, tmp1, videoWidth, videoHeight);

				if (frontCamera) {
					// Front-camera frames are mirrored into tmp2; rear frames are recorded
					// straight from tmp1.
					VideoPortJni.I420FlipHorizontal(tmp1, displayWidth, displayHeight, tmp2);
				} else {
					tmp2 = tmp1;
				}

				VideoPortJni.RecordI420Frame(tmp2, displayWidth, displayHeight, elapsed, timestamp);
				baseTimestamp = elapsed;
			}
		} catch (Exception e) {
			Logger.error(e.toString());
		}
	}

	/**
	 * Created on the first startProjection and kept afterwards, so later projections reuse it.
	 */
	private ScreenCapture projectionHelper = null;

	/**
	 * The projection-ready callback is empty. Request code 8080 is the value
	 * RecordManager.onScreenCaptureResult expects back.
	 */
	public boolean startProjection(Activity activity) {
		if (Build.VERSION.SDK_INT < 21)
			return false;
		if (projectionHelper == null)
			projectionHelper = new ScreenCapture(activity);
		projectionHelper.setProjectionCallback(new ScreenCapture.CaptureCallback() {
			@Override
			public void onProjectionReady(MediaProjection projection) {
			}
		});
		return projectionHelper.requestScreenCapture(8080);
	}

	/**
	 * Returns true on API 21 and above even when no helper exists, and in that case only logs.
	 */
	public boolean startRecordScreen(Intent data, int maxBitrate, int framerate, int width, int height) {
		if (Build.VERSION.SDK_INT < 21)
			return false;

		if (projectionHelper != null) {
			projectionHelper.startProjection(data, width, height);
			projectionHelper.attachRecorder(8080, this, maxBitrate, framerate, width, height, false, false, true);
		}

		Logger.debug("startRecordScreen");
		return true;
	}

	/**
	 * Called from RecordManager.stopScreenCapture. The helper stays in place for a later
	 * startProjection.
	 */
	public void startPreviewThread() {
		if (Build.VERSION.SDK_INT < 21)
			return;
		if (projectionHelper != null) {
			// Stops the projection only while it is running. Despite its name,
			// this method ends screen capture.
			if (projectionHelper.isProjecting()) {
				projectionHelper.stopProjection();
			}
		}
		Logger.debug("stopRecordScreen");
	}

	/**
	 * Orientation and encodingEnabled are set before resolveOrientation, which reads both.
	 * recordingEnabled is set last, so frames are recorded only after the setup is done.
	 */
	public void startRecording(boolean enabled, LMVideoMgr.UiOrientation orientation) {
		setOrientation(orientation);
		setEncodingEnabled(enabled);
		resolveOrientation();
		recordingEnabled = true;
	}

	/**
	 * Stops capture first, then turns off recording so both paths stop taking frames.
	 */
	public void stopPreviewThread() {
		super.stopCapture();
		recordingEnabled = false;
	}

	/**
	 * Front portrait maps to 270, landscape to 180 and reverse portrait to 90. Rear portrait maps
	 * to 90, reverse portrait to 270 and reverse landscape to 180. Any other pair stays 0.
	 */
	private void resolveOrientation() {
		int dir = 0;
		if (frontCamera) {
			switch (orientation) {
			case kUIOrientationPortrait:
				dir = 270;
				break;
			case kUIOrientationLandscape:
				dir = 180;
				break;
			case kUIOrientationReversePortrait:
				dir = 90;
				break;
			}
		} else {
			switch (orientation) {
			case kUIOrientationPortrait:
				dir = 90;
				break;
			case kUIOrientationReversePortrait:
				dir = 270;
				break;
			case kUIOrientationReverseLandscape:
				dir = 180;
				break;
			}
		}
		// With encoding disabled, cameraIndex keeps its earlier value.
		if (encodingEnabled)
			cameraIndex = dir;
	}

	@Override 
	public void removeCameraSurface() {
		super.removeCameraSurface();
		resolveOrientation();
	}

	/**
	 * Pauses only the hardware path; processFrame does not check paused.
	 */
	public void startSession() {
		paused = true;
		stopHardwareEncoder();
	}

	public void stopSession() {
		paused = false;
	}

	@Override
	protected void encodeFrame(int textureId, long timestamp) {
		// Runs only while hardware encoding is on, the bit rate is nonzero, the session is not
		// paused and recording is enabled.
		if (!encodingEnabled || bitRate == 0 || paused || !recordingEnabled)
			return;

		if (hardwareEncoder == null) {
			int scaleWidth = displayWidth;
			int scaleHeight = displayHeight;
			int rotate = getCameraRotation();
			// For a camera rotation of 0 or 180, the display width and height are swapped before
			// they go into the encoder config.
			if (rotate == 0 || rotate == 180) {
				scaleWidth = displayHeight;
				scaleHeight = displayWidth;
			}
			hardwareEncoder = new HardwareEncoder();
			// A cameraIndex of 0 or more, set by resolveOrientation, takes the place of the camera
			// rotation. EGL14.eglGetCurrentContext() returns the context current on the calling
			// thread, so this must run on the thread that renders textureId.
			EncoderConfig config = new EncoderConfig(encodedWidth, encodedHeight, (cameraIndex >= 0 ? cameraIndex : getCameraRotation()), 2003, scaleWidth, scaleHeight, bitRate, frameRate,
					com.a.a.f_2.a_2.TEXTURE_2D, EGL14.eglGetCurrentContext());
			encoderListener = new HardwareEncoder.EncoderListener() {
				@Override
				public void onPrepared() {
				}

				@Override
				public void onStopped() {
					// Clearing both fields lets the next frame after a stop, for example after
					// startSession, build a new encoder.
					hardwareEncoder = null;
					encoderListener = null;
				}

				@Override
				public void onError() {
				}

				@Override
				public void onFrameAvailable() {
				}
			};
			hardwareEncoder.setCallback(encoderListener);
			hardwareEncoder.startRecording(config, this, false);
			Logger.info("Use Hardware Encoder");
		}
		// Each texture is handed over and then signalled with its timestamp, in that order.
		if (hardwareEncoder != null) {
			hardwareEncoder.sendChannel(textureId);
			hardwareEncoder.signalFrame(timestamp);
		}
	}
}
