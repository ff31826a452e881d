/*
 * Full-screen photo capture screen. It asks for camera permission before setting its layout, then
 * wires the buttons and a tap-to-focus layer to a CameraSurfaceView, which reports capture and
 * focus events back through CameraStatusListener. An accelerometer listener keeps the device
 * orientation current so the saved JPEG can be turned upright. The picture is written on a worker
 * thread to the path passed in the intent, then shown in PictureConfirmUI. Its result decides
 * whether this screen returns RESULT_OK with the path. A delayed handler message keyed
 * Integer.MAX_VALUE hides the focus icon and ends the focusing state.
 */
package common.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.SensorHelper;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.permission.PermissionDialogUtil;
import common.permission.PermissionHelper;
import common.permission.PermissionResultListener;
import common.prefs.UserSettings;
import common.widget.CameraSurfaceView;

import java.io.Closeable;
import java.io.FileOutputStream;

import moment.PictureConfirmUI;

/**
 * 拍摄照片
 */

public class CameraUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CameraSurfaceView.CameraStatusListener {
    private CameraSurfaceView cameraSurfaceView;
    private ImageView backButton;
    private ImageView switchButton;
    private ImageView shutterButton;
    private ImageView flashButton;
    private ImageView focusImage;
    private ViewGroup focusLayout;

    /**
     * Destination file supplied by launch through the extra_output_path extra. The capture is
     * written here and the same path is returned to the caller on success.
     */
    private String outputPath;
    /**
     * True from the start of a back-camera autofocus until the delayed hide message runs, about
     * one second after the focus result. While it is set, taps do not start another focus.
     */
    private boolean focusing;

    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private SensorEventListener sensorListener;
    /**
     * Latest angle from SensorHelper, read by the worker thread that saves the picture. It starts
     * at 90 when an accelerometer exists and stays 0 otherwise.
     */
    private int orientation;

    private String[] permissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Guards against setting the layout a second time when the permission is requested again after
     * onRestart.
     */
    private Boolean permissionGranted = false;

