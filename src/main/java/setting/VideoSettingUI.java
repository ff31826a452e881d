/*
 * Lets the user pick a camera orientation mode while watching a live front-camera preview, and
 * stores the choice in AppSettings. onInitView binds the views and the renderer. onInitData then
 * starts an LMVideoMgr session, starts capture with the stored mode and builds the mode chooser,
 * so it depends on those views already being bound. Picking a row in the chooser stores the mode
 * at once, updates the label and restarts capture; the header save button writes the current mode
 * again and closes. Resume, pause and destroy are forwarded to the LMVideoMgr singleton.
 */
package setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.SimpleVideoListener;
import chatroom.video.manager.VideoConfigFactory;
import chatroom.video.manager.VideoManager;
import chatroom.video.widget.LMVGLSurfaceView2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.display.VideoRenderer;

import common.prefs.AppSettings;
import common.ui.BaseActivity;
import common.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import setting.widget.VideoChooseDialog;

public class VideoSettingUI extends BaseActivity {
    private RelativeLayout videoContainer;
    private RelativeLayout autoLayout;
    private LMVGLSurfaceView2 surfaceView;
    private VideoRenderer videoDisplay;
    /**
     * Current orientation: loaded from AppSettings in onInitData and replaced by each chooser
     * pick; startCapture passes it as the capture orientation.
     */
    private LMVideoMgr.UiOrientation videoMode;
    private Button headerRightButton;
    private ImageButton headerLeftButton;
    private TextView modeText;
    /**
     * Built in onInitData; onAutoClick reads its adapter, so the chooser can't be opened before
     * that runs.
     */
    private VideoChooseDialog.Builder chooseDialogBuilder;
    private Dialog chooseDialog;
    /**
     * Labels from R.array.video_modes; a stored mode number is used directly as an index into this
     * list, so the array order must match the mode numbers.
     */
    private List<String> modeNames;

    public static void start(Context context) {
        // While VideoManager reports an active video, only a toast is shown and the activity is
        // not started.
        if (VideoManager.hasActiveVideo()) {
            AppUtils.showToast("你当前正在使用实时背景，无法进行适配");
            return;
        }
        context.startActivity(new Intent(context, VideoSettingUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_video_setting);
    }

    @Override
    protected void onInitView() {
        videoContainer = (RelativeLayout) $(R.id.video_container);
        surfaceView = (LMVGLSurfaceView2) $(R.id.video_surfaceview);
        surfaceView.setMode(3);
        // The renderer draws onto the same surface view, and startCapture hands both of them to
        // the capture request.
        videoDisplay = new VideoRenderer(surfaceView, this);

        headerRightButton = (Button) $(R.id.common_header_right_text_btn);
        headerLeftButton = (ImageButton) $(R.id.common_header_left_icon_btn);
        modeText = (TextView) $(R.id.video_choose_modes);
        autoLayout = (RelativeLayout) $(R.id.video_auto_layout);

        autoLayout.setOnClickListener(this::onAutoClick);
        headerLeftButton.setOnClickListener(this::onBackClick);
        headerRightButton.setOnClickListener(this::onSaveClick);
    }

    private void onAutoClick(View view) {
        // The stored mode, read again from AppSettings, is marked as the selected row each time
        // before the chooser is shown.
        chooseDialogBuilder.getAdapter().setSelectedPosition(AppSettings.getVideoOrientationMode());
        chooseDialog.show();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        // The chooser has already stored the mode, so this writes the same value again; leaving
        // with back does not undo a pick, because it was stored when it was chosen.
        AppSettings.setVideoOrientationMode(LiveVideoHelper.fromOrientation(videoMode));
        finish();
    }

    @Override
    protected void onInitData() {
        // The manager, its crash-dump directory under the cache path and its logging are set up
        // before the session and capture below use it.
        LMVideoMgr.getInstance().init(this);
        LMVideoMgr.getInstance().initBreakpad(StoragePaths.getCacheSubPath("dump"));
        LMVideoMgr.getInstance().initLog(3, -1, "");

        // Turns the stored int into an orientation; fromOrientation is the reverse and is used
        // when saving and when indexing modeNames.
        videoMode = LiveVideoHelper.toOrientation(AppSettings.getVideoOrientationMode());

        LMVideoMgr.VideoSessionParams videoSessionParams = new LMVideoMgr.VideoSessionParams();
        videoSessionParams.serverAddress = "";
        videoSessionParams.port = 0;
        videoSessionParams.appId = 0;
        videoSessionParams.userId = 0;
        // The listener acts only on playback size changes; both lost-rate callbacks are left
        // empty.
        LMVideoMgr.getInstance().startVideoSession(videoSessionParams, new SimpleVideoListener() {

            private void resizeSurface(int width, int height) {
                surfaceView.setVideoSize(width, height);
            }

            @Override
            public void onPlaybackSizeReset(GLSurfaceView view, int width, int height) {
                // The resize is posted to the UI thread through Dispatcher instead of running on
                // the callback's own thread.
                Dispatcher.runOnUiThread(() -> resizeSurface(width, height));
            }

            @Override
            public void onCaptureLostRate(float value) {

            }

            @Override
            public void onPlayStreamLostRate(long taskId, float percent, float speed) {

            }
        });

        // Capture starts only after the session has been started above.
        startCapture();

        // The array is copied into a list for the chooser dialog and for label lookups by index.
        String[] modes = getResources().getStringArray(R.array.video_modes);
        modeNames = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            modeNames.add(modes[i]);
        }

        chooseDialogBuilder = new VideoChooseDialog.Builder(this);
        chooseDialogBuilder.setModes(modeNames);
        chooseDialogBuilder.setItemChooseListener(modeChooseListener);
        // create() is where the builder makes its adapter, so getAdapter() in onAutoClick returns
        // null until this line has run.
        chooseDialog = chooseDialogBuilder.create();

        // Shows the label at the index of the stored mode.
        modeText.setText(modeNames.get(LiveVideoHelper.fromOrientation(videoMode)));

    }

