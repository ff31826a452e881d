/*
 * Each launcher resolves a playable location first and passes it to the private launch, which
 * drops empty ones. The activity then hands that location to a YwVideoPlayer with a
 * MomentListController. Every launcher prefers a local file when one exists and falls back to a
 * remote or cache-proxied URL. The player follows the activity lifecycle: it stops with the page,
 * resumes with it, and is released on destroy.
 */
package moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.StorageUtil;
import common.ui.BaseActivity;
import message.data.Message2;
import message.data.VideoAttachmentData;
import moment.data.MomentMediaUtils;
import moment.manager.VideoCacheProxy;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.video.MomentListController;
import moment.video.YwVideoPlayer;

/**
 * Plays one video full screen: from a chat message, a moment, or a local file being edited. A tap
 * pauses or goes on; the close button leaves.
 */
public class MomentVideoUI extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by launch.
     */
    private static final String EXTRA_URL = "extra_video_url";
    private static final String EXTRA_FROM = "extra_video_from";
    private static final String EXTRA_RATIO = "extra_video_ratio";

    private YwVideoPlayer videoPlayer;

    /**
     * Passes the path or URL through unchanged.
     */
    public static void launchFromPath(Activity activity, String url, int from, float ratio) {
        launch(activity, url, from, ratio);
    }

    /**
     * The message's video: the local copy when it is still there, else the uploaded one.
     */
    public static void launchFromMessage(Context context, Message2 message, int from, View view, float ratio) {
        VideoAttachmentData video = message.getDataOf(VideoAttachmentData.class);
        // A message without video data opens nothing.
        if (video == null) {
            return;
        }
        // The local file wins when it exists on disk. Otherwise the web path is used, and if that
        // is empty it stops in launch.
        String url = StorageUtil.isExists(video.getVideoLocalPath()) ? video.getVideoLocalPath() : video.getVideoWebPath();
        launch(context, url, from, ratio);
    }

    /**
     * The moment's video (its second attachment): the downloaded file if there is one, else the
     * stream through the video cache.
     */
    public static void launchFromMoment(Context context, MomentInfo moment, View view, float ratio) {
        // Needs at least two attachments because the video is read at index 1.
        if (moment == null || moment.getAttachList().getAttachments().size() < 2) {
            return;
        }
        AttachInfo videoAttach = moment.getAttachList().getAttachments().get(1);
        String path = MomentMediaUtils.getVideoPath(videoAttach);
        // With no downloaded file, the remote URL is wrapped by VideoCacheProxy's proxy.
        String url = StorageUtil.isExists(path) ? path
                : VideoCacheProxy.getInstance().getProxy().getProxyUrl(MomentMediaUtils.getVideoUrl(videoAttach), true);
        launch(context, url, 3, ratio);
    }

    private static void launch(Context context, String url, int from, float ratio) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, MomentVideoUI.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_RATIO, ratio);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_video);
    }

    @Override
    protected void onInitView() {
        videoPlayer = (YwVideoPlayer) findViewById(R.id.moment_video_player);
        MomentListController controller = new MomentListController(this);
        controller.setFilletBgVisibility(View.GONE);
        videoPlayer.setController(controller);
        videoPlayer.setOnClickListener(this);
        findViewById(R.id.moment_video_close).setOnClickListener(v -> finish());
        // Playback starts as soon as the views are set up, using the URL from the intent.
        videoPlayer.play(getIntent().getStringExtra(EXTRA_URL), null, true);
    }

    @Override
    public void onClick(View v) {
        // Each tap toggles by checking the player's current state: pause if it is playing, start
        // otherwise.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onPageStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onPageResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            // Releases the player when the activity is destroyed.
            videoPlayer.release();
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
