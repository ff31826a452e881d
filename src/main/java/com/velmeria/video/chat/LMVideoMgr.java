/*
 * Singleton front end that drives a native video engine through VideoPortJni and reports results
 * to one VideoEventCallback. Each public method checks init, then posts its work to the main
 * handler, so session, capture and display changes run one at a time in call order. Every outcome
 * is posted again to the events handler, so callers learn results only asynchronously. Calls must
 * follow init, then startVideoSession, then capture and display requests, and finally
 * stopVideoSession. The shared state is the current ScreenFrameSender (camera or screen), a
 * stream-id-keyed map of VideoDisplayer objects, a list of everything that pauses and resumes, and
 * a synchronized camera and display state object that other threads read directly.
 */
package com.velmeria.video.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.capture.CameraManager;
import com.velmeria.video.base.CaptureControl;
import com.velmeria.video.base.VideoCaptureBase;
import com.velmeria.video.encoder.HardwareEncoderSupport;
import com.velmeria.video.display.VideoRenderer;
import com.velmeria.video.record.RecordManager;
import com.velmeria.video.util.DisplayUtil;
import com.velmeria.video.util.Logger;
import com.velmeria.video.util.LooperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Besides its public API, the manager is the size-reset listener for camera capture senders.
 * Screen capture senders use RecordManager for that role instead.
 */
public class LMVideoMgr implements VideoCaptureBase.SizeResetListener {
    /**
     * startVideoSession passes these four fields, in this order, to VideoPortJni.Init.
     */
    public static class VideoSessionParams {
        public String serverAddress;
        public int port;
        public int appId;
        public long userId;
    }

    /**
     * The manager itself only ever stores kCameraNone, kCameraFront or kCameraBack.
     * kCameraBackAndFront can only come from enumAvailableCameraTypes.
     */
    public enum CameraType {
        kCameraNone,
        kCameraBack,
        kCameraFront,
        kCameraBackAndFront,
    }

    /**
     * Each constant carries a fixed int that changeDisplayType passes to
     * VideoPortJni.ChangeDisplayType, e.g. kVideoDisplayTypeH264Small gives 97.
     */
    public enum DisplayType {
        kVideoDisplayTypeH264(96),
        kVideoDisplayTypeH264Small(97);

        private final int value;

