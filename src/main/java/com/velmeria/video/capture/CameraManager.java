/*
 * Opens a front or back camera through the android.hardware.Camera API, configures it for NV21
 * preview and delivers each preview frame to a FrameListener. start validates the request, opens
 * and configures the device in openCameraDevice, then queues four preallocated frame buffers;
 * startPreview attaches the SurfaceTexture and the buffer callback, and PreviewFrameForwarder
 * passes each filled buffer to the listener and re-queues it. The expected call order is start,
 * startPreview, stopPreview, stop; start returns 9 for non-positive arguments, 2 if already open,
 * 3 if opening fails and 0 on success. Preview size, orientation and facing are stored during open
 * and read back through the getters.
 */
package com.velmeria.video.capture;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;

import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraManager {
	public static interface FrameListener
	{
		public void onFrame(byte[] frame);
	}
	public Camera camera;

	private SurfaceTexture surfaceTexture;
	private byte[] previewBuffer1 = null;
	private byte[] previewBuffer2 = null;
	private byte[] previewBuffer3 = null;
	private byte[] previewBuffer4 = null;
	private int cameraOrientation;
	private boolean usingFrontCamera = false;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private int[] previewFpsRange = new int[2];
	private int previewFps = 15;
	private boolean opened = false;
	private boolean previewing = false;
	private FrameListener listener = null;
	@SuppressWarnings("deprecation")
	private PreviewFrameForwarder previewCallback = null;

	
	/**
	 * Returns the first front-facing index, or -1 if there is none or if getCameraInfo throws
	 * before one is found.
	 */
	private static int findFrontCameraIndex()
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int iCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < iCameras; i++)
		{
			try
			{
				Camera.getCameraInfo(i, cameraInfo);
			}
			catch (Exception e)
			{
				Logger.error("getCameraInfo failed on index" + " " + i + e.toString());
				return -1; // Exit :)
			}
			
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				return i; // Done :D
			}
		}
		
		return -1;
	}
	
	private static int findBackCameraIndex()
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int iCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < iCameras; i++)
		{
			try
			{
				Camera.getCameraInfo(i, cameraInfo);
			}
			catch (Exception e)
			{
				Logger.error("getCameraInfo failed on index" + " " + i + e.toString());
				return -1; // Exit :)
			}
			
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				return i; // Done :D
			}
		}
		
		return -1;
	}
	
	/**
	 * Maps the two presence checks onto the four CameraType values without opening any camera.
	 */
	public static LMVideoMgr.CameraType getAvailableCameras()
	{
		boolean bSupportBack = (findBackCameraIndex() >= 0);
		boolean bSupportFront = (findFrontCameraIndex() >= 0);

		if (bSupportBack && bSupportFront)
		{
			return LMVideoMgr.CameraType.kCameraBackAndFront;
		}
		else if (bSupportBack)
		{
			return LMVideoMgr.CameraType.kCameraBack;
		}
		else if (bSupportFront)
		{
			return LMVideoMgr.CameraType.kCameraFront;
		}
		else
		{
			return LMVideoMgr.CameraType.kCameraNone;
		}
	}
	
	/**
	 * Each buffer holds one NV21 frame of width*height*3/2 bytes, e.g. 640x480 gives 460800 bytes;
	 * catching Error covers OutOfMemoryError, after which all four fields are nulled and false is
	 * returned.
	 */
	private boolean allocatePreviewBuffers()
	{
		try
		{
			if (previewBuffer1 != null)
			{
				previewBuffer1 = null;
			}
			previewBuffer1 = new byte[previewWidth * previewHeight * 3 / 2];// NV21
			
			if (previewBuffer2 != null)
			{
				previewBuffer2 = null;
			}
			previewBuffer2 = new byte[previewWidth * previewHeight * 3 / 2];
			
			if (previewBuffer3 != null)
			{
				previewBuffer3 = null;
			}
			previewBuffer3 = new byte[previewWidth * previewHeight * 3 / 2];
			
			if (previewBuffer4 != null)
			{
				previewBuffer4 = null;
			}
			previewBuffer4 = new byte[previewWidth * previewHeight * 3 / 2];
		}
		catch (Error e)
		{
			Logger.error("Preview buffers malloc failed!");
			
			if (previewBuffer1 != null)
			{
				previewBuffer1 = null;
			}

			if (previewBuffer2 != null)
			{
				previewBuffer2 = null;
			}

			if (previewBuffer3 != null)
			{
				previewBuffer3 = null;
			}

			if (previewBuffer4 != null)
			{
				previewBuffer4 = null;
			}

			return false;
		}

		return true;
	}
	
	/**
	 * Does nothing if start has not opened a camera; the buffer callback set here only receives
	 * frames because start already queued the four buffers.
	 */
	public void startPreview(SurfaceTexture surfaceTexture) {
		if (camera == null)
			return;

		this.surfaceTexture = surfaceTexture;

		camera.setPreviewCallbackWithBuffer(previewCallback);

		try {
			camera.setPreviewTexture(this.surfaceTexture);
			camera.startPreview();
			previewing = true;

		} catch (Exception e) {
			Logger.info("startPreview error" + e);
			e.printStackTrace();
		}
	}

	public void stopPreview()
	{
		if (camera != null && previewing)
		{
			// Detaches the forwarder before stopping so no further frames reach the listener.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
		previewing = false;
	}
	
	/**
	 * Returns true only with camera opened and parameters applied; every failure after opening
	 * releases the camera and nulls the field, so callers see either a configured camera or none.
	 */
	private boolean openCameraDevice(int expectedWidth, int expectedHeight, boolean useFrontCamera)
	{
		int cameraIndex = -1;
		if (useFrontCamera)
		{
			cameraIndex = findFrontCameraIndex();

			if (cameraIndex >= 0)
			{
				long doTime = System.currentTimeMillis();

				try
				{
					camera = Camera.open(cameraIndex);// 打开camera
				} catch (RuntimeException e)
				{
					Logger.error("Front camera open failed! " + e.getMessage());
					camera = null;
					return false;
				}

				usingFrontCamera = true;
				Logger.debug("Front camera(" + cameraIndex + ") opened!Cost " + (System.currentTimeMillis() - doTime) + " ms");

			} else
			{
				// No front camera found, open the back camera instead
				cameraIndex = findBackCameraIndex();

				if (cameraIndex >= 0)
				{
					long doTime = System.currentTimeMillis();
					try
					{
						camera = Camera.open(cameraIndex);
					} catch (RuntimeException e)
					{
						Logger.error("Back camera open failed!" + e.getMessage());
						camera = null;
						return false;
					}
					usingFrontCamera = false;
					Logger.debug("Back camera(" + cameraIndex + ") opened!Cost " + (System.currentTimeMillis() - doTime) + " ms");
				} else
				{
					// Back camera is not available, try opening front one
					cameraIndex = findFrontCameraIndex();
					if (cameraIndex >= 0)
					{
						long doTime = System.currentTimeMillis();
						try
						{
							camera = Camera.open(cameraIndex);
						} catch (RuntimeException e)
						{
							Logger.error("Front camera open failed!" + e.getMessage());
							camera = null;
							return false;
						}
						usingFrontCamera = true;
						Logger.debug("Front camera(" + cameraIndex + ") opened!Cost " + (System.currentTimeMillis() - doTime) + " ms");
					} else
					{
						return false;
					}
				}
			}

		} else
		{
			cameraIndex = findBackCameraIndex();

			if (cameraIndex < 0)
			{
				return false;
			}

			long doTime = System.currentTimeMillis();

			try
			{
				camera = Camera.open(cameraIndex);
			} catch (RuntimeException e)
			{
				Logger.error("Back camera open failed!" + e.getMessage());
				camera = null;
				return false;
			}
			usingFrontCamera = false;

			Logger.debug("Back camera(" + cameraIndex + ") opened!Cost " + (System.currentTimeMillis() - doTime) + " ms");
		}

		if (camera == null)
		{
			Logger.error("Open camera failed, usingFrontCamera = " + useFrontCamera + " cameraIndex = " + cameraIndex);
			return false;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, cameraInfo);
		// Sensor orientation in degrees as reported by CameraInfo, exposed through getOrientation
		// for rotating frames.
		cameraOrientation = cameraInfo.orientation;

		int expectedArea = expectedWidth * expectedHeight;

		Camera.Parameters myParameters;

		try {
			myParameters = camera.getParameters();
		} catch (RuntimeException e) {
			Logger.error("Camera getParameters failed!");

			if (camera != null) {
				camera.release();
				camera = null;
			}

			return false;
		}

		List<Camera.Size> supportedSizes = myParameters.getSupportedPreviewSizes();
		if (supportedSizes == null) {
			Logger.error("getSupportedPreviewSizes fail");
			if (camera != null) {
				camera.release();
				camera = null;
			}
			return false;
		}

		Camera.Size chosenSize = null;
		// Holds the smallest absolute area difference found among sizes at least as large as
		// requested; a smaller size never updates it.
		int squareDiffWithExpectedArea = Integer.MAX_VALUE;
		boolean support1280x720 = false;
		boolean support640x480 = false;
		for (int i = 0; i < supportedSizes.size(); ++i) {
			Camera.Size curSize = supportedSizes.get(i);
			Logger.debug("Supported previewSize width = " + curSize.width + " height = " + curSize.height);

			int curArea = curSize.width * curSize.height;

			if (curSize.width == 1280 && curSize.height == 720)
			{
				support1280x720 = true;
			}

			if (curSize.width == 640 && curSize.height == 480)
			{
				support640x480 = true;
			}
			// Example: expected 640x360 (area 230400) against 320x240, 640x480 and 1280x720
			// rejects 320x240 as too small, keeps 640x480 (difference 76800) and skips 1280x720
			// (difference 691200).
			int squareDiff = curArea > expectedArea ? curArea - expectedArea : expectedArea - curArea;
			if (squareDiff < squareDiffWithExpectedArea) {
				if (curSize.width >= expectedWidth && curSize.height >= expectedHeight) // 仅选择不小于期望分辨率的摄像头采集数据
				{
					squareDiffWithExpectedArea = squareDiff;
					chosenSize = curSize;
				}
			}
		}

		// No supported size is at least as wide and as tall as requested, so the open fails rather
		// than capturing below the expected resolution.
		if (chosenSize == null) {
			camera.release();
			camera = null;
			return false;
		}

		if ( (expectedWidth == 640
				&& expectedHeight == 360) && support640x480)// capture 640x360 requests at 640x480 when available
		{
			// This overwrites the chosen Size whatever it was, so even an exact 640x360 match is
			// captured at 640x480 when that size exists.
			chosenSize.width = 640;
			chosenSize.height = 480;
		}

		if (chosenSize.width == 1024 && chosenSize.height == 738 && support1280x720) // prefer 1280x720 over 1024x738
		{
			chosenSize.width = 1280;
			chosenSize.height = 720;
		}
		Logger.debug("Chosen preview size: width = " + chosenSize.width + ", height = " + chosenSize.height  + "expectedWidth="+expectedWidth+"expectedHeight="+expectedHeight+"support1280x720="+support1280x720);

		// Store preview sizes
		previewWidth = chosenSize.width;
		previewHeight = chosenSize.height;

		// Buffers are sized from the final previewWidth and previewHeight, so they must be
		// allocated after the overrides above.
		if (allocatePreviewBuffers() == false) {
			camera.release();
			camera = null;

			return false;
		}

		// Set camera parameters
		myParameters.setPreviewSize(previewWidth, previewHeight);
		myParameters.setPreviewFormat(ImageFormat.NV21);

		List<int[]> supportedPreviewFpsRanges = myParameters.getSupportedPreviewFpsRange();

		boolean chosen = false;
		int[] fpsRangeToUse = null;
		if (supportedPreviewFpsRanges.size() > 0) {
			// Camera fps ranges are scaled by 1000, so previewFps 24 becomes 24000.
			int preferredMinFps = previewFps * 1000;
			Logger.debug("supportedPreviewFpsRanges num = " + supportedPreviewFpsRanges.size());

			//选择最低不小与期望帧率的范围
			fpsRangeToUse = supportedPreviewFpsRanges.get(0);
			// Picks the range with the lowest minimum that still reaches preferredMinFps, keeping
			// the first listed range if none qualifies; e.g. with ranges 15000-15000, 24000-30000
			// and 30000-30000 and a preferred 24000, 24000-30000 is used.
			for (int i = 0; i < supportedPreviewFpsRanges.size(); i++) {
				int[] fpsRange = supportedPreviewFpsRanges.get(i);
				Logger.debug("Supported fps range: " + fpsRange[Parameters.PREVIEW_FPS_MIN_INDEX] + " to "
						+ fpsRange[Parameters.PREVIEW_FPS_MAX_INDEX]);

				int minFps = fpsRange[Parameters.PREVIEW_FPS_MIN_INDEX];

				if (minFps >= preferredMinFps) {
					if(chosen == false)
					{
						chosen = true;
						fpsRangeToUse = fpsRange;
					}
					else
					{
						if(minFps < fpsRangeToUse[Parameters.PREVIEW_FPS_MIN_INDEX])
							fpsRangeToUse = fpsRange;
					}
				}
			}

			Logger.debug("chosen fps:  " + fpsRangeToUse[Parameters.PREVIEW_FPS_MIN_INDEX] + " to "
					+ fpsRangeToUse[Parameters.PREVIEW_FPS_MAX_INDEX]);

			previewFpsRange[0] = fpsRangeToUse[0];
			previewFpsRange[1] = fpsRangeToUse[1];

			String manufactuer = Build.MANUFACTURER;
			manufactuer = manufactuer.toLowerCase();
			//乐视存在比较亮的bug 所以不设置 
			if(manufactuer.equals("letv"))
			{
				Logger.debug("LeTV phone detected, don't set fps for brighter image!");
				Logger.debug("MODEL: " + android.os.Build.MODEL);
			}
			else
			{
				myParameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
			}
		} else {
			Logger.warning("No supported preview fps range available, don't select the most suitable one!");
		}

		// Reads the range back from the parameters, so previewFpsRange reflects what is set there
		// even when the chosen range was not applied or no list existed.
		myParameters.getPreviewFpsRange(previewFpsRange);
		Logger.debug("Current fps:" + previewFpsRange[0] + "to " + previewFpsRange[1]);
		
        List<String> focusModes = myParameters.getSupportedFocusModes();
        // Continuous video focus is set only when listed as supported; otherwise the focus mode is
        // left unchanged.
        for (int i = 0; i < focusModes.size(); ++i)
        {
            if (focusModes.get(i).equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                myParameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                Logger.debug("Camera focusmode set to: " + myParameters.getFocusMode());
                break;
            }
        }

		// Nothing above takes effect until setParameters; if it throws, the buffers are dropped
		// and the camera released so the method leaves no open device behind.
		try {
			camera.setParameters(myParameters);
		}
		catch (RuntimeException e)
		{
            if (previewBuffer1 != null)
            {
                previewBuffer1 = null;
            }

            if (previewBuffer2 != null)
            {
                previewBuffer2 = null;
            }

            if (previewBuffer3 != null)
            {
                previewBuffer3 = null;
            }

            if (previewBuffer4 != null)
            {
                previewBuffer4 = null;
            }

			camera.release();
			camera = null;

			return false;
		}

		return true;
	}
	
	/**
	 * Registered with setPreviewCallbackWithBuffer, so each data array is one of the four queued
	 * buffers; holding the listener weakly means the forwarder does not keep it alive once the
	 * caller drops it.
	 */
	@SuppressWarnings("deprecation")
	private class PreviewFrameForwarder implements PreviewCallback
	{
		
		private WeakReference<FrameListener> listenerRef;
		public PreviewFrameForwarder(FrameListener listener)
		{
			listenerRef = new WeakReference<CameraManager.FrameListener>(listener);
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			if(listenerRef != null && listenerRef.get() != null)
			{
				listenerRef.get().onFrame(data);
			}
				
			// The same array goes back into the camera's queue and will be overwritten by a later
			// frame, so a listener must copy or finish with data inside onFrame; without this call
			// the camera runs out of buffers after four frames.
			camera.addCallbackBuffer(data);
		}
		
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public int start(FrameListener listener, boolean useFrontCamera, int width, int height, int fps)
	{
		if (width <= 0 || height <= 0 || fps <= 0)
		{
			Logger.error("openCamera error, width=" + width + " height=" + height + " fps=" + fps);
			return 9;
		}
		
		this.listener = listener;
		// The listener and forwarder are replaced before the opened check, so a repeated start
		// while open still swaps the forwarder that the next startPreview installs.
		previewCallback = new PreviewFrameForwarder(this.listener);

		if (opened)
		{
			return 2;
		}

		// Validate fps
		if (fps < 15 || fps > 30)
		{
			previewFps = 24;
		} else
		{
			previewFps = fps;
		}

		if (openCameraDevice(width, height, useFrontCamera))
		{
			camera.addCallbackBuffer(previewBuffer1);
			camera.addCallbackBuffer(previewBuffer2);
			camera.addCallbackBuffer(previewBuffer3);
			camera.addCallbackBuffer(previewBuffer4);
		} else
		{
			// Here opened is still false, so stop only clears the listener and buffers.
			stop();
			return 3;
		}

		opened = true;
		return 0;
	}
	
	/**
	 * Safe to call repeatedly: the camera is stopped and released only when opened, while the
	 * listener and buffers are cleared every time.
	 */
	public void stop()
	{
		if (opened)
		{
			opened = false;
			stopPreview();
			releaseCamera();
			surfaceTexture = null;

			Logger.debug("CameraManager stopped!");
		}
		
		listener = null;
		previewBuffer1 = null;
		previewBuffer2 = null;
		previewBuffer3 = null;
		previewBuffer4 = null;
	}
	
	public int getOrientation()
	{
		return cameraOrientation;
	}
	
	public int getPreviewWidth()
	{
		return previewWidth;
	}
	
	public int getPreviewHeight()
	{
		return previewHeight;
	}
	
	public boolean isUsingFrontCamera()
	{
		return usingFrontCamera;
	}
}