    // Restarts the camera preview with the currently selected orientation mode
    private void startCapture() {
        // Any running capture is stopped first, so the new request with the current videoMode
        // takes its place.
        LMVideoMgr.getInstance().stopVideoCapture(AppUtils.getContext());

        LMVideoMgr.CaptureRequest captureRequest = new LMVideoMgr.CaptureRequest();
        captureRequest.previewView = surfaceView;
        captureRequest.displayView = videoDisplay;
        captureRequest.container = videoContainer;
        captureRequest.resolutionType = 3;
        captureRequest.frameRate = 96;
        captureRequest.width = 800;
        captureRequest.height = 15;
        captureRequest.useFrontCamera = true;
        captureRequest.orientation = videoMode;
        LMVideoMgr.getInstance().startVideoCapture(captureRequest, VideoConfigFactory.createBeautifyConfig(),
                LMVideoMgr.PreviewSize.kVideoPreviewBig);

    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared LMVideoMgr instance is resumed and paused in step with the activity.
        LMVideoMgr.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LMVideoMgr.getInstance().pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the session started in onInitData, after super.onDestroy() has run.
        LMVideoMgr.getInstance().stopVideoSession();
    }

    /**
     * pos is the tapped row index. It matches the index in modeNames because the chooser was built
     * from that same list.
     */
    private VideoChooseDialog.Builder.OnItemChooseListener modeChooseListener = new VideoChooseDialog.Builder.OnItemChooseListener() {
        @Override
        public void onItemChoose(View view, int pos) {
            chooseDialog.dismiss();
            videoMode = LiveVideoHelper.toOrientation(pos);
            // The mode is stored right away, before the save button is pressed.
            AppSettings.setVideoOrientationMode(LiveVideoHelper.fromOrientation(videoMode));

            String modeName = modeNames.get(pos);
            modeText.setText(modeName);

            // Restarts capture so the preview switches to the new orientation.
            startCapture();
        }
    };
}
