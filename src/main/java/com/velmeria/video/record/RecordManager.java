/*
 * Runs one shared recorder for camera-and-audio and screen recording, built on VideoRecorder,
 * AudioCapture and the native VideoPortJni calls. Public methods check the init flag and post
 * their work to the main handler, so the recorder fields change inside those posted runnables;
 * RecordCallback notifications go to a separate events handler. A camera file recording goes
 * through startRecordToFile, which starts the encoders when needed, and ends with stopRecord. A
 * screen recording needs startScreenRecord first and then the activity result forwarded to
 * onScreenCaptureResult. recordState stops one file recording from starting while another is
 * active.
 */
package com.velmeria.video.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.base.VideoCaptureBase;
import com.velmeria.video.encoder.HardwareEncoderSupport;
import com.velmeria.video.capture.AudioCapture;
import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.util.DisplayUtil;
import com.velmeria.video.util.LooperManager;
import com.velmeria.video.util.Logger;

/**
 * Receives size resets from every VideoRecorder built here, because each one is given
 * getInstance() as its listener.
 */
public class RecordManager implements VideoCaptureBase.SizeResetListener {

	public interface RecordCallback {
		void onStatus(int status);
		void onStopped();
		void onSizeReset(GLSurfaceView view, int width, int height);
	}

	/**
	 * bitRate is passed to AudioCapture.start; channelCount, bufferSize and sampleRate are passed
	 * only to the native StartRecord of a camera file recording.
	 */
	public static class AudioParams {
		public int channelCount;
		public int bufferSize;
		public int sampleRate;
		public int bitRate;
	}

	/**
	 * Created eagerly; the private constructor means getInstance() is the only way to reach it.
	 */
	private static final RecordManager instance = new RecordManager();

	/**
	 * Set once by init and never cleared; most public methods do nothing, or return false, until
	 * it is set.
	 */
	private boolean initialized = false;
	private Context context = null;
	/**
	 * Replaced by each start call and cleared by a post to the events handler after releaseRecord
	 * or stopRecord.
	 */
	private RecordCallback callback = null;
	private VideoRecorder videoRecorder = null;
	private AudioCapture audioRecorder = null;

	/**
	 * True only between a successful startEncoder and the next releaseEncoders; startRecordToFile
	 * reads it to reuse encoders that are already running.
	 */
	private boolean recording = false;

	private RecordManager() {
	}

