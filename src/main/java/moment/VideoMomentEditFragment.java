/*
 * Previews a recorded or selected video in a muted player sized from its first frame, and then
 * publishes it as a moment or discards it. onCreateView extracts a thumbnail, sizes the player
 * from its aspect ratio and reserves a crop image path. onDataReady passes the thumbnail, crop
 * path and video path to MomentManager.sendVideoMoment. The discard and delete paths remove the
 * video and crop files only when the path does not contain "record_screen". Playback starts on
 * resume and stops on stop.
 */
package moment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import java.util.List;

import moment.data.MomentManager;
import moment.data.MomentMediaUtils;
import moment.model.UserBrief;
import moment.video.MomentListController;
import moment.video.YwVideoPlayer;

public class VideoMomentEditFragment extends BaseMomentEditFragment implements View.OnClickListener, MomentListController.OnDeleteClickListener {

    private YwVideoPlayer videoPlayer;

    private Bitmap thumbnail;
    private String videoPath;
    private String cropPath;

    /**
     * Read from the argument key extra_video_is_selelct and forwarded to sendVideoMoment.
     */
    private boolean fromSelect;

    private MomentListController listController;

    /**
     * Width over height of the first frame. It stays 9/16 when no thumbnail could be read, and is
     * passed to MomentVideoUI on tap.
     */
    private float ratio = 9f / 16f;

    /**
     * Four cut points for adjustPlayerSize. The box height comes from a threshold, not from the
     * exact ratio, so the player takes one of a few fixed shapes.
     */
    private float ratioThreshold1 = 2f / 3f;
    private float ratioThreshold2 = 3f / 4f;
    private float ratioThreshold3 = 4f / 3f;
    private float ratioThreshold4 = 3f / 2f;

    private int smallWidth;

    private int largeWidth;

    public static VideoMomentEditFragment newInstance(String path, boolean fromSelect) {
        VideoMomentEditFragment fragment = new VideoMomentEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_video_file_path", path);
        bundle.putBoolean("extra_video_is_selelct", fromSelect);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getArguments().getString("extra_video_file_path");
        fromSelect = getArguments().getBoolean("extra_video_is_selelct", false);

        // 165 dp and 240 dp converted to pixels. Tall and near-square videos get the small width;
        // wider ones get the large width.
        smallWidth = ViewHelper.dp2px(getContext(), 165);
        largeWidth = ViewHelper.dp2px(getContext(), 240);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_video_moment_edit, container, false);

        videoPlayer = (YwVideoPlayer) view.findViewById(R.id.moment_edit_video);
        thumbnail = MomentMediaUtils.extractVideoFrame(videoPath);

        listController = new MomentListController(getContext());
        videoPlayer.setController(listController);
        videoPlayer.setMute(true);
        // With no thumbnail, the player keeps its layout size and ratio keeps its default.
        if (thumbnail != null) {
            listController.getImageView().setImageBitmap(thumbnail);
            adjustPlayerSize(thumbnail.getWidth(), thumbnail.getHeight());
        }
        listController.setDeleteVisibility(View.VISIBLE);
        listController.setOnClickListener(this);
        listController.setOnDeleteClickListener(this);
        // A new image path for the crop. It is deleted with the video on discard and sent with it
        // on publish.
        cropPath = MomentMediaUtils.newImageFilePath();
        videoPlayer.play(videoPath, null, true);
        videoPlayer.setNeedCrop(true);
        return view;
    }

    private void adjustPlayerSize(int width, int height) {
        // For example, a 720x1280 frame gives 0.5625, which is at most 2/3, so the box is
        // smallWidth by smallWidth*1.5. A 1920x1080 frame gives 1.78, past 3/2, so the box is
        // largeWidth by largeWidth/1.5. A ratio of 1.2 gives a smallWidth square.
        ratio = width * 1.0f / height;

        ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();

        int viewWidth;
        int viewHeight;

        if (ratio == 1.0f) {
            viewWidth = smallWidth;
            viewHeight = smallWidth;
        } else if (ratio <= ratioThreshold1) {
            viewWidth = smallWidth;
            viewHeight = (int) (viewWidth / ratioThreshold1);
        } else if (ratio <= ratioThreshold2) {
            viewWidth = smallWidth;
            viewHeight = (int) (viewWidth / ratioThreshold2);
        } else if (ratio < ratioThreshold3) {
            viewWidth = smallWidth;
            viewHeight = smallWidth;
        } else if (ratio < ratioThreshold4) {
            viewWidth = largeWidth;
            viewHeight = (int) (viewWidth / ratioThreshold3);
        } else {
            viewWidth = largeWidth;
            viewHeight = (int) (viewWidth / ratioThreshold4);
        }
        params.width = viewWidth;
        params.height = viewHeight;

        videoPlayer.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSubmit() {
        // Paths containing "record_screen" close at once, with no prompt and no deletion. Any
        // other video needs confirmation first.
        if (videoPath != null && videoPath.contains("record_screen")) {
            getActivity().finish();
        } else {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.moment_cancel_video_tips);
            // Confirming deletes both the video and the crop file before the activity finishes.
            builder.setPositiveButton(R.string.common_ok, (dialog, which) ->{
                StorageUtil.deleteFile(videoPath);
                StorageUtil.deleteFile(cropPath);
                getActivity().finish();
            });
            builder.setNegativeButton(R.string.common_cancel, null);
            AlertDialog dialog = builder.create();
            // Neither the back key nor a tap outside can dismiss the dialog, so the user has to
            // choose a button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onDataReady(String content, int category, List<UserBrief> atUsers, int visibleType, List<Integer> visibleUsers) {
        // A waiting dialog is shown, then all the publish data is handed to MomentManager.
        showWaitingDialog(R.string.moment_in_publishing_video);
        MomentManager.sendVideoMoment(thumbnail, cropPath, videoPath, content, fromSelect, category, atUsers, visibleType, visibleUsers);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back is handled only on key down and only when canGoBack() allows it. It then follows
        // the same discard flow as submit.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (canGoBack()) {
                onSubmit();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, keyEvent);
    }

    @Override
    public void onClick(View view) {
        if (view == listController) {
            // Opens the full player with a file URI and the measured ratio.
            MomentVideoUI.launchFromPath(getActivity(), "file://" + videoPath, 1, ratio);
        }
    }

    @Override
    public void onDeleteClick() {
        // Uses the same record_screen rule as onSubmit. 40200035 is broadcast in both cases.
        if (videoPath != null && !videoPath.contains("record_screen")) {
            StorageUtil.deleteFile(videoPath);
            StorageUtil.deleteFile(cropPath);
        }
        MessageProxy.sendEmptyMessage(40200035);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
