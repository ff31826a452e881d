/*
 * Captures the screen through MediaProjection into a VirtualDisplay and feeds its frames to one of
 * two encoders. The caller asks for permission with requestScreenCapture, passes the result Intent
 * to startProjection to create the display, and then calls attachRecorder. On the hardware path a
 * HardwareEncoder gets a SurfaceTexture once prepared and is sent paced frames. On the software
 * path an EncoderThread supplies a GL context, and each frame is read back, converted to I420 and
 * sent through VideoPortJni at full size and as a 180 by 320 copy. detachRecorder stops encoding,
 * and stopProjection also releases the display and the projection.
 */
package com.velmeria.video.capture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.velmeria.video.VideoPortJni;
import com.velmeria.video.base.EncoderThread;
import com.velmeria.video.encoder.EncoderConfig;
import com.velmeria.video.encoder.HardwareEncoder;
import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class ScreenCapture implements SurfaceTexture.OnFrameAvailableListener,
        EncoderThread.EncoderListener {

    /**
     * Latches a weakly held SurfaceTexture. The hardware path posts it with a delay when it skips
     * a frame, so the skipped buffer is still consumed.
     */
    private static class FrameSize implements Runnable {
        private final WeakReference<SurfaceTexture> textureRef;

        public FrameSize(final SurfaceTexture texture) {
            textureRef = new WeakReference<>(texture);
        }

        @Override
        public void run() {
            if (textureRef != null && textureRef.get() != null){
                try {
                    textureRef.get().updateTexImage();
                }catch (final Exception e){
                    return;
                }
            }
        }
    }

    public interface CaptureCallback {
        void onProjectionReady(MediaProjection projection);
    }

    /**
     * Read from the default display when constructed and used as the virtual display's density.
     */
    private final int densityDpi;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    /* -----------录屏相关变量----------- */
    private final WeakReference<Activity> activityRef;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private CaptureCallback projectionCallback;
    private VirtualDisplay virtualDisplay;

    /* -----------录屏帧率相关变量----------- */
    private int frameRate = 0;
    /**
     * Wall-clock time of the first frame since attachRecorder. Pacing measures total elapsed time
     * from here, not the gap since the previous frame.
     */
    private long lastFrameTimeMs = 0;
    /**
     * Frames sent since attachRecorder. Pacing compares it with elapsed time, and sendI420Frame
     * treats 0 as the first frame.
     */
    private long frameCount = 0;
    /**
     * Set only when frameCount is 0, so send deltas are measured from the first sent frame.
     */
    private long lastSendTimeMs = 0;

    /* -----------直播编码线程相关变量----------- */
    //直播相关属性
    private boolean recording;
    private WeakReference<HardwareEncoder.HardwareEncoderCallback> recorderRef;
    private int bitRate;
    private int textureId;
    private HandlerThread frameThread;
    private Handler frameHandler;
    private int videoWidth;
    private int videoHeight;
    protected byte[] i420Frame;  //转I420数据
    protected byte[] i420Scaled; //I420缩放后的数据

    private boolean hardwareEncode = true;
    private com.megvii.beautify.a.d_2 pixelReader = null;
    private com.megvii.beautify.a.a_2 oesRenderer = null;
    float[] transformMatrix = new float[16];
    private EncoderThread softwareEncoder = null;

    //整个投屏直播状态
    private boolean projecting;
    private FrameSize textureUpdater = null;
    private HardwareEncoder encoder;
    private HardwareEncoder.EncoderListener encoderListener = null;

    /**
     * The Activity is kept only weakly, for launching the permission request later.
     */
    public ScreenCapture(final Activity act) {
        super();
        i420Frame = null;
        i420Scaled = null;
        activityRef = new WeakReference<>(act);
        final Context appContext = act.getApplicationContext();
        projectionManager = (MediaProjectionManager) appContext
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
    }

    /**
     * True from a successful startProjection until stopProjection.
     */
    public boolean isProjecting() {
        return projecting;
    }

    public void setProjectionCallback(final CaptureCallback callback){
        projectionCallback = callback;
    }

    /**
     * The result reaches the Activity's onActivityResult with this request code, and its Intent is
     * what startProjection takes. Returns false only when no activity handles the intent.
     */
    public boolean requestScreenCapture(final int code) {
        Logger.info("Start requestScreenCapture");
        final Intent intent = projectionManager.createScreenCaptureIntent();
        try {
            activityRef.get().startActivityForResult(intent, code);
            return true;
        } catch (final ActivityNotFoundException e) {
            Logger.error("startActivityForResult result error=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes RESULT_OK as the result code, so the caller must already have a granted result. A
     * null projection returns false and leaves projecting unchanged.
     */
    public boolean startProjection(final Intent permissionData, final int codecWidth, final int codecHeight) {
        Logger.info("Start startProjection width=" + codecWidth + " height=" + codecHeight);
            mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, permissionData);
            if (mediaProjection == null) {
                return false;
            }
            if (projectionCallback != null){
                projectionCallback.onProjectionReady(mediaProjection);
            }
            // The display starts with no surface. Frames flow only after setupSurface attaches
            // one.
            createVirtualDisplay(codecWidth, codecHeight);
            projecting = true;
        return true;
    }

    //录屏相关接口
    public synchronized boolean attachRecorder(final int permissionCode, final HardwareEncoder.HardwareEncoderCallback callback, final int bitRate, final int frameRate,
                                               final int codecWidth, final int codecHeight,boolean isUselibyuv,boolean isShowLogo,boolean useHardwareDecoder) {
        // Without a projection it only starts the permission request and returns false. It also
        // returns false while already recording or with no display. Pacing counters are reset so
        // each recording paces from its own first frame.
        Logger.info("Start attachRecorder, bitRate=" + bitRate + " width=" + codecWidth + " height=" + codecHeight + "useHardwareDecoder=" + useHardwareDecoder);
        if (!projecting) {
            requestScreenCapture(permissionCode);
            return false;
        }
        if (recording) {
            return false;
        }
        if (virtualDisplay == null){
            return false;
        }

        recording = true;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        lastFrameTimeMs = 0;
        frameCount = 0;
        this.hardwareEncode = useHardwareDecoder;

        videoWidth = codecWidth;
        videoHeight = codecHeight;

        // The HardwareEncoder drives this path. The SurfaceTexture is built only in onPrepared,
        // and onStopped releases it.
        if (hardwareEncode) {
            final EncoderConfig config = new EncoderConfig(
                    codecWidth,
                    codecHeight,
                    0,
                    2001,
                    codecWidth,
                    codecHeight,
                    bitRate,
                    frameRate, com.a.a.f_2.a_2.TEXTURE_EXT,null);

            if (isShowLogo) {
                config.addLayer(
                        180,
                        320,
                        100,
                        7);
            }


            // onPrepared checks projecting and the display again because stopProjection can clear
            // them before preparation completes.
            encoderListener = new HardwareEncoder.EncoderListener() {
                @Override
                public void onPrepared() {
                    if (projecting && virtualDisplay != null) {
                        setupSurface();
                        textureUpdater = new FrameSize(surfaceTexture);
                    }
                }

                @Override
                public void onFrameAvailable() {
                    // Latches the newest buffer; an exception skips the frame silently.
                    if (surfaceTexture != null){
                        try {
                            surfaceTexture.updateTexImage();
                        }catch (final Exception e){
                        }
                    }
                }

                @Override
                public void onStopped() {
                    releaseResources();
                }

                @Override
                public void onError() {
                }
            };
            encoder = new HardwareEncoder();
            encoder.setCallback(encoderListener);
            encoder.startRecording(config,callback,isUselibyuv);
            Logger.info("ScreenCapture Use Hardware Encoder");
        }else{
            try {
                // I420 takes 3/2 bytes per pixel: full luma plus two quarter-size chroma planes,
                // so 720 by 1280 needs 1,382,400 bytes. A caught Error leaves the fields as they
                // were.
                i420Frame = new byte[videoWidth * videoHeight * 3 / 2];
                i420Scaled = new byte[videoWidth * videoHeight * 3 / 2];
            } catch (final Error e) {
            }

            // The callback is held weakly. The EncoderThread's onEncoderStart builds the renderer,
            // reader and surface on its GL thread.
            recorderRef = new WeakReference<>(callback);
            softwareEncoder = new EncoderThread(this);
            softwareEncoder.start();
            Logger.info("ScreenCapture Use Software Encoder");
        }
        return true;
    }

    public synchronized boolean detachRecorder() {
        Logger.info("Start detachRecorder");
        if (!projecting || !recording){
            return false;
        }

        // Cleared first, so a repeat call returns false. The display only loses its surface here;
        // texture and thread cleanup happen in the encoders' stop callbacks.
        recording = false;

        if (softwareEncoder != null) {
            softwareEncoder.stop();
        }
        if (encoder != null) {
            encoder.stopRecording();
        }

        virtualDisplay.setSurface(null);
        return true;
    }

    /**
     * Any recorder is detached before the display and projection are released.
     */
    public boolean stopProjection() {
        Logger.info("Start stopProjection");
        if (!projecting){
            return false;
        }

        if (recording) {
            detachRecorder();
        }

        projecting = false;
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        i420Frame = null;
        i420Scaled = null;
        return true;
    }

    /* -----------录屏相关实现----------- */
    private void createVirtualDisplay(final int width, final int height) {
        // No surface is given here; setupSurface supplies one at the codec size.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "LiveScreen",
                width,
                height,
                densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                null,
                null,
                null);
    }

    /**
     * The texture deletion needs a current GL context, as onEncoderStop has. The Surface is
     * released before its SurfaceTexture, and quit discards pending frame callbacks.
     */
    public void releaseResources() {
        if (surface != null){
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        if (frameHandler != null) {
            frameHandler = null;
        }
        if (frameThread != null){
            frameThread.quit();
            frameThread = null;
        }
        if (pixelReader != null) {
            pixelReader.b();
            pixelReader = null;
        }

        if (oesRenderer != null){
            oesRenderer.b();
            oesRenderer = null;
        }

        softwareEncoder = null;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Frames arrive on the SurfaceFrameSender thread. The hardware branch paces them here. The
        // software branch only raises event 4, so latching and readback happen on the
        // EncoderThread with its context current.
        if (hardwareEncode) {
            //硬编从sdk内部管理
            if (encoder == null) return;
            // A frame is sent only once elapsed times frameRate reaches frameCount times 1000. At
            // 15 fps with 30 frames sent, 1900 ms gives 28,500 < 30,000 and the frame waits, while
            // 2000 ms gives 30,000 and it is sent.
            final long timeSinceLast = System.currentTimeMillis() - lastFrameTimeMs;
            // The first frame records the start time. If its timestamp is 0 it is only latched and
            // not counted; otherwise it falls through and is sent.
            if (lastFrameTimeMs == 0){
                final long timestamp = surfaceTexture.getTimestamp();
                lastFrameTimeMs = System.currentTimeMillis();
                if (timestamp == 0){
                    //非预期时间基, android surfaceTexture.getTimestamp()调用获取纳秒单位时间戳.
                    //是否可信? 继续等updateTexImage,但不做实际编码，因为由于是第一帧(还没校准基准),该帧大概率是错误时间戳.
                    encoder.postDelayed(textureUpdater, 10);
                    return;
                }
            } else if (timeSinceLast * frameRate < frameCount * 1000) {
                // don't render more often than the configured frame rate
                encoder.postDelayed(textureUpdater, 10);
                return;
            }
            // Counted before hand-off, so the next pacing check includes this frame.
            frameCount++;
            encoder.sendChannel(textureId);
            encoder.onFrameAvailable(surfaceTexture);
        } else {
            //软编由编码线程内部管理
            softwareEncoder.sendEvent(4);
        }
    }

    /**
     * Builds the pixel reader, renderer and texture on the EncoderThread's current context, then
     * attaches the display. It builds nothing if projection has already stopped.
     */
    @Override
    public void onEncoderStart() {
        if (projecting && virtualDisplay != null) {
            pixelReader = new com.megvii.beautify.a.d_2();
            pixelReader.a(videoWidth, videoHeight, videoWidth, videoHeight);

            //同摄像头oes纹理渲染
            oesRenderer = new com.megvii.beautify.a.a_2();
            oesRenderer.a(false);
            oesRenderer.b(videoWidth, videoHeight);
            oesRenderer.a(videoWidth, videoHeight);
            setupSurface();
        }
    }

    /**
     * Event 4 comes from onFrameAvailable on the software path.
     */
    @Override
    public void onEncoderEvent(final int eventCode) {
        switch (eventCode) {
            case 4:
                pumpHardwareFrame();
                break;
        }
    }

    /**
     * Runs before EncoderThread releases EGL, so the texture can still be deleted.
     */
    @Override
    public void onEncoderStop() {
        releaseResources();
        Logger.debug("ScreenCapture onEglDestroy");
    }

    /**
     * Each frame is latched even when pacing drops it, so the texture holds the newest image.
     * Counting happens in sendI420Frame, not here.
     */
    private void pumpHardwareFrame() {
        try {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
        } catch (final Exception e) {
        }

        final long currentTimeMs = System.currentTimeMillis();
        if (lastFrameTimeMs == 0) {
            lastFrameTimeMs = System.currentTimeMillis();
        } else {
            if ((currentTimeMs - lastFrameTimeMs) * frameRate < frameCount * 1000) {
                return;
            }
        }

        surfaceTexture.getTransformMatrix(transformMatrix);
        oesRenderer.a(transformMatrix);
        final int fbo = oesRenderer.a(textureId);
        final ByteBuffer buffer = pixelReader.a(fbo);
        // array() needs an array-backed buffer; sendI420Frame reads the bytes as ABGR.
        final byte[] b = buffer.array();
        sendI420Frame(b);
    }

    /**
     * A failed ABGR conversion drops the frame without counting it. Any exception is only logged.
     */
    private void sendI420Frame(final byte[] holdAtABGR) {
        final long local_now = System.currentTimeMillis();
        try {
            if (!VideoPortJni.ABGRToI420(holdAtABGR, i420Frame, videoWidth, videoHeight)) {
                Logger.error("doSendVideo ABGRToI420 error");
                return;
            }
            final byte[] frame = i420Frame;
            final byte[] scaled = i420Scaled;

            long deltaTimeMS;
            long deltaTime90KHZ;
            if (frameCount == 0) {
                lastSendTimeMs = local_now;
                deltaTimeMS = 0;
                deltaTime90KHZ = 0;
            } else {
                deltaTimeMS = local_now - lastSendTimeMs;
                // deltaTimeMS is time since the first sent frame. Multiplying by 90 gives 90 kHz
                // ticks, masked to 32 bits: 1000 ms gives 90,000.
                deltaTime90KHZ = (90 * deltaTimeMS) & 0xFFFFFFFFL;
            }
            frameCount++;
            final float videoRatio = (float)videoWidth / (float)videoHeight;
            VideoPortJni.SendI420Frame(frame, videoWidth, videoHeight, deltaTimeMS, deltaTime90KHZ, 2);
            final int dstEncodeWidth = 180;
            final int dstEncodeHeight = 320;
            final float dstRatio = (float)dstEncodeWidth / (float)dstEncodeHeight;
            int scaleWidth = dstEncodeWidth;
            int scaleHeight = dstEncodeHeight;
            // The scale keeps the aspect ratio and covers 180 by 320, and the crop then trims the
            // excess. For 1280 by 720 the ratio is 1.78 > 0.5625, so scaleWidth = 320*1280/720 =
            // 568 and 568 by 320 is cropped to 180 by 320. For 720 by 1280 the ratios match, so no
            // crop is needed.
            if (videoRatio > dstRatio){
                //source> 9/16 crop with external
                scaleWidth = scaleHeight * videoWidth / videoHeight;
            }else if (videoRatio < dstRatio){
                //source< 9/16 crop with inner
                scaleHeight = scaleWidth * videoHeight / videoWidth;
            }
            VideoPortJni.I420Scale(frame, videoWidth, videoHeight, scaled, scaleWidth, scaleHeight);
            if (scaleWidth != dstEncodeWidth || scaleHeight != dstEncodeHeight) {
                // The crop writes into i420Frame, reusing the full-size buffer, so it must follow
                // the full-size send.
                VideoPortJni.I420Crop(scaled, scaleWidth, scaleHeight, frame, dstEncodeWidth, dstEncodeHeight);
                VideoPortJni.SendI420Frame(frame, dstEncodeWidth, dstEncodeHeight, deltaTimeMS, deltaTime90KHZ, 3);
            } else {
                VideoPortJni.SendI420Frame(scaled, dstEncodeWidth, dstEncodeHeight, deltaTimeMS, deltaTime90KHZ, 3);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The new thread's looper delivers onFrameAvailable. The buffer size is set to the codec size
     * that the display renders at.
     */
    private void setupSurface() {
        textureId = com.megvii.beautify.a.b_2.c();
        frameThread = new HandlerThread("SurfaceFrameSender");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());

        // create a new texture for the screen
        surfaceTexture = new SurfaceTexture(textureId);
        // pass in frame listener
        surfaceTexture.setOnFrameAvailableListener(this, frameHandler);
        surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
        // create a new surface so we can use it from android media projection
        surface = new Surface(surfaceTexture);
        // Attaching the surface starts frames flowing; detachRecorder undoes it with
        // setSurface(null).
        virtualDisplay.setSurface(surface);
    }
}
