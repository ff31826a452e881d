/*
 * Runs a camera-frame session on its own GL thread. start() launches an EncoderThread, and its
 * onEncoderStart callback creates an external texture and SurfaceTexture, sizes beautyRenderer and
 * pixelReader from the CaptureConfig, sets up beautyJni and hands the SurfaceTexture to the
 * CameraListener. Each frame notification becomes event 4 on the GL thread, where processFrame
 * renders the frame, optionally runs the beauty step into a second texture, reads back pixels and
 * reports them. Face detection runs on a separate "detect" thread, while level and sticker changes
 * are posted to the GL thread.
 */
package com.velmeria.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.velmeria.video.util.Logger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class CaptureSession implements SurfaceTexture.OnFrameAvailableListener, EncoderThread.EncoderListener{
    private SurfaceTexture surfaceTexture = null;
    private Context context;
    private com.megvii.beautify.a.a_2 beautyRenderer = null;
    /**
     * Allocated in setupPipeline from the config size. Only element 0 is used, as the beauty
     * output in processFrame. release clears it.
     */
    private int[] textureIds = null;
    /**
     * GL name of the external texture behind surfaceTexture. 0 means none, so both delete paths
     * run only when it is nonzero.
     */
    private int textureId = 0;
    private HandlerThread detectThread = new HandlerThread("detect");
    private Handler detectHandler;
    private boolean beautyEnabled = false;
    private com.megvii.beautify.a.d_2 pixelReader = null;
    float[] transformMatrix = new float[16];
    /**
     * Held weakly, so every use calls get() again. onEncoderStop sets the reference itself to
     * null.
     */
    private WeakReference<CameraListener> callbackRef;
    private CaptureConfig beautyConfig = null;
    /**
     * Set by detectFace and cleared by the detect task, so only one detection is queued at a time
     * and frames offered meanwhile are dropped.
     */
    boolean detecting = false;
    private EncoderThread encoderThread = null;

    private final com.megvii.beautify.jni.a_2 beautyJni
            = new com.megvii.beautify.jni.a_2();

    public CaptureSession(final Context context, final CaptureConfig config, final CameraListener callback){
        super();
        this.context = context;
        beautyConfig = config;
        beautyRenderer = new com.megvii.beautify.a.a_2();
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
        pixelReader = new com.megvii.beautify.a.d_2();
        callbackRef = new WeakReference<>(callback);
    }

    public void start(){
        encoderThread = new EncoderThread(this);
        encoderThread.start();
    }

    public void stop(){
        if (encoderThread != null){
            encoderThread.stop();
        }
    }

    /**
     * Runs on the GL thread after its context is made current, which the texture calls here need.
     * Without a config it releases at once and never delivers a SurfaceTexture.
     */
    @Override
    public void onEncoderStart(){
        if (beautyConfig == null){
            release();
            return;
        }

        final SurfaceTexture oldTexture = surfaceTexture;
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        // The old SurfaceTexture is released only after the field holds its replacement, so the
        // field never refers to a released object.
        textureId = com.megvii.beautify.a.b_2.c();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (oldTexture != null) {
            oldTexture.release();
        }
        // setupPipeline runs before initBeauty, so textureIds exists before beautyEnabled can turn
        // on the path that indexes it.
        setupPipeline();
        initBeauty();
        if (callbackRef.get() != null){
            callbackRef.get().onSurfaceTextureAvailable(surfaceTexture);
        }
    }

    @Override
    public void onEncoderEvent(final int event){
        switch (event){
            case 4:{
                processFrame();
            }break;
            default:break;
        }
    }

    /**
     * Runs on the GL thread before EGL teardown, so release can still delete the texture. After
     * onCameraReady the listener reference is dropped.
     */
    @Override
    public void onEncoderStop(){
        release();
        encoderThread = null;
        if (callbackRef != null && callbackRef.get() != null){
            callbackRef.get().onCameraReady();
        }
        callbackRef = null;
    }

    /**
     * Does no GL work itself. It forwards event 4 so that updateTexImage and rendering run on the
     * GL thread that owns the texture's context.
     */
    @Override
    public synchronized void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        encoderThread.sendEvent(4);
    }

    public void processFrame() {
        if (surfaceTexture == null) return;
        try {
            surfaceTexture.updateTexImage();
        } catch (final Exception e) {
            return;
        }
        surfaceTexture.getTransformMatrix(transformMatrix);
        beautyRenderer.a(transformMatrix);

        // When beauty is on, beautyJni writes into textureIds[0] and that texture replaces
        // rtnTexture, so the readback and the listener get the last stage.
        int rtnTexture = beautyRenderer.a(textureId);
        if (beautyEnabled) {
            beautyJni.a(rtnTexture, textureIds[0]);
            rtnTexture = textureIds[0];
        }

        ByteBuffer data = pixelReader.a(rtnTexture);
        if (callbackRef.get() != null){
            callbackRef.get().onVideoFrame(rtnTexture, data);
        }
    }

    /**
     * Beauty is enabled only when the beautyJni call returns null. A non-null string is logged as
     * the error. An exception disables beauty and returns without logging.
     */
    private void initBeauty(){
        if (beautyConfig == null) return;
        boolean createOk = false;
        String sdkCheckLog = null;
        try {
            String licenceFileName = com.megvii.beautify.b.a_2.a(context, beautyConfig.licenceRes);
            String modelFileName = com.megvii.beautify.b.a_2.a(context, beautyConfig.modelRes);
            sdkCheckLog = beautyJni.a(
                    context,
                    beautyConfig.width,
                    beautyConfig.height,
                    beautyConfig.rotation,
                    1,
                    licenceFileName,
                    modelFileName);
            createOk = (sdkCheckLog == null);
        }catch(final Exception e){
            beautyEnabled = false;
            return;
        }
        beautyEnabled = createOk;
        if (beautyEnabled) {
            applyBeautyLevels();
        }
        Logger.info("BeaurifyJniSdk initBeautyHandle, error=" + sdkCheckLog + " megBeauty=" + beautyJni);
    }

    private void setupPipeline(){
        if (beautyConfig == null) return;
        beautyRenderer.a(beautyConfig.mirror);
        beautyRenderer.b(beautyConfig.width, beautyConfig.height);
        beautyRenderer.a(beautyConfig.width, beautyConfig.height);

        textureIds = com.megvii.beautify.a.c_2.a(beautyConfig.width, beautyConfig.height, null);
        pixelReader.a(beautyConfig.width, beautyConfig.height, beautyConfig.outputWidth, beautyConfig.outputHeight);
    }

    /**
     * Writes the mirror flag as 1.0 or 0.0 and zeroes parameters 4, 3 and 5, the same three that
     * setBeautyLevel raises later.
     */
    private void applyBeautyLevels(){
        if (beautyConfig.mirror) {
            beautyJni.a(1.0f);
        }else{
            beautyJni.a(0.0f);
        }
        beautyJni.a(4, 0.0f);
        beautyJni.a(3, 0.0f);
        beautyJni.a(5, 0.0f);
    }

    /**
     * The array is not copied; the detect thread reads it later, so the caller's later writes to
     * it can reach detection.
     */
    public void detectFace(byte[] frame) {
        if (detecting) {
            Logger.info("onDectBeauty !isDetecting");
            return;
        }
        if (beautyConfig == null) {
            Logger.info("onDectBeauty !mBeautyConfig");
            return;
        }

        detecting = true;
        detectHandler.post(new Runnable() {
            @Override
            public void run() {
                beautyJni.a(frame, beautyConfig.width, beautyConfig.height, 2);
                detecting = false;
            }
        });
    }

    /**
     * Levels 0 to 4 map to 0, 2.5, 5, 7.5 and 10; level 3 gives 7.5 for all three parameters.
     * Out-of-range levels and calls without a running thread are ignored.
     */
    public void setBeautyLevel(int level){
        if (level < 0 || level > 4) return;
        final EncoderThread thread = encoderThread;
        if (thread == null) return;
        thread.post(new Runnable() {
            @Override
            public void run() {
                beautyJni.a(4, level * 2.5f);
                beautyJni.a(3, level * 2.5f);
                beautyJni.a(5, level * 2.5f);
            }
        });

    }

    /**
     * A null or empty path calls beautyJni.b() instead of a(path). Both results are only logged.
     */
    public void setSticker(String path){
        final EncoderThread thread = encoderThread;
        if (thread == null) return;
        thread.post(new Runnable() {
            @Override
            public void run() {
                String rtn;
                if (path == null || path.length() == 0) {
                    rtn = beautyJni.b();
                }else{
                    rtn = beautyJni.a(path);
                }
                Logger.info("setStickerPath rtn=" + rtn);
            }
        });
    }

    /**
     * Reached from onEncoderStop or config-less onEncoderStart, both on the GL thread. It resets
     * fields to null or 0, which the guards elsewhere check.
     */
    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        Logger.info("BeaurifyJniSdk nativeReleaseResources");
        beautyJni.a();
        beautyEnabled = false;
        context = null;
        textureIds = null;
        if (detectThread != null) {
            detectThread.quitSafely();
            detectThread = null;
        }
    }
}