    @Override
    protected boolean handleMessage(Message msg) {
        // Only the Integer.MAX_VALUE message is handled. It is posted one second after a focus
        // result and removed whenever a new focus starts or the camera switches, so the icon hides
        // only after the latest focus.
        switch (msg.what) {
            case Integer.MAX_VALUE:
                //对焦结束1s后隐藏聚焦图标
                focusImage.setVisibility(View.GONE);
                // Scrolling back to 0,0 undoes the offset applied in onTouch, returning the focus
                // layer's content to its unscrolled position.
                focusLayout.scrollTo(0, 0);
                focusing = false;
                break;
            default:break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is not set here but in the permission callback, so no view exists until the
        // camera permission is granted.
        requestCameraPermission();
    }

    /**
     * 动态获取相机权限
     */
    private void requestCameraPermission() {
        // Each requested permission reports to this listener. Granted sets the layout once. Denied
        // shows a rationale dialog whose button closes the screen. A needed rationale closes the
        // screen straight away.
        PermissionHelper.getInstance().requestEachPermissions(this, permissions,
                new PermissionResultListener() {
                    @Override
                    public void onGranted(String permission) {
                        if (!permissionGranted) {
                            setContentView(R.layout.ui_camera);
                        }
                        permissionGranted = true;
                    }

                    @Override
                    public void onDenied(String permission) {
                        PermissionDialogUtil.getInstance().showRationaleDialog(CameraUI.this, R.string.permission_denied_dialog_camera,
                                (view, isOk) -> exitOnClick(view, isOk));
                    }

                    @Override
                    public void onRationaleNeeded(String permission) {
                        finish();
                    }

                    private void exitOnClick(View view, boolean isOk) {
                        finish();
                    }
                });
    }

    @Override
    protected void onPreInitView() {
        outputPath = getIntent().getStringExtra("extra_output_path");
        // Without a target path nothing could be saved, so the screen closes before any window
        // setup.
        if (TextUtils.isEmpty(outputPath)) {
            finish();
            return;
        }
        // Keeps the display awake while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onInitView() {
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        backButton = (ImageView) findViewById(R.id.camera_back);
        switchButton = (ImageView) findViewById(R.id.camera_switch);
        shutterButton = (ImageView) findViewById(R.id.camera_shutter);
        flashButton = (ImageView) findViewById(R.id.camera_flash);
        focusImage = (ImageView) findViewById(R.id.camera_focus);
        focusLayout = (ViewGroup) findViewById(R.id.camera_focus_layout);

        updateFlashIcon();
        // The switch control appears only when the surface view reports more than one camera.
        switchButton.setVisibility(cameraSurfaceView.hasMultipleCameras() ? View.VISIBLE : View.GONE);
        focusImage.setVisibility(View.GONE);

        cameraSurfaceView.setOnCameraStatusListener(this);
        focusLayout.setOnTouchListener(this);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        // An accelerometer is used as the orientation source; its x and y values are turned into
        // an angle by SensorHelper.
        sensorManager = (SensorManager) AppUtils.getContext().getSystemService(SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (orientationSensor != null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    orientation = SensorHelper.getOrientation(x, y);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            orientation = 90;
        }
        // Registration here starts orientation updates. onPause unregisters and onResume registers
        // again, and all three are gated on the sensor existing.
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asking again on return re-runs the permission listener, which either closes the screen
        // or sets the layout if it is not set yet.
        requestCameraPermission();
    }

    @Override
    protected void onPause() {
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.camera_switch:
                // A pending hide message from the previous camera is dropped before switching. The
                // flash icon is refreshed because it is hidden for the front camera.
                if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                    getHandler().removeMessages(Integer.MAX_VALUE);
                }
                cameraSurfaceView.switchCamera();
                updateFlashIcon();
                break;
            case R.id.camera_shutter:
                // Capture progress is reported back through the listener callbacks below.
                cameraSurfaceView.takePicture();
                break;
            case R.id.camera_flash:
                cameraSurfaceView.switchFlashMode();
                updateFlashIcon();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTakingPicture() {
        // Switch and shutter stay disabled from capture start until onCaptureFinished, so a second
        // capture or a camera change cannot overlap the current one.
        switchButton.setEnabled(false);
        shutterButton.setEnabled(false);
    }

    @Override
    public void onCaptureFinished() {
        // Posting to the UI thread lets this callback arrive from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchButton.setEnabled(true);
                shutterButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onPictureTaken(final byte[] data) {
        // Writing, decoding and rotating the JPEG run on a new thread; only the hand-off to
        // PictureConfirmUI goes back to the UI thread.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                int degree = orientation;
                if (cameraSurfaceView.isFrontCamera()) {
                    //前置摄像头需额外旋转180度
                    degree = (orientation + 180) % 360;
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(outputPath);
                    out.write(data);
                    out.close();
                    // The final angle is the device angle plus the EXIF angle already in the file,
                    // minus 90. Example: back camera, orientation 90, EXIF 0 gives 0, so the file
                    // is kept as written. Front camera, orientation 90 gives 270, then 270 + 0 -
                    // 90 = 180, so the bitmap is rotated 180 and re-saved over the same path as a
                    // quality-100 JPEG.
                    degree = (degree + ImageUtil.readPictureDegree(outputPath) - 90) % 360;
                    if (degree != 0) {
                        Bitmap bitmap = BitmapGenerator.decodeFile(outputPath);
                        // If decoding fails, the written bytes stay on disk unrotated.
                        if (bitmap != null) {
                            bitmap = ImageUtil.rotate(bitmap, degree);
                            StorageUtil.saveImage(bitmap, outputPath, Bitmap.CompressFormat.JPEG, 100, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StorageUtil.close((Closeable) out);
                }
                // The EXIF angle is reset to 0 whether or not rotation happened, since any turn
                // has already been applied to the pixels.
                ImageUtil.setPictureDegree(outputPath, 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PictureConfirmUI.start(CameraUI.this, outputPath);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 126, a result code of 126 keeps this screen open. RESULT_OK returns the
        // output path to whoever called launch. Any other result closes the screen without setting
        // a result here.
        if (requestCode == 126) {
            if (resultCode == 126) {
                return;
            }
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra("extra_output_path", outputPath));
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAutoFocusStart() {
        if (cameraSurfaceView.isFrontCamera()) {
            //前置摄像头将自动对焦禁用
            return;
        }
        // Marks focusing and cancels any pending hide, so the icon from an earlier focus is not
        // hidden mid-focus. Unselected shows the in-progress state until the result arrives.
        focusing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                    getHandler().removeMessages(Integer.MAX_VALUE);
                }
                focusImage.setVisibility(View.VISIBLE);
                focusImage.setSelected(false);
            }
        });
    }

    @Override
    public void onAutoFocusResult(final boolean success) {
        if (cameraSurfaceView.isFrontCamera()) {
            //前置摄像头将自动对焦禁用
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selected state lets the icon drawable show whether focus succeeded.
                focusImage.setVisibility(View.VISIBLE);
                focusImage.setSelected(success);
                //对焦结束一秒后聚焦图标消失
                getHandler().sendEmptyMessageDelayed(Integer.MAX_VALUE, 1000);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a fresh press starts a focus, and only when no focus is running and the back camera
        // is active. False is returned so the touch is not consumed here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing && !cameraSurfaceView.isFrontCamera()) {
            //手动聚焦时取消隐藏聚焦图标的消息
            if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                getHandler().removeMessages(Integer.MAX_VALUE);
            }

            // The icon moves by scrolling the layer's content: scrollTo(dx, dy) shifts content by
            // -dx, -dy, so dx = centre - touch puts the content centre under the finger. Example:
            // rect 0..1080 wide and icon 100 wide give bounds 50..1030 and centre 540. A touch at
            // x 300 gives dx 240, landing at 300. Code 1 gives dx 490, landing at 50, the left
            // bound. Code 3 gives -490, landing at 1030. Codes 2 and 4 treat y the same way.
            Rect rect = getFocusBounds();
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            int dx = rect.centerX();
            int dy = rect.centerY();
            int xCheck = ViewHelper.checkOutOfBoundsX(rect, touchX);
            int yCheck = ViewHelper.checkOutOfBoundsY(rect, touchY);
            if (xCheck == 1) {
                dx -= focusImage.getWidth() / 2;
            } else if (xCheck == 3) {
                dx = -(dx - focusImage.getWidth() / 2);
            } else {
                dx -= touchX;
            }
            if (yCheck == 2) {
                dy -= focusImage.getHeight() / 2;
            } else if (yCheck == 4) {
                dy = -(dy - focusImage.getHeight() / 2);
            } else {
                dy -= touchY;
            }
            v.scrollTo(dx, dy);
            cameraSurfaceView.autoFocus();
        }
        return false;
    }

    /**
     * Returns the layer's visible rectangle shrunk by half the icon size on every side, so an icon
     * centred inside it stays fully visible. A 1080 by 1920 rect with a 100 by 100 icon gives 50,
     * 50, 1030, 1870.
     */
    private Rect getFocusBounds() {
        Rect rect = new Rect();
        focusLayout.getLocalVisibleRect(rect);
        int width = focusImage.getWidth() / 2;
        int height = focusImage.getHeight() / 2;
        rect.left += width;
        rect.top += height;
        rect.right -= width;
        rect.bottom -= height;
        return rect;
    }

    private void updateFlashIcon() {
        // The icon follows the stored flash preference, not the camera's state. A missing or
        // unknown value shows the auto icon, and the control is hidden for the front camera.
        String flashMode = UserSettings.getCameraFlashMode();
        if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_on);
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_off);
        } else {
            flashButton.setImageResource(R.drawable.icon_camera_flash_auto);
        }
        flashButton.setVisibility(cameraSurfaceView.isFrontCamera() ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the screen for a result. On success the caller gets RESULT_OK with the same path
     * under extra_output_path; an empty path makes the screen close at once.
     */
    public static void launch(Activity activity, String outputPath, int requestCode) {
        Intent intent = new Intent(activity, CameraUI.class);
        intent.putExtra("extra_output_path", outputPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCameraError() {
        // Any camera failure reported by the surface view shows a toast and closes the screen.
        showToast(R.string.common_camera_error);
        finish();
    }
}
