/*
 * Captures one screen frame through MediaProjection, using a singleton created on first use. The
 * expected order is requestCapture from an activity, which sets up sizes and the ImageReader and
 * launches the consent screen with request code 1. startProjection then runs with the result
 * returned to that activity, and captureBitmap follows once a frame has reached the reader. A
 * successful capture releases the projection, so another capture needs startProjection again.
 */
package common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.nio.ByteBuffer;

//用于截取屏幕
public class ScreenCapturer {
    private MediaProjectionManager projectionManager;
    private int screenWidth, screenHeight, screenDensity;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    /**
     * Set once by initProjection, so sizes, density and the reader are fixed at the values from
     * the first call.
     */
    private boolean initialized = false;
    /**
     * Number of rows cropped off the top of each captured frame.
     */
    private int statusBarHeight;
    private VirtualDisplay virtualDisplay;

    private ScreenCapturer() {
    }

    public static ScreenCapturer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestCapture(Activity activity) {
        if (!initialized) initProjection(activity);
        // When initProjection has not produced a manager, no consent screen is launched.
        if (projectionManager != null)
            activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initProjection(Context context) {
        if (initialized) return;
        statusBarHeight = ViewHelper.getStatusBarHeight(context);

        WindowManager wm = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;

        projectionManager = (MediaProjectionManager) context.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // RGBA_8888 gives four bytes per pixel in the order copyPixelsFromBuffer expects for an
        // ARGB_8888 bitmap; at most two frames are held at once.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        initialized = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startProjection(int requestCode, Intent intent) {
        if (projectionManager == null) return;
        // Releasing first ensures an earlier projection and display are stopped before new ones
        // replace the references.
        releaseProjection();
        mediaProjection = projectionManager.getMediaProjection(requestCode, intent);
        // The virtual display mirrors the screen into the reader's surface, which is where
        // captureBitmap reads frames.
        virtualDisplay = mediaProjection.createVirtualDisplay("capture_screen",
                screenWidth,
                screenHeight,
                screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(),
                null,
                null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Bitmap captureBitmap() {
        // Returns null when there is no reader, when no frame has arrived yet, or when any
        // exception or OutOfMemoryError occurs.
        Bitmap bitmap = null, bitmap1;
        Image image;
        try {
            if (imageReader != null) {
                image = imageReader.acquireLatestImage();
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be wider than the image. Example: width 1080, pixelStride 4,
                    // rowStride 4352 gives 32 bytes of padding, so the bitmap is made 1088 pixels
                    // wide to take the buffer as-is.
                    int rowPadding = rowStride - pixelStride * width;
                    bitmap1 = Bitmap.createBitmap((width + rowPadding / pixelStride), height, Bitmap.Config.ARGB_8888);
                    bitmap1.copyPixelsFromBuffer(buffer);
                    // Keeps the first width columns and drops the status bar rows. Example: height
                    // 2340 with an 80 px status bar leaves 2260 rows.
                    bitmap = Bitmap.createBitmap(bitmap1, 0, statusBarHeight,
                            width, height - statusBarHeight);
                    image.close();
                    releaseProjection();
                }
            }
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void releaseProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Holder class, so the instance is created on first getInstance; JVM class initialization
     * makes that creation happen once.
     */
    private static class InstanceHolder {
        private static ScreenCapturer INSTANCE = new ScreenCapturer();
    }
}