	/**
	 * The null check happens when posting, but the runnable reads the callback field again when it
	 * runs, so it notifies whichever callback is set at that moment.
	 */
	private void notifyStatus(final int status) {
		if (callback != null)
			LooperManager.getInstance().getEventsHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onStatus(status);
				}
			});
	}

	private void notifyStopped() {
		if (callback != null)
			LooperManager.getInstance().getEventsHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onStopped();
				}
			});
	}

	/**
	 * Re-posted so size resets reach the callback on the same events handler as status
	 * notifications.
	 */
	@Override
	public void onCapturePlaybackVideoSizeReset(final GLSurfaceView renderView, final int width, final int height) {
		if (callback == null)
			return;
		LooperManager.getInstance().getEventsHandler().post(new Runnable() {
			@Override
			public void run() {
				callback.onSizeReset(renderView, width, height);
			}
		});
	}

	public static RecordManager getInstance() {
		return instance;
	}

	/**
	 * Returns false on a second call or a null context, leaving the first context in place.
	 */
	public synchronized boolean init(Context context) {
		if (initialized)
			return false;
		if (context == null)
			return false;
		this.context = context;
		initialized = true;
		VideoPortJni.InitLog(3, "", -1);
		Logger.info("LMVideoMgr init OK!");
		return true;
	}

	/**
	 * The recording flag is read inside the posted runnable, on the same thread that sets it.
	 * VideoRecorder.removeCameraSurface reapplies its encoder orientation after removing the
	 * surface.
	 */
	public void refreshRecord() {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!recording)
					return;
				if (videoRecorder != null)
					videoRecorder.removeCameraSurface();
			}
		});
	}

	/**
	 * Called only from main-handler runnables. If either recorder already exists, it reports
	 * status 2 and returns true without restarting. Video starts before audio so an audio failure
	 * can stop and drop the video recorder. On any failure both fields end up null, the status is
	 * reported and false is returned. applyPreset fills the one-element arrays with the size for
	 * request.resolutionType.
	 */
	private boolean startEncoder(LMVideoMgr.CaptureRequest request, LMVideoMgr.CaptureSize lmGLView, AudioParams audioParams) {
		if (!initialized)
			return false;
		if (videoRecorder != null || audioRecorder != null) {
			notifyStatus(2);
			return true;
		}

		int[] calculatedWidth = new int[1];
		int[] calculatedHeight = new int[1];
		DisplayUtil.applyPreset(request.resolutionType, calculatedWidth, calculatedHeight);

		videoRecorder = new VideoRecorder(context, getInstance());
		final int status = videoRecorder.startCapture(request.previewView, request.displayView, request.container, request.useFrontCamera, calculatedWidth[0], calculatedHeight[0], request.width, request.height, request.orientation, lmGLView.width, lmGLView.height);

		if (status != 0) {
			videoRecorder = null;
			notifyStatus(status);
			Logger.error("startRecord error" + status);
			return false;
		}

		audioRecorder = new AudioCapture();
		final int audioStatus = audioRecorder.start(audioParams.bitRate);
		if (audioStatus != 0) {
			videoRecorder.stopPreviewThread();
			videoRecorder = null;
			audioRecorder = null;
			notifyStatus(audioStatus);
			Logger.error("startRecord error" + audioStatus);
			return false;
		}

		recording = true;
		notifyStatus(0);
		return true;
	}

	/**
	 * videoRecorder is stopped but left set, because stopRecord still needs it for
	 * stopScreenCapture; releaseRecord and stopRecord null it afterwards.
	 */
	private void releaseEncoders() {
		if (!initialized)
			return;
		if (videoRecorder != null)
			videoRecorder.stopPreviewThread();
		if (audioRecorder != null) {
			audioRecorder.stop();
			audioRecorder = null;
		}

		recording = false;
	}

	/**
	 * Returns true as soon as the work is posted; the real outcome arrives later through onStatus.
	 */
	public boolean startRecord(final LMVideoMgr.CaptureRequest request, final LMVideoMgr.CaptureSize lmGLView, final AudioParams audioParams, final RecordCallback callback) {
		if (!initialized)
			return false;

		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				RecordManager.this.callback = callback;
				// Changes the caller's request object in place: resolutionType 6 and width 1200
				// unless the type is 5.
				if (HardwareEncoderSupport.isSupported() && request.resolutionType != 5) {
					request.resolutionType = 6;
					request.width = 1200;
				}
				startEncoder(request, lmGLView, audioParams);
			}
		});
		return true;
	}

	/**
	 * Stops capture but leaves the native file recorder and recordState untouched. The callback is
	 * cleared by its own post to the events handler, made from the calling thread.
	 */
	public void releaseRecord() {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				releaseEncoders();
				videoRecorder = null;
			}
		});
		if (callback != null)
			LooperManager.getInstance().getEventsHandler().post(new Runnable() {
				@Override
				public void run() {
					callback = null;
				}
			});
	}

	/**
	 * Any other value of recordState rejects the call with status 11. When startRecord already has
	 * encoders running, they are reused instead of being restarted.
	 */
	public boolean startRecordToFile(final String outputPath, final LMVideoMgr.CaptureRequest request, final LMVideoMgr.CaptureSize lmGLView, final AudioParams audioParams, final RecordCallback callback) {
		if (!initialized)
			return false;

		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				RecordManager.this.callback = callback;
				if (recordState != 0) {
					notifyStatus(11);
					return;
				}
				boolean useHardware = false;
				if (HardwareEncoderSupport.isSupported())
					useHardware = true;
				if (useHardware && request.resolutionType != 5) {
					request.resolutionType = 6;
					request.width = 1200;
				}
				// On failure startEncoder has already reported the status, so this only returns.
				if (!recording && !startEncoder(request, lmGLView, audioParams))
					return;

				int[] videoWidth = new int[1];
				int[] videoHeight = new int[1];
				// For landscape orientations the preset width and height are swapped, so a preset
				// of w by h is recorded as h by w.
				DisplayUtil.applyPreset(request.resolutionType, videoWidth, videoHeight);
				if (request.orientation == LMVideoMgr.UiOrientation.kUIOrientationLandscape || request.orientation == LMVideoMgr.UiOrientation.kUIOrientationReverseLandscape) {
					int tmp = videoWidth[0];
					videoWidth[0] = videoHeight[0];
					videoHeight[0] = tmp;
				}
				// The native recorder starts before startRecording sets recordingEnabled, which is
				// what lets frames reach RecordI420Frame or the hardware encoder. The fourth
				// argument is request.width times 1000, for example 1200000 after the hardware
				// override.
				VideoPortJni.StartRecord(outputPath, videoWidth[0], videoHeight[0], request.width * 1000, request.height, audioParams.channelCount, audioParams.bufferSize, audioParams.sampleRate, 0, "", "", "", 0);
				videoRecorder.startRecording(useHardware, request.orientation);
				recordState = 1;
				Logger.debug("startRecord succ");
			}
		});
		return true;
	}

	/**
	 * startSession sets VideoRecorder's paused flag and stops its hardware encoder; the native
	 * recorder is then paused.
	 */
	public void pauseRecord() {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (videoRecorder != null)
					videoRecorder.startSession();
				VideoPortJni.PauseRecord();
			}
		});

	}

	/**
	 * stopSession clears the paused flag, so encodeFrame feeds frames again and builds a new
	 * encoder once the old one has reported onStopped.
	 */
	public void resumeRecord() {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (videoRecorder != null)
					videoRecorder.stopSession();
				VideoPortJni.ResumeRecord();
			}
		});
	}

	/**
	 * Runs without the init check. stopScreenCapture runs before videoRecorder is nulled because
	 * it needs the recorder to end a projection. recordState returns to 0 so a new recording can
	 * start.
	 */
	public void stopRecord() {
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				VideoPortJni.StopRecord();
				releaseEncoders();
				stopScreenCapture();
				notifyStopped();
				videoRecorder = null;
				recordState = 0;
				Logger.debug("stopRecord");
				// This post is queued on the events handler after the one from notifyStopped, so
				// the stop notification is queued first.
				if (callback != null) {
					Runnable run = new Runnable() {
						@Override
						public void run() {
							callback = null;
						}
					};
					LooperManager.getInstance().getEventsHandler().post(run);
				}
			}
		});
	}

	/**
	 * mode goes to setFilterIndex; it is dropped when no recorder exists.
	 */
	public void setCaptureMode(final int mode) {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (videoRecorder != null)
					videoRecorder.setFilterIndex(mode);
			}
		});
	}

	public void setStickerPath(final String name) {
		if (!initialized)
			return;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (videoRecorder != null)
					videoRecorder.setOverlayText(name);
			}
		});
	}

	// 0: idle, 1: camera recording, 2: screen recording
	private int recordState = 0;

	/**
	 * Returns 12 below API 21, 13 without hardware encoder support, and otherwise 0 right after
	 * posting. The new recorder replaces the field and has encoding enabled. startProjection asks
	 * for capture with request code 8080, which onScreenCaptureResult checks.
	 */
	public int startScreenRecord(final Activity activity, final RecordCallback callback) {
		if (Build.VERSION.SDK_INT < 21)
			return 12;
		if (!HardwareEncoderSupport.isSupported())
			return 13;
		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				RecordManager.this.callback = callback;
				Logger.debug("tryRecordScreen " + String.valueOf(videoRecorder));
				videoRecorder = new VideoRecorder(context, getInstance());
				videoRecorder.setEncodingEnabled(true);
				videoRecorder.startProjection(activity);
			}
		});
		return 0;
	}

	public int onScreenCaptureResult(int requestCode, int resultCode, final Intent data, final String outputPath, final int maxBitrate, final int framerate, final Context context) {
		if (Build.VERSION.SDK_INT < 21)
			return 12;
		if (!HardwareEncoderSupport.isSupported())
			return 13;
		// Returns 9 unless this is the 8080 request from VideoRecorder.startProjection and the
		// user accepted it.
		if (requestCode != 8080 || resultCode != Activity.RESULT_OK)
			return 9;

		LooperManager.getInstance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (recordState != 0) {
					notifyStatus(11);
					return;
				}
				// Status 4 is reported when startScreenRecord has not created a recorder first.
				if (videoRecorder == null) {
					notifyStatus(4);
					return;
				}

				// Example: a 1080 by 1920 screen gives scale 1.778 and 528 times 1.778 is 938; 938
				// is not a multiple of 16, so it becomes 58 times 16, which is 928.
				float wscale = DisplayUtil.getScreenWidth(context);
				float hscale = DisplayUtil.getRealHeight(context);
				float scale = hscale / wscale;
				int resolution = (int) (528 * scale);
				// align the width down to a multiple of 16
				if (resolution % 16 != 0)
					resolution = (resolution / 16) * 16;
				recordState = 2;
				// recordState is set before the native start so a second result is rejected with
				// 11. StartRecord gets resolution then 528, while startRecordScreen gets 528 as
				// width and resolution as height.
				VideoPortJni.StartRecord(outputPath, resolution, 528, maxBitrate, 15, 16000, 16000, 1, 0, "", "", "", 1);
				videoRecorder.startRecordScreen(data, maxBitrate, framerate, 528, resolution);
				notifyStatus(0);
			}
		});
		return 0;
	}

	/**
	 * On API 21 and above, VideoRecorder.startPreviewThread ends a running screen projection.
	 */
	private void stopScreenCapture() {
		if (Build.VERSION.SDK_INT < 21)
			return;
		if (videoRecorder != null)
			videoRecorder.startPreviewThread();

	}
}
