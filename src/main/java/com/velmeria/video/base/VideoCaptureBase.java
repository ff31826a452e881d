/*
 * Drives camera capture and preview. startCapture opens the camera through CameraManager, sizes
 * the YUV buffers to the chosen preview size, and starts a CaptureSession. When a surface texture
 * arrives, the camera preview starts and a PreviewThread is launched, whose consume callback
 * pushes queued frames to the GL renderer. Incoming video frames are throttled to frameRate, fed
 * to a lazily created HardwareEncoder when encoding is enabled, and then passed to onRawBuffer.
 * The flags capturing, previewing, cameraSwitching and suspended coordinate stop, pause/resume,
 * camera switching and reconfiguration, while frameLock guards the view and renderer that callers
 * swap while the preview thread uses them.
 */
package com.velmeria.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velmeria.video.encoder.HardwareEncoder;
import com.velmeria.video.encoder.EncoderConfig;
import com.velmeria.video.capture.CameraManager;
import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.display.VideoRenderer;
import com.velmeria.video.util.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class VideoCaptureBase extends CaptureControl implements CameraManager.FrameListener, PreviewThread.FrameConsumer, CameraListener, HardwareEncoder.HardwareEncoderCallback {
    private Context context = null;
    private Handler mainHandler = null;
    protected SizeResetListener sizeListener = null;

    private boolean capturing = false;
    protected int encodedWidth = 0;
    protected int encodedHeight = 0;
    /**
     * Despite its name, this is the CameraManager that opens the camera and reports preview size
     * and orientation.
     */
    private CameraManager videoEncoder = null;
    protected boolean previewing = false;
    protected boolean frontCamera = false;
    /**
     * Counts only frames passed to the encoder. It paces onVideoFrame, so while encoding is off it
     * stays zero and no frames are dropped.
     */
    protected int frameCount = 0;
    protected long lastTimestamp = 0;
    protected int frameRate = 15;
    /**
     * Zero means the pacing window has not started; it is set on the first frame after start or
     * resume.
     */
    protected long startTime = 0;
    protected byte[] inputBuffer = null;
    protected byte[] outputBuffer = null;
    protected LMVideoMgr.UiOrientation orientation = LMVideoMgr.UiOrientation.kUIOrientationPortrait;
    protected int requestWidth;
    protected int requestHeight;
    protected int displayWidth;
    protected int displayHeight;

    protected GLSurfaceView videoView = null;
    private VideoRenderer renderer = null;

    protected PreviewThread previewThread = null;
    protected boolean previewThreadRunning = false;
    /**
     * Guards videoView and renderer, which consume reads on the preview thread while startCapture,
     * resetVideoView and stopCapture replace them.
     */
    private Object frameLock = new Object();
    protected boolean encodingEnabled = false;
    protected boolean useCropRegion = false;
    protected int bitRate = 0;
    protected long baseTimestamp = 0;

    private CaptureSession session = null;
    private SurfaceTexture surfaceTexture = null;

    protected HardwareEncoder hardwareEncoder = null;
    protected HardwareEncoder.EncoderListener encoderListener = null;
    /**
     * When negative, the encoder config uses the camera rotation instead of this value.
     */
    protected int cameraIndex = -1;

    /**
     * These values are kept so they can be reapplied to each new session once its surface texture
     * is available.
     */
    private String overlayText = null;
    private int filterIndex = 0;

    /**
     * When set, consume skips rendering; stopCapture sets it and startCapture clears it.
     */
    private boolean suspended = false;

    /**
     * Set by removeCameraSurface so that the next onCameraReady reopens the camera with the
     * opposite facing.
     */
    private boolean cameraSwitching = false;

    /**
     * A value of -1 is the default passed to CaptureConfig when startCapture has not supplied
     * offsets.
     */
    private int offsetX = -1;
    private int offsetY = -1;

    public VideoCaptureBase(Context context, SizeResetListener listener){
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sizeListener = listener;
    }

    @Override
    public void onFrame(byte[] data) {
        // Raw camera data goes only to the session's face detection; preview and encoding use
        // other paths.
        session.detectFace(data);
    }

    @Override
    public void consume(VideoFrame frame) {
        // The lock keeps renderer and videoView from being swapped or nulled between the two calls
        // below.
        synchronized (frameLock){
            Logger.fine("<<VideoCapture>> request capture playback render!");
            if(!suspended) {
                renderer.putYuvData(frame);
                videoView.requestRender();
            }
        }
    }

    /**
     * The thread is created only when none exists, so repeated calls do not start a second loop.
     */
    private void startPreviewThread(){
        if(previewThread == null){
            previewThread = new PreviewThread(this);
            previewThread.startLoop();
        }
        previewThreadRunning = true;
    }

    private void stopPreviewThread(){
        if(previewThread != null){
            previewThread.stopLoop();
            previewThread = null;
        }
        previewThreadRunning = false;
    }

    /**
     * The config reads the camera rotation from videoEncoder, so the camera must already be
     * started when this runs.
     */
    private void startSession(){
        CaptureConfig config = new CaptureConfig(encodedWidth, encodedHeight, displayWidth, displayHeight, frontCamera, getCameraRotation(), offsetX, offsetY);
        session = new CaptureSession(context, config, this);
        session.start();
    }

    private void stopSession(){
        session.stop();
        // The texture is dropped so a later onSurfaceTextureAvailable supplies a fresh one.
        surfaceTexture = null;
    }

    private LMVideoMgr.UiOrientation resolveOrientation(){
        LMVideoMgr.UiOrientation ori = LMVideoMgr.UiOrientation.kUIOrientationPortrait;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if(display != null){
            int rotation = display.getRotation();
            switch (rotation){
                case Surface.ROTATION_0:
                    ori = LMVideoMgr.UiOrientation.kUIOrientationPortrait;
                    break;
                case Surface.ROTATION_90:
                    ori = LMVideoMgr.UiOrientation.kUIOrientationLandscape;
                    break;
                case Surface.ROTATION_180:
                    ori = LMVideoMgr.UiOrientation.kUIOrientationReversePortrait;
                    break;
                case Surface.ROTATION_270:
                    ori = LMVideoMgr.UiOrientation.kUIOrientationReverseLandscape;
                    break;
                default:
                    ori = LMVideoMgr.UiOrientation.kUIOrientationPortrait;
                    break;
            }
        }
        return ori;
    }

    public void setOrientation(LMVideoMgr.UiOrientation value){
        // kUIOrientationUnknown falls back to the current display rotation.
        orientation = (value == LMVideoMgr.UiOrientation.kUIOrientationUnknown)? resolveOrientation(): value;

        switch (orientation){
            // Portrait orientations swap the requested size. For example, a 640x480 request
            // becomes a 480x640 display, while landscape keeps 640x480.
            case kUIOrientationPortrait:
                displayWidth = requestHeight;
                displayHeight = requestWidth;
                break;
            case kUIOrientationLandscape:
                displayWidth = requestWidth;
                displayHeight = requestHeight;
                break;
            case kUIOrientationReversePortrait:
                displayWidth = requestHeight;
                displayHeight = requestWidth;
                break;
            case kUIOrientationReverseLandscape:
                displayWidth = requestWidth;
                displayHeight = requestHeight;
                break;
            default:
                displayWidth = requestHeight;
                displayHeight = requestWidth;
        }
    }

    public void notifySizeReset(){
        if(sizeListener != null){
            sizeListener.onCapturePlaybackVideoSizeReset(videoView, displayWidth, displayHeight);
        }
    }

    /**
     * Returns 0 on success, 9 for a null view or renderer or a non-positive size, bit rate or fps,
     * 2 if already capturing, 3 if the camera fails to start, and 6 if buffer allocation fails.
     */
    public int startCapture(GLSurfaceView videoView, VideoRenderer renderer, ViewGroup viewGroup, boolean useFrontCamera, int resWidth, int resHeight, int bitRate, int fps, LMVideoMgr.UiOrientation orientation, int offsetX, int offsetY){
        if(videoView == null || renderer == null || resWidth <= 0 || resHeight <= 0 || bitRate <= 0 || fps <= 0){
            Logger.error("startCapture error, videoView=" + videoView + " render=" + renderer + " surfaceViewContainer=" + viewGroup
                + " width=" +resWidth + " height=" + resHeight + " bitRate=" + bitRate + "fps=" + fps);
            return 9;
        }

        // These fields are set before the capturing check, so a repeated call during capture still
        // updates offsets, bit rate and frame rate.
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.bitRate = bitRate;
        this.frameRate = fps;
        suspended = false;

        if(capturing){
            return 2;
        }
        this.requestWidth = resWidth;
        this.requestHeight = resHeight;
        setOrientation(orientation);

        // Only the camera gets the clamped value; frameRate keeps the caller's fps for pacing and
        // the encoder. For example, fps 10 opens the camera at 24 but paces at 10.
        if(fps < 15 || fps > 30){
            fps = 24;
        }
        if(videoEncoder == null){
            videoEncoder = new CameraManager();
        }
        if(videoEncoder.start(this, useFrontCamera, requestWidth, requestHeight, fps) != 0){
            return 3;
        }
        frontCamera = videoEncoder.isUsingFrontCamera();

        // The buffers are sized from the preview size the camera actually chose, which may differ
        // from the request.
        encodedWidth = videoEncoder.getPreviewWidth();
        encodedHeight = videoEncoder.getPreviewHeight();

        try{
            inputBuffer = new byte[encodedWidth * encodedHeight * 3 / 2];
            outputBuffer = new byte[encodedWidth * encodedHeight * 3 /2];
        }
        catch (Error err){
            Logger.error("Encoding buffers malloc failed!");
            videoEncoder.stop();
            return 6;
        }
        synchronized (frameLock){
            this.videoView = videoView;
            this.renderer = renderer;
        }
        startTime = 0;
        frameCount = 0;

        startSession();

        capturing = true;
        Logger.debug("LMVideoBase started!Renderer: " + this.renderer);

        return 0;
    }

    /**
     * Tears down the camera, encoder and session but leaves the view and renderer in place;
     * cameraSwitching makes the next onCameraReady reopen the other camera.
     */
    public void removeCameraSurface(){
        if(!capturing){
            return;
        }
        videoEncoder.stop();
        stopHardwareEncoder();
        capturing = false;
        previewing = false;

        inputBuffer = null;
        outputBuffer = null;
        Logger.debug("toggleCamera removeCameraSurfaceView called");

        cameraSwitching = true;
        stopSession();
    }

    /**
     * Restarts the same camera with the new orientation and reuses the existing surface texture
     * without creating a new session. If start fails, capturing stays false.
     */
    public void reconfigure(LMVideoMgr.UiOrientation orientation){
        if(!capturing){
            return;
        }
        videoEncoder.stop();
        capturing = false;
        previewing = false;
        cameraSwitching = false;

        setOrientation(orientation);

        if(videoEncoder.start(this, frontCamera, requestWidth, requestHeight, frameRate) == 0){
            frontCamera = videoEncoder.isUsingFrontCamera();
            videoEncoder.startPreview(surfaceTexture);

            capturing = true;
            previewing = true;
        }
    }

    public boolean resetVideoView(GLSurfaceView view, VideoRenderer renderer){
        if(!capturing || view == null || renderer == null){
            Logger.warning("Reset video capture video view failed, invalid parameters or state!");
            return false;
        }
        synchronized (frameLock){
            this.videoView = view;
            this.renderer = renderer;
        }

        // Size listeners are notified only once preview is running, because display dimensions are
        // final only then.
        if (previewing){
            notifySizeReset();
        }

        return true;
    }

    public VideoRenderer getRenderer(){
        return renderer;
    }

    public void stopCapture(){
        previewing = false;
        cameraSwitching = false;

        // When capturing, everything is torn down and a black frame is shown; otherwise only the
        // preview thread and references are released.
        if(capturing){
            capturing = false;

            stopPreviewThread();
            Logger.debug("stopCapture removeCameraSurfaceView called");
            stopSession();
            videoEncoder.stop();
            videoEncoder = null;
            stopHardwareEncoder();

            //Filling video frames with black color
            synchronized (frameLock){
                try {
                    VideoFrame blackFrame = new VideoFrame();
                    blackFrame.data = new byte[640 * 480 * 3 / 2];
                    // In this 640x480 4:2:0 buffer the first 640*480 bytes are luma, set to zero;
                    // the chroma bytes are set to -128, which is 128 unsigned, the neutral value.
                    Arrays.fill(blackFrame.data, 0, 640*480, (byte) 0);
                    Arrays.fill(blackFrame.data, 640*480, blackFrame.data.length, (byte) -128);
                    blackFrame.width = 480;
                    blackFrame.height = 640;
                    blackFrame.format = 2001;
                    renderer.putYuvData(blackFrame);
                    videoView.requestRender();
                }
                catch (Exception e){
                    Logger.error("Playback black image buffers malloc failed!");
                }
            }
            Logger.debug("VideoCapture fill videoview with black color at the end!");

            synchronized (frameLock){
                this.videoView = null;
                this.renderer = null;
            }

            inputBuffer = null;
            outputBuffer = null;
            this.surfaceTexture = null;

            // This stops any frame still in flight from being rendered after teardown.
            suspended = true;

            Logger.debug("LMVideoCapturer stopped!");
        }
        else{
            stopPreviewThread();
            videoEncoder = null;
            synchronized (frameLock){
                this.videoView = null;
                this.renderer = null;
            }
        }
    }

    @Override
    public void pause(){
        if(capturing && videoEncoder != null){
            previewing = false;

            stopPreviewThread();
            videoEncoder.stop();
            Logger.debug("pause removeCameraSurfaceView called");
            stopSession();

            stopHardwareEncoder();
        }
    }

    @Override
    public void resume(){
        if(capturing && videoEncoder != null){
            // The preview thread is not restarted here; only onSurfaceTextureAvailable starts it.
            if(videoEncoder.start(this, frontCamera, requestWidth, requestHeight, frameRate) == 0){
                startTime = 0;
                frameCount = 0;
                Logger.debug("resume addCameraSurfaceView called");
                startSession();
            }
        }
    }

    public int getCameraRotation(){
        return videoEncoder.getOrientation();
    }

    public void setFilterIndex(int index){
        if(session != null){
            session.setBeautyLevel(index);
        }
        filterIndex = index;
    }

    public void setOverlayText(String text){
        if(session != null){
            session.setSticker(text);
        }
        overlayText = text;
    }

    public void setEncoderOption(int option){
        if(hardwareEncoder != null){
            hardwareEncoder.changeBitrate(option);
        }
    }

    public void setEncodingEnabled(boolean enabled){
        encodingEnabled = enabled;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture) {
        // Preview startup must run on the main thread, so calls from other threads are posted to
        // mainHandler.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            Logger.debug("11111 videobase startPreview called");
            if(videoEncoder == null){
                Logger.warning("startPreview error, mCameraManager is null");
                return;
            }
            this.surfaceTexture = texture;
            startPreviewThread();

            videoEncoder.startPreview(surfaceTexture);

            previewing = true;

            notifySizeReset();
        }
        else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("22222 videobase startPreview called");
                    if(videoEncoder == null){
                        Logger.warning("startPreview error, mCameraManager is null");
                        return;
                    }
                    VideoCaptureBase.this.surfaceTexture = texture;
                    startPreviewThread();

                    videoEncoder.startPreview(surfaceTexture);

                    previewing = true;

                    notifySizeReset();
                }
            });
        }
        // These run on the calling thread right away, even when preview startup was only posted,
        // and reapply the stored filter and overlay to the current session. A filter index of 0 is
        // not reapplied.
        if(filterIndex != 0){
            setFilterIndex(filterIndex);
        }
        if(overlayText != null && overlayText.length() != 0){
            setOverlayText(overlayText);
        }
        // The current encoder is stopped so that the next encoded frame creates a fresh one for
        // the new surface and sizes.
        stopHardwareEncoder();
    }

    @Override
    public void onVideoFrame(int len, ByteBuffer data) {
        if(!previewing){
            return;
        }

        // Drop frames that arrive faster than the configured frame rate
        long nowTime = System.currentTimeMillis();
        // The first frame after start or resume opens the pacing window and is never dropped.
        if(startTime == 0){
            startTime = System.currentTimeMillis();
        }
        else{
            // A frame is dropped when the elapsed time would allow fewer frames than already
            // encoded. For example, at 15 fps with 30 frames, 1900 ms gives 28500 < 30000 and the
            // frame is dropped, while 2000 ms passes.
            if((nowTime - startTime) * frameRate < frameCount * 1000){
                return;
            }
        }

        // This requires surfaceTexture, which is set only in onSurfaceTextureAvailable and is the
        // reason previewing must be true.
        encodeFrame(len, surfaceTexture.getTimestamp());
        onRawBuffer(data);
    }

    protected void encodeFrame(int len, long timestamp){
        if(!encodingEnabled || bitRate == 0){
            return;
        }
        // SurfaceTexture timestamps are in nanoseconds, and nanoTime is the fallback when none is
        // set.
        long curTS = (timestamp == 0)? System.nanoTime(): timestamp;
        frameCount++;

        if(hardwareEncoder == null){
            int cfgEnWidth = displayWidth;
            int cfgEnHeight = displayHeight;

            int rotation = getCameraRotation();
            // At rotation 0 or 180 the encoder size is the display size swapped. For example, a
            // 480x640 display encodes at 640x480, while rotation 90 keeps 480x640.
            if(rotation == 0 || rotation == 180){
                cfgEnWidth = displayHeight;
                cfgEnHeight = displayWidth;
            }

            hardwareEncoder = new HardwareEncoder();
            encoderListener = new HardwareEncoder.EncoderListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onFrameAvailable() {

                }

                // Clearing both fields here lets the next encoded frame create a new encoder after
                // stopHardwareEncoder.
                @Override
                public void onStopped() {
                    hardwareEncoder = null;
                    encoderListener = null;
                }

                @Override
                public void onError() {

                }
            };

            hardwareEncoder.setCallback(encoderListener);
            // The encoder shares whatever EGL context is current on the thread that creates it.
            EncoderConfig cfg = new EncoderConfig(encodedWidth, encodedHeight, (cameraIndex < 0)? getCameraRotation() : cameraIndex, 2003,
                    cfgEnWidth, cfgEnHeight, bitRate, frameRate, com.a.a.f_2.a_2.TEXTURE_2D,
                    EGL14.eglGetCurrentContext());
            if(useCropRegion){
                cfg.addLayer(180, 320, 100, 7);
            }
            hardwareEncoder.startRecording(cfg,this, false);
            Logger.info("Use Hardware Encoder");
        }

        if(hardwareEncoder != null){
            hardwareEncoder.sendChannel(len);
            hardwareEncoder.signalFrame(curTS);
        }
    }

    /**
     * Empty here; subclasses override it to receive each frame that passes pacing.
     */
    public void onRawBuffer(ByteBuffer data) {

    }

    @Override
    public void onEncodedVideo(int flag, byte[] data, int len, long timestamp) {

    }

    public void suspendFrames(){
        suspended = true;
    }

    public void resumeFrames(){
        suspended = false;
    }

    @Override
    public void onCameraReady() {
        // cameraSwitching is cleared right away, before the posted reopen runs on the main thread.
        if(cameraSwitching){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reopens the camera with the opposite facing and then rebuilds the buffers
                    // and session as startCapture does.
                    if(videoEncoder != null && videoEncoder.start(VideoCaptureBase.this, !frontCamera, requestWidth, requestHeight, frameRate) == 0){
                        frontCamera = videoEncoder.isUsingFrontCamera();
                        encodedWidth = videoEncoder.getPreviewWidth();
                        encodedHeight = videoEncoder.getPreviewHeight();
                        try{
                            inputBuffer = new byte[encodedWidth * encodedHeight * 3 / 2];
                            outputBuffer = new byte[encodedWidth * encodedHeight * 3 /2];
                        }
                        catch (Error err){
                            Logger.error("Encoding buffers malloc failed!");
                            videoEncoder.stop();
                            return;
                        }

                        Logger.debug("toggleCamera addCameraSurfaceView called");
                        startSession();

                        capturing = true;
                    }
                }
            });
        }
        cameraSwitching = false;
    }
    /**
     * Only requests a stop; the encoder fields are cleared later when its onStopped callback
     * fires.
     */
    protected void stopHardwareEncoder(){
        if(hardwareEncoder != null){
            hardwareEncoder.stopRecording();
        }
    }

    public interface SizeResetListener{
        void onCapturePlaybackVideoSizeReset(GLSurfaceView view, int w, int h);
    }
}