        private DisplayType(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * startVideoCapture passes width and height as the last two arguments of startCapture.
     */
    public static class CaptureSize {
        public int width;
        public int height;
    }

    /**
     * The posted task reads this object when it runs, not when startVideoCapture is called, and it
     * writes useHwEncoder and resolutionType back into it. A caller that reuses the request will
     * therefore see the adjusted values.
     */
    public static class CaptureRequest {
        public GLSurfaceView previewView;
        public VideoRenderer displayView;
        public ViewGroup container;
        public boolean useFrontCamera;
        public UiOrientation orientation;
        public int width;
        public int height;
        public int frameRate;
        public int resolutionType;
        public boolean useHwEncoder;
    }

    /**
     * streamId is the displayer map key. useSubStream is passed to setUseHardwareDecoder on the
     * new displayer.
     */
    public static class DisplayRequest {
        public long streamId;
        public GLSurfaceView surfaceView;
        public VideoRenderer displayView;
        public boolean useSubStream;
    }

    /**
     * startCapture receives the request's orientation, and restartVideoCapture later passes a new
     * one to setOrientation.
     */
    public enum UiOrientation {
        kUIOrientationPortrait,
        kUIOrientationLandscape,
        kUIOrientationReversePortrait,
        kUIOrientationReverseLandscape,
        kUIOrientationUnknown,
    }

    /**
     * setPreviewMode receives this both when capture starts and when resetCaptureVideoView runs.
     */
    public enum PreviewSize {
        kVideoPreviewBig,
        kVideoPreviewSmall,
    }

    /**
     * Every call this class makes on the callback is posted to the events handler, so it never
     * runs inside the public method that caused it. Where an errorCode is passed, 0 marks success.
     */
    public interface VideoEventCallback {
        void onSessionStarted(int errorCode);

        void onSessionStopped();

        void onAlivePacketTimeout();

        void onCaptureStarted(int errorCode);

        void onCaptureStopped();

        void onVideoFrameCaptured(long streamId, Bitmap frame);

        void onDisplayStarted(long streamId, int errorCode);

        void onDisplayStopped(long streamId);

        void onDisplaySwitched(long streamId, int errorCode);

        void onVideoSizeChanged(GLSurfaceView playback, long streamId, int width, int height);

        void onCaptureLostRate(float lostRate);

        void onPlayStreamLostRate(long streamId, float lostRate, float jitterRate);

        void onPlaybackSizeReset(GLSurfaceView playback, int width, int height);
    }

    /**
     * Methods are synchronized because getCapturingCamera and isVideoDisplaying read this state on
     * the caller's thread, while writes happen inside runnables on the main handler.
     */
    private static class CaptureDisplayState {
        private CameraType cameraType = CameraType.kCameraNone;
        // Key: streamId
        private HashMap<Long, Boolean> displayingStreams = new HashMap<>();

        public synchronized void setCameraType(CameraType cType) {
            cameraType = cType;
        }

        /**
         * Only swaps front and back. kCameraNone and kCameraBackAndFront are left unchanged, so
         * toggling with no capture active records nothing.
         */
        public synchronized void toggleCameraType() {
            if (cameraType == CameraType.kCameraFront) {
                cameraType = CameraType.kCameraBack;
            } else if (cameraType == CameraType.kCameraBack) {
                cameraType = CameraType.kCameraFront;
            }
        }

        public synchronized CameraType getCameraType() {
            return cameraType;
        }

        /**
         * The map holds only true entries, and false removes the key, so isDisplaying depends on
         * key presence alone. Repeating either call has no further effect.
         */
        public synchronized void setDisplaying(long streamId, boolean displaying) {
            if (displaying) {
                displayingStreams.put(streamId, true);
            } else {
                displayingStreams.remove(streamId);
            }
        }

        public synchronized boolean isDisplaying(long streamId) {
            if (displayingStreams.containsKey(streamId)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Static and independent of init, so it can be queried before the manager is set up.
     */
    public static CameraType enumAvailableCameraTypes() {
        return CameraManager.getAvailableCameras();
    }

    /**
     * A logZipCount of -1 or lower replaces logPath with an empty string. That count is still
     * passed as the third argument, e.g. (2, -1, "/x") calls InitLog(2, "", -1).
     */
    public boolean initLog(int logLevel, int logZipCount, String logPath) {
        return (VideoPortJni.InitLog(logLevel, logZipCount <=-1 ? "" : logPath, logZipCount));
    }

    /**
     * Only the first call reaches native code. Later calls return at once even with a different
     * path.
     */
    public void initBreakpad(String path) {
        if (mBreakpadInited) {
            return;
        }

        VideoPortJni.InitBreakpad(path);
        mBreakpadInited = true;
    }

    /**
     * Set once by init and never cleared. Every public method other than the static ones and
     * tryCaptureScreen/startCaptureScreen returns early while it is false.
     */
    private boolean mInit = false;
    private Context mCtx = null;
    private VideoEventCallback mVideoEventCallback = null;
    /**
     * Holds the single active sender, either a camera sender from startVideoCapture or a screen
     * sender from tryCaptureScreen, or null when none is active.
     */
    private ScreenFrameSender mVideoChat = null;
    /**
     * Non-null only while a session is started; created and discarded by startVideoSession and
     * stopVideoSession on the main handler.
     */
    private HashMap<Long, VideoDisplayer> mDisplayerMap = null;
    /**
     * Every CaptureControl that pause and resume must reach: the sender plus each started
     * displayer. Its lifetime matches mDisplayerMap.
     */
    private ArrayList<CaptureControl> mVideoContainers = null;
    /**
     * Runnables check this flag before touching the map or the list, which keeps them from using
     * those while they are null.
     */
    private boolean mSessionInit = false;
    private CaptureDisplayState mCaptureAndDisplayStateMgr = new CaptureDisplayState();
    private boolean mBreakpadInited = false;

    /**
     * Created eagerly when the class loads. The private constructor means all access goes through
     * getInstance.
     */
    private static final LMVideoMgr instance = new LMVideoMgr();

    private LMVideoMgr() {
    }

    /**
     * Takes the listener explicitly because the already-started and failed paths report to a
     * listener that has not been stored in mVideoEventCallback.
     */
    private void notifyVideoSessionStarted(final VideoEventCallback eventListener, final int errorCode) {
        if (eventListener != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onSessionStarted(errorCode);
                }
            });
        }
    }

    /**
     * Captures the callback before posting and clears the field only if it still holds that same
     * callback. A callback stored by a later startVideoSession before this runnable runs is
     * therefore kept.
     */
    private void notifyVideoSessionStopped() {
        final VideoEventCallback stoppedCallback = mVideoEventCallback;
        if (stoppedCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    stoppedCallback.onSessionStopped();
                    if (mVideoEventCallback == stoppedCallback) {
                        mVideoEventCallback = null;
                    }
                }
            });
        }
    }

    /**
     * This and the other notify helpers below check for a stored callback when posting. With no
     * callback, nothing is queued.
     */
    private void notifyAlivePacketTimeOut() {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onAlivePacketTimeout();
                }
            });
        }
    }

    private void notifyVideoCaptureStarted(final int errorCode) {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onCaptureStarted(errorCode);
                }
            });
        }
    }

    private void notifyVideoCaptureStopped() {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onCaptureStopped();
                }
            });
        }
    }

    private void notifyVideoDisplayStarted(final long streamId, final int errorCode) {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onDisplayStarted(streamId, errorCode);
                }
            });
        }
    }

    private void notifyVideoDisplayStopped(final long streamId) {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onDisplayStopped(streamId);
                }
            });
        }
    }

    /**
     * Called with the playback surface and new size; the change is forwarded to
     * onPlaybackSizeReset on the events handler.
     */
    @Override
    public void onCapturePlaybackVideoSizeReset(final GLSurfaceView playback, final int width, final int height) {
        if (mVideoEventCallback != null) {
            LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                @Override
                public void run() {
                    mVideoEventCallback.onPlaybackSizeReset(playback, width, height);
                }
            });
        }
    }

    public static LMVideoMgr getInstance() {
        return instance;
    }

    /**
     * Synchronized, so of two concurrent first calls only one succeeds. A second call, or a null
     * context, returns false and keeps the first context.
     */
    public synchronized boolean init(Context ctx) {
        if (mInit || ctx == null) {
            return false;
        }

        mCtx = ctx;
        mInit = true;
        Logger.info("LMVideoMgr init OK!");

        return true;
    }

    /**
     * If a session already exists, the given listener gets code 2 and the stored callback is not
     * replaced. A null listener is only logged and gets no notification. On a native Init failure
     * the listener gets code 8 and no state is kept.
     */
    public void startVideoSession(final VideoSessionParams sessionParams, final VideoEventCallback eventsListener) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mSessionInit) {
                    notifyVideoSessionStarted(eventsListener, 2);
                } else if (eventsListener == null) {
                    Logger.warning("Null eventsListener, failed to start video session!");
                    return;
                } else {
                    // The collections are created before the native Init so they are ready the
                    // moment mSessionInit becomes true. They are dropped again on failure.
                    mDisplayerMap = new HashMap<>();
                    mVideoContainers = new ArrayList<>();
                    if (VideoPortJni.Init(sessionParams.serverAddress, sessionParams.port, sessionParams.appId, sessionParams.userId)) {
                        mSessionInit = true;
                        mVideoEventCallback = eventsListener;
                        Logger.debug("Video session started successfully!");
                        notifyVideoSessionStarted(eventsListener, 0);
                    } else {
                        mDisplayerMap = null;
                        mVideoContainers = null;
                        notifyVideoSessionStarted(eventsListener, 8);
                    }
                }
            }
        });
    }

    /**
     * Tears down in this order: the sender, then every displayer, then the native layer, then the
     * stopped notification. Each stopped capture or display also produces its own callback before
     * onSessionStopped.
     */
    public void stopVideoSession() {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    // Do nothing;
                } else {
                    if (mVideoChat != null) {
                        mVideoChat.stopCapture();
                        mVideoChat = null;
                        mCaptureAndDisplayStateMgr.setCameraType(CameraType.kCameraNone);
                        notifyVideoCaptureStopped();
                    }

                    // Each displayer's stream is marked not displaying before its stopped notice
                    // is posted, so isVideoDisplaying already reads false when the callback runs.
                    Iterator<VideoDisplayer> itr = mDisplayerMap.values().iterator();
                    while (itr.hasNext()) {
                        VideoDisplayer displayer = itr.next();
                        displayer.stopDisplay();
                        mCaptureAndDisplayStateMgr.setDisplaying(displayer.getStreamId(), false);
                        notifyVideoDisplayStopped(displayer.getStreamId());
                    }

                    mDisplayerMap.clear();
                    mDisplayerMap = null;

                    mVideoContainers.clear();
                    mVideoContainers = null;

                    // VideoPortJni.Uninit runs only after all Java-side senders and displayers are
                    // stopped. Clearing mSessionInit afterwards makes later queued tasks return
                    // early.
                    VideoPortJni.Uninit();
                    mSessionInit = false;

                    Logger.debug("Video session stopped!");

                    notifyVideoSessionStopped();
                }
            }
        });
    }

    /**
     * Posted to the main handler so the timeout is ordered after pending session changes. It is
     * dropped if the session has stopped by then.
     */
    private void onAlivePacketTimeOut() {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }
                notifyAlivePacketTimeOut();
            }
        });
    }

    /**
     * Static bridge that forwards to the singleton's private handler.
     */
    public static void onVideoPortRtcpAlivePacketTimeOut() {
        LMVideoMgr.getInstance().onAlivePacketTimeOut();
    }


    /**
     * 通知修改码率
     *
     * @param kbitrate
     */
    public static void onVideoPortChangeBitrate(int kbitrate) {
        // changeBitrate checks only mInit, not the session. The value reaches the encoder only
        // while a sender exists.
        LMVideoMgr.getInstance().changeBitrate(kbitrate);
    }

    /**
     * The posted task does nothing without a session. If a sender already exists, it reports code
     * 2. A native stream failure reports 8, and a nonzero code from startCapture is passed through
     * unchanged.
     */
    public void startVideoCapture(final CaptureRequest captureRequest, final CaptureSize videoDisplaySize, final PreviewSize previewSize) {
        if (!mInit) {
            return;
        }

        Logger.debug("startVideoCapture called");

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                if (mVideoChat == null) {
                    // The native capture stream is created before the sender so that the sender
                    // has somewhere to deliver frames. If startCapture then fails, the stream is
                    // destroyed again.
                    if (!VideoPortJni.CreateCaptureStream(captureRequest.width, captureRequest.height, captureRequest.frameRate, 0)) {
                        Logger.error("Create video capture stream failed!");

                        notifyVideoCaptureStarted(8);
                        return;
                    }

                    // Resolution type 5 needs the hardware encoder. Without one, encoding falls
                    // back to software and type 5 becomes 4, e.g. (useHwEncoder=true, type 5)
                    // becomes (false, 4). With one, type 5 forces useHwEncoder to true even if the
                    // caller asked for false.
                    boolean hwEncoderSupported = HardwareEncoderSupport.isSupported();
                    if (!hwEncoderSupported) {
                        captureRequest.useHwEncoder = false;
                        if (captureRequest.resolutionType == 5) {
                            captureRequest.resolutionType = 4;
                        }
                    }
                    if (captureRequest.resolutionType == 5 && hwEncoderSupported) {
                        captureRequest.useHwEncoder = true;
                    }

                    // One-element arrays serve as out-parameters for applyPreset. Their first
                    // elements become the capture size given to startCapture, next to the
                    // request's own width and height.
                    int[] captureWidth = new int[1];
                    int[] captureHeight = new int[1];
                    DisplayUtil.applyPreset(captureRequest.resolutionType, captureWidth, captureHeight);

                    // The sender gets this manager as its size-reset listener, so
                    // onCapturePlaybackVideoSizeReset is what reports its size changes.
                    mVideoChat = new ScreenFrameSender(mCtx, LMVideoMgr.getInstance());
                    mVideoChat.setEncodingEnabled(captureRequest.useHwEncoder);
                    mVideoChat.setPreviewMode(previewSize);
                    int errorCode = mVideoChat.startCapture(captureRequest.previewView, captureRequest.displayView, captureRequest.container, captureRequest.useFrontCamera, captureWidth[0], captureHeight[0], captureRequest.width, captureRequest.height, captureRequest.orientation, videoDisplaySize.width, videoDisplaySize.height);
                    if (errorCode != 0) {
                        mVideoChat = null;
                        VideoPortJni.DestroyCaptureStream();
                        notifyVideoCaptureStarted(errorCode);
                        return;
                    }

                    // Adding the sender to the container list is what lets pause and resume reach
                    // it.
                    mVideoContainers.add(mVideoChat);

                    // The camera type is recorded only after a successful start, so
                    // getCapturingCamera stays kCameraNone on any failure path.
                    mCaptureAndDisplayStateMgr.setCameraType(captureRequest.useFrontCamera ? CameraType.kCameraFront : CameraType.kCameraBack);
                    notifyVideoCaptureStarted(0);
                } else {
                    notifyVideoCaptureStarted(2);
                }
            }
        });
    }


    /**
     * Only forwards the orientation to the running sender; capture is not stopped or started.
     */
    public void restartVideoCapture(final UiOrientation orientation) {
        if (!mInit) {
            return;
        }
        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }
                if (mVideoChat != null) {
                    mVideoChat.setOrientation(orientation);
                }
            }
        });
    }

    /**
     * The recorded camera type is flipped before removeCameraSurface is called on the sender.
     * Without a sender, nothing changes.
     */
    public void toggleCamera() {
        if (!mInit) {
            return;
        }

        Logger.debug("toggleCamera called");

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }
                if (mVideoChat != null) {
                    mCaptureAndDisplayStateMgr.toggleCameraType();
                    mVideoChat.removeCameraSurface();
                }
            }
        });
    }

    /**
     * Only acts while a sender exists. The preview mode is set first, and the sender's frames are
     * resumed after its view is replaced.
     */
    public void resetCaptureVideoView(final GLSurfaceView playback, final VideoRenderer captureView, final PreviewSize previewSize) {
        if (!mInit) {
            return;
        }
        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                if (mVideoChat != null) {
                    mVideoChat.setPreviewMode(previewSize);
                    // If our renderer used currently, then stop its rendering before reset
                    Iterator<VideoDisplayer> itr = mDisplayerMap.values().iterator();

                    while (itr.hasNext()) {
                        VideoDisplayer displayer = itr.next();
                        if (displayer != null) {
                            // A displayer that renders into the same renderer is paused first, so
                            // two sources do not draw into one view after the reset.
                            if (displayer.getRenderer() == captureView) {
                                displayer.pauseRendering();
                            }
                        }
                    }

                    mVideoChat.resetVideoView(playback, captureView);
                    mVideoChat.resumeFrames();
                }
            }
        });
    }

    /**
     * Reads state directly without posting. Right after startVideoCapture returns, this still
     * gives kCameraNone until the posted task has run.
     */
    public CameraType getCapturingCamera() {
        if (!mInit) {
            return CameraType.kCameraNone;
        }

        return mCaptureAndDisplayStateMgr.getCameraType();
    }

    /**
     * Returns nothing; the result arrives through onCaptureLostRate, and nothing is reported if
     * the native query returns false.
     */
    public void getCaptureStreamLostRate() {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                int[] rate = new int[1];
                if (VideoPortJni.GetCaptureStreamLostRate(rate)) {
                    final int videoRate = rate[0];
                    if (mVideoEventCallback != null) {
                        LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The native integer is divided by 1000, e.g. 25 becomes 0.025.
                                mVideoEventCallback.onCaptureLostRate((float) (videoRate / 1000.0));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The screen capture is ended and the capture stopped notification is posted even when no
     * sender exists, so every call that finds a session produces onCaptureStopped.
     */
    public void stopVideoCapture(final Context context) {
        if (!mInit) {
            return;
        }

        Logger.debug("stopVideoCapture called");

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                // stopCaptureScreen ends the sender's screen capture. It runs before
                // the sender is stopped, and on API levels below 21 it does nothing.
                stopCaptureScreen(context);

                if (mVideoChat != null) {
                    mVideoChat.stopCapture();

                    mVideoContainers.remove(mVideoChat);

                    mVideoChat = null;

                    VideoPortJni.DestroyCaptureStream();

                    // The native capture stream is destroyed only after the sender has stopped and
                    // left the container list.
                    mCaptureAndDisplayStateMgr.setCameraType(CameraType.kCameraNone);
                }

                notifyVideoCaptureStopped();
            }
        });
    }

    /**
     * A stream already in the map gets code 2. A native AddPlayStream failure gets 8, and a
     * nonzero code from startDisplay is reported as is.
     */
    public void startVideoDisplay(final DisplayRequest displayRequest) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                // Boxed once so the same Long is used for the containsKey check and the put.
                Long streamId = displayRequest.streamId;

                if (mDisplayerMap.containsKey(streamId)) {
                    notifyVideoDisplayStarted(displayRequest.streamId, 2);
                } else {
                    if (!VideoPortJni.AddPlayStream(displayRequest.streamId)) {
                        notifyVideoDisplayStarted(displayRequest.streamId, 8);
                    } else {
                        // The displayer receives the callback stored now. A callback replaced
                        // later does not reach this displayer.
                        VideoDisplayer displayer = new VideoDisplayer(displayRequest.streamId, mVideoEventCallback, LooperManager.getInstance().getEventsHandler());
                        displayer.setUseHardwareDecoder(displayRequest.useSubStream);
                        int errorCode = displayer.startDisplay(displayRequest.surfaceView, displayRequest.displayView);
                        if (errorCode != 0) {
                            // The native play stream added above is removed again, so a failed
                            // start leaves no stream behind.
                            VideoPortJni.RemovePlayStream(displayRequest.streamId);
                            notifyVideoDisplayStarted(displayRequest.streamId, errorCode);
                        } else {
                            mDisplayerMap.put(streamId, displayer);
                            mVideoContainers.add(displayer);
                            mCaptureAndDisplayStateMgr.setDisplaying(displayRequest.streamId, true);
                            notifyVideoDisplayStarted(displayRequest.streamId, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Silently ignores a stream id with no displayer.
     */
    public void resetDisplayVideoView(final long streamId, final GLSurfaceView playback, final VideoRenderer region) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                VideoDisplayer displayer = mDisplayerMap.get(streamId);
                if (displayer == null) {
                    return;
                }

                // If our renderer used currently, then stop its rendering before reset
                Iterator<VideoDisplayer> itr = mDisplayerMap.values().iterator();
                // Every displayer using the target region is paused, including the target itself.
                // Its own resumeRendering below restarts it after the reset.
                while (itr.hasNext()) {
                    VideoDisplayer anotherDisplayer = itr.next();
                    if (anotherDisplayer != null) {
                        if (anotherDisplayer.getRenderer() == region) {
                            anotherDisplayer.pauseRendering();
                        }
                    }
                }

                // The capture sender is also suspended if it draws into this region, so only the
                // reset displayer renders there.
                if (mVideoChat != null) {
                    if (mVideoChat.getRenderer() == region) {
                        mVideoChat.suspendFrames();
                    }
                }

                displayer.resetDisplayView(playback, region);
                displayer.resumeRendering();
            }
        });
    }

    /**
     * Moves a running displayer to a new stream id without restarting it. If a displayer already
     * has the new id, which includes old and new being equal, nothing changes.
     */
    public void resetDisplayVideoStreamSsrc(final long oldStreamId, final long newStreamId) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                VideoDisplayer newDisplayer = mDisplayerMap.get(newStreamId);
                if (newDisplayer != null) {
                    // A displayer for newStreamId already exists, so leave the old one as it is.
                    return;
                }

                VideoDisplayer displayer = mDisplayerMap.get(oldStreamId);
                if (displayer == null) {
                    return;
                }

                // The new native stream is added before the old one is removed, and the displayer
                // switches ids in between.
                VideoPortJni.AddPlayStream(newStreamId);
                displayer.setStreamId(newStreamId);
                VideoPortJni.RemovePlayStream(oldStreamId);
                // The same displayer object is rekeyed, so mVideoContainers needs no change.
                mDisplayerMap.put(newStreamId, displayer);
                mDisplayerMap.remove(oldStreamId);
                mCaptureAndDisplayStateMgr.setDisplaying(newStreamId, true);
                mCaptureAndDisplayStateMgr.setDisplaying(oldStreamId, false);
            }
        });
    }

    /**
     * Reads the synchronized state directly, so it turns true only after startVideoDisplay's
     * posted task has succeeded.
     */
    public boolean isVideoDisplaying(long streamId) {
        if (!mInit) {
            return false;
        }
        return mCaptureAndDisplayStateMgr.isDisplaying(streamId);
    }

    /**
     * Asks the displayer for a redraw; an unknown stream id is ignored.
     */
    public void requestDisplayingImageCapture(final long streamId) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }
                VideoDisplayer displayer = mDisplayerMap.get(streamId);
                if (displayer == null) {
                    return;
                }
                displayer.requestRedraw();
            }
        });
    }

    /**
     * Forwarded to the native layer whether or not this stream has a displayer.
     */
    public void toggleSubPlayStream(final long streamId, final boolean needSubPlayStream) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                VideoPortJni.ToggleSubPlayStream(streamId, needSubPlayStream);
            }
        });
    }


    /**
     * The result arrives through onPlayStreamLostRate, with both integers divided by 1000, e.g.
     * rate 40 and jitter 5 become 0.04 and 0.005.
     */
    public void getPlayStreamLostRate(final long streamId) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                int[] rate = new int[1];
                int[] jitter = new int[1];
                if (VideoPortJni.GetPlayStreamLostRate(streamId, rate, jitter)) {
                    final int videoRate = rate[0];
                    final int videoJitter = jitter[0];
                    if (mVideoEventCallback != null) {
                        LooperManager.getInstance().getEventsHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mVideoEventCallback.onPlayStreamLostRate(streamId, (float) (videoRate / 1000.0), (float) (videoJitter / 1000.0));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * An unknown stream still gets onDisplayStopped, so every call made during a session ends in a
     * stopped callback.
     */
    public void stopVideoDisplay(final long streamId) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                Long displayerStreamId = streamId;
                VideoDisplayer displayer = mDisplayerMap.get(displayerStreamId);

                if (displayer == null) {
                    notifyVideoDisplayStopped(streamId);
                } else {
                    // The displayer is stopped before its native play stream is removed, then its
                    // state is cleared and the notification is posted last.
                    displayer.stopDisplay();

                    mDisplayerMap.remove(displayerStreamId);

                    mVideoContainers.remove(displayer);

                    VideoPortJni.RemovePlayStream(displayerStreamId);
                    mCaptureAndDisplayStateMgr.setDisplaying(streamId, false);

                    notifyVideoDisplayStopped(streamId);
                }
            }
        });
    }

    /**
     * Runs synchronously rather than posting, and it must be called on the Android main thread.
     */
    public void pause() {
        if (!mInit) {
            return;
        }

        // A call from any other thread does not pause anything. It queues a full session stop
        // instead, and that stop runs later on the main handler.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Logger.error("onActivityPause called on non-main thread, stop video session!");
            stopVideoSession();
            return;
        }

        if (!mSessionInit) {
            return;
        }

        Iterator<CaptureControl> itr = mVideoContainers.iterator();

        while (itr.hasNext()) {
            CaptureControl container = itr.next();
            container.pause();
        }

        Logger.debug("LMVideoMgr paused!");
    }

    /**
     * Has the same main-thread rule and the same stop-on-wrong-thread behavior as pause.
     */
    public void resume() {
        if (!mInit) {
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Logger.error("onActivityResume called on non-main thread, stop video session!");
            stopVideoSession();
            return;
        }

        if (!mSessionInit) {
            return;
        }

        // Two passes: first containers that do not report paused, then those that do. Containers
        // of the second group resume only after all of the first.
        Iterator<CaptureControl> itr = mVideoContainers.iterator();
        while (itr.hasNext()) {
            CaptureControl container = itr.next();
            if (!container.isPaused()) {
                container.resume();
            }
        }

        itr = mVideoContainers.iterator();
        while (itr.hasNext()) {
            CaptureControl container = itr.next();
            if (container.isPaused()) {
                container.resume();
            }
        }

        Logger.debug("LMVideoMgr Resumed!");
    }

    /**
     * No session check. The level reaches setFilterIndex only if a sender exists when the task
     * runs.
     */
    public void setBeautyLevel(final int level) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mVideoChat != null) {
                    mVideoChat.setFilterIndex(level);
                }
            }
        });
    }

    /**
     * Forwards the path to setOverlayText on the current sender; it is dropped when there is none.
     */
    public void setStickerPath(final String path) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mVideoChat != null) {
                    mVideoChat.setOverlayText(path);
                }
            }
        });
    }

    /**
     * Used by the static onVideoPortChangeBitrate as well as directly. The value goes to
     * setEncoderOption on whatever sender is current.
     */
    public void changeBitrate(final int bitrate) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mVideoChat != null) {
                    mVideoChat.setEncoderOption(bitrate);
                }
            }
        });
    }

    /**
     * Sends the DisplayType's fixed int for this stream to the native layer.
     */
    public void changeDisplayType(final long streamId, final DisplayType displayType) {
        if (!mInit) {
            return;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!mSessionInit) {
                    return;
                }

                VideoPortJni.ChangeDisplayType(streamId, displayType.getValue());
            }
        });
    }


    /**
     * Returns 12 below API 21 without doing anything. Otherwise it returns 0 at once and the real
     * work happens later on the main handler. The process continues in startCaptureScreen with the
     * activity result.
     */
    public int tryCaptureScreen(final Activity activity, final VideoEventCallback videoEventCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 12;
        }

        // This replaces the current callback and sender, stopping an existing sender first, and
        // without checking session state. It uses RecordManager as the size-reset listener instead
        // of this manager.
        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mVideoEventCallback = videoEventCallback;
                if (mVideoChat != null) {
                    stopCaptureScreen(mCtx);
                    mVideoChat.stopCapture();
                    if (mVideoContainers != null) {
                        mVideoContainers.remove(mVideoChat);
                    }
                    VideoPortJni.DestroyCaptureStream();
                    mCaptureAndDisplayStateMgr.setCameraType(CameraType.kCameraNone);
                }
                // The new sender has encoding always enabled and waits for the activity result. No
                // native capture stream exists yet; startCaptureScreen creates one.
                mVideoChat = new ScreenFrameSender(mCtx, RecordManager.getInstance());
                mVideoChat.setEncodingEnabled(true);

                mVideoChat.requestScreenCapture(activity);
            }
        });
        return 0;
    }

    /**
     * Returns 12 below API 21, 9 unless requestCode is 8081 with RESULT_OK, and otherwise 0 while
     * the work runs on the main handler. Capture start failures are reported through
     * onCaptureStarted.
     */
    public int startCaptureScreen(final int requestCode, final int resultCode, final Intent data,
                                  final int captureWidth, final int captureHeight, final Context context, final boolean useHwEncoder, final int resolutionType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 12;
        }

        if (requestCode != 8081 || resultCode != Activity.RESULT_OK) {
            return 9;
        }

        LooperManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The native capture stream uses the caller's capture size with a fixed third
                // argument, unlike camera capture, which passes the request's frame rate.
                if (!VideoPortJni.CreateCaptureStream(captureWidth, captureHeight, 96, 0)) {
                    Logger.error("Create video capture stream failed!");
                    notifyVideoCaptureStarted(8);
                    return;
                }

                float screenWidth = DisplayUtil.getScreenWidth(context);
                float screenHeight = DisplayUtil.getRealHeight(context);

                boolean hwEncoderSupported = HardwareEncoderSupport.isSupported();
                int realResolutionType = resolutionType;
                boolean realHWEncoder = useHwEncoder;
                // Without a hardware encoder, software encoding is used and resolution type 5
                // becomes 3 here, not 4 as in startVideoCapture.
                if (!hwEncoderSupported) {
                    realHWEncoder = false;
                    if (realResolutionType == 5) {
                        realResolutionType = 3;
                    }
                }

                // The encode size keeps the screen's aspect ratio and is scaled by the square root
                // of (pixel budget / screen pixels). For type 5 the budget is 1280x720, so a
                // 1440x2560 screen gets factor 0.5 and becomes 720x1280. Screens within the budget
                // keep factor 1.
                float screenSize = screenWidth * screenHeight;
                int encodeWidth;
                int encodeHeight;
                int mMaxPixel;
                float zoomSize = 1;
                Logger.info("useHWEncoder=" + useHwEncoder + " mVideoResolutionType=" + resolutionType);
                if (realResolutionType == 5) {
                    mMaxPixel = 1280 * 720;
                    if (screenSize > mMaxPixel) {
                        zoomSize = (float) Math.sqrt(mMaxPixel / screenSize);
                    }
                    encodeWidth = (int) (screenWidth * zoomSize);
                    encodeHeight = (int) (screenHeight * zoomSize);
                } else {
                    // Other types use a budget of 307200 pixels. A 1080x2340 screen gives a factor
                    // of about 0.3487 and a size of 376x815. The caps below then lower it to
                    // 295x640.
                    mMaxPixel = 960 * 640 / 2;
                    if (screenSize > mMaxPixel) {
                        zoomSize = (float) Math.sqrt(mMaxPixel / screenSize);
                    }
                    encodeWidth = (int) (screenWidth * zoomSize);
                    encodeHeight = (int) (screenHeight * zoomSize);

                    // Width is capped at 480 and then height at 640, each scaling the other side
                    // to keep the ratio. Because the height cap runs second, it can shrink the
                    // width again.
                    if (encodeWidth > 480) {
                        encodeHeight = (int) (encodeHeight * (480f / (float) encodeWidth));
                        encodeWidth = 480;
                    }
                    if (encodeHeight > 640) {
                        encodeWidth = (int) (encodeWidth * (640f / (float) encodeHeight));
                        encodeHeight = 640;
                    }
                }
                // Odd sizes are rounded down to even, e.g. 295 becomes 294, so the final size in
                // the example above is 294x640.
                if (encodeWidth % 2 != 0) {
                    encodeWidth -= 1;
                }
                if (encodeHeight % 2 != 0) {
                    encodeHeight -= 1;
                }


                // Starts the screen capture on the sender created by tryCaptureScreen, with the
                // activity result data, the capture size and the computed encode size.
                if (mVideoChat != null) {
                    mVideoChat.startScreenCapture(data, captureWidth, captureHeight, encodeWidth, encodeHeight, realHWEncoder);
                }
                notifyVideoCaptureStarted(0);
            }
        });
        return 0;
    }

    /**
     * Runs on the caller's thread; both callers invoke it from a runnable on the main handler. It
     * does nothing below API 21 or without a sender.
     */
    private void stopCaptureScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }


        if (mVideoChat != null) {
            mVideoChat.stopScreenCapture();
        }
    }
}
