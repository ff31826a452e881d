/*
 * Ties the camera's life to the surface: surfaceCreated opens the camera at cameraId and starts
 * the preview, surfaceDestroyed stops and releases it, and switchCamera does both in turn. The
 * taking flag is shared by capture and focus. It blocks both while a capture runs and is cleared
 * by the capture callback, by a failed capture or by closing the camera. Results and failures
 * reach the page only through CameraStatusListener, and every call to it allows for an unset
 * listener.
 */
package common.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.prefs.UserSettings;

import java.util.List;

/**
 * The camera preview of the camera page: opens the back camera while the surface exists, takes
 * pictures, focuses, switches camera and flash mode (kept in the user settings).
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraStatusListener {
        void onTakingPicture();

        void onCaptureFinished();

        void onPictureTaken(byte[] data);

        void onAutoFocusStart();

        void onAutoFocusResult(boolean success);

        void onCameraError();
    }

    /**
     * Null whenever the camera is closed or failed to open; autoFocus, takePicture and
     * applyFlashMode check for this and then do nothing.
     */
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraStatusListener listener;
    private boolean taking;

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraStatusListener(CameraStatusListener listener) {
        this.listener = listener;
    }

    public boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean isFrontCamera() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        if (!hasMultipleCameras()) {
            return;
        }
        // Toggles between the two facing constants. The current camera is released before the
        // other is opened, so only one Camera object is held at a time.
        cameraId = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera(getHolder());
    }

    /**
     * Cycles the flash: auto, on, off, auto.
     */
    public void switchFlashMode() {
        String mode = UserSettings.getCameraFlashMode();
        if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode)) {
            mode = Camera.Parameters.FLASH_MODE_ON;
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            // Any other stored value, including none or an unknown one, falls back to auto, so the
            // cycle recovers from unexpected settings.
            mode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        // Saved before it is applied, so the choice persists even when the open camera does not
        // support it and applyFlashMode skips it.
        UserSettings.setCameraFlashMode(mode);
        applyFlashMode();
    }

    public void autoFocus() {
        if (camera == null || taking) {
            return;
        }
        if (listener != null) {
            listener.onAutoFocusStart();
        }
        try {
            // The result arrives later through the camera callback. If starting the focus throws,
            // a failed result is reported instead, so a start is still answered.
            camera.autoFocus((success, c) -> {
                if (listener != null) {
                    listener.onAutoFocusResult(success);
                }
            });
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onAutoFocusResult(false);
            }
        }
    }

    public void takePicture() {
        if (camera == null || taking) {
            return;
        }
        // Set before the call, so a second tap during the capture is ignored.
        taking = true;
        if (listener != null) {
            listener.onTakingPicture();
        }
        try {
            camera.takePicture(null, null, (data, c) -> {
                taking = false;
                try {
                    // The camera stops its preview after taking a picture, so the preview is
                    // restarted here before the page is told.
                    c.startPreview();
                } catch (RuntimeException e) {
                    // The picture is already taken; a camera that cannot preview fails at the next
                    // capture or focus.
                }
                if (listener != null) {
                    // The page sees onTakingPicture, then onPictureTaken with the image data, then
                    // onCaptureFinished. When the call fails it sees onCaptureFinished, then
                    // onCameraError, and no picture.
                    listener.onPictureTaken(data);
                    listener.onCaptureFinished();
                }
            });
        } catch (RuntimeException e) {
            taking = false;
            if (listener != null) {
                listener.onCaptureFinished();
                listener.onCameraError();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            applyFlashMode();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Releases whatever camera the field holds and clears it, so later calls see no
            // camera.
            closeCamera();
            if (listener != null) {
                listener.onCameraError();
            }
        }
    }

    private void applyFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = UserSettings.getCameraFlashMode();
        // A mode the camera does not list leaves its current flash untouched.
        // getSupportedFlashModes returns null on cameras without flash support, hence the null
        // check.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even when there is no camera, so a capture cut short by closing cannot leave new
        // captures blocked.
        taking = false;
    }
}
