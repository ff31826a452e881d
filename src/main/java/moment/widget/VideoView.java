/*
 * Wraps a VideoTextureView with a cover image, a play button, a loading bar and a delete button
 * for a single moment. setData loads the first attachment as the cover. If auto-play is enabled
 * and a second attachment exists, it opens that video muted and looping, from a local file if one
 * exists or otherwise through the cache proxy URL. The state adapter toggles the overlays:
 * preparing shows the loading bar, the first rendered frame hides the cover, and stop, completion
 * or error restore the cover and the play button. A handler registered with MessageProxy for two
 * message ids can reopen the video from a downloaded file or stop playback; it is unregistered on
 * detach.
 */
package moment.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.lang.ref.WeakReference;

import moment.data.MomentMediaUtils;
import moment.manager.MomentImageLoader;
import moment.manager.VideoCacheProxy;
import moment.model.AttachInfo;
import moment.model.MomentInfo;

/**
 * 视频View，配合{@link VideoTextureView}类使用，增加封面图判断等操作
 *
 */

public class VideoView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "VideoView";

    private VideoTextureView textureView;

    private RecyclingImageView thumbnailView;
    private ImageView playButton;
    private ImageView deleteButton;
    private ProgressBar loadingBar;

    /**
     * Current moment; VideoMessageHandler reads it to match incoming attachments.
     */
    private MomentInfo data;

    private VideoClickListener videoClickListener;

    private Handler messageHandler;

    /**
     * Registered in initView and unregistered in onDetachedFromWindow; these must match the cases
     * in VideoMessageHandler.
     */
    private int[] messageIds = {
            40200036,
            40200037
    };


    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);

    }

    public void setOnVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }


    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring follows RelativeLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initView(Context context) {

        // Inflates with this view as the root, so the children found below belong directly to it.
        LayoutInflater.from(context).inflate(R.layout.custom_moment_video_view, this);
        textureView = (VideoTextureView) findViewById(R.id.video_play);
        thumbnailView = (RecyclingImageView) findViewById(R.id.video_image);
        playButton = (ImageView) findViewById(R.id.play);
        deleteButton = (ImageView) findViewById(R.id.video_delete);

        loadingBar = (ProgressBar) findViewById(R.id.loading);

        deleteButton.setOnClickListener(this);
        // A tap on the video, the cover or the play button each goes through stopPlayback, which
        // stops the player and then reports onVideoClick.
        textureView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View view) {
                stopPlayback();
            }
        });
        thumbnailView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                stopPlayback();
            }
        });
        playButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View view) {
                stopPlayback();
            }
        });

        // Set before any openVideo, so every player this view creates starts with volume zero.
        textureView.setMutePlay(true);
        textureView.setVideoStateListener(new VideoTextureView.VideoStateAdapter() {
            @Override
            public void onPreparing() {
                playButton.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
            }

            @Override
            public void onPlaybackPrepared(MediaPlayer mp) {
                loadingBar.setVisibility(GONE);
                playButton.setVisibility(GONE);
            }

            @Override
            public boolean onPlaybackInfo(MediaPlayer mp, int what, int extra) {
                // The cover stays visible through preparation and is hidden only when the first
                // frame actually renders, which avoids a blank flash.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    thumbnailView.setVisibility(GONE);
                }
                return super.onPlaybackInfo(mp, what, extra);
            }

            @Override
            public void onPlaybackCompleted(MediaPlayer mp) {
                loadingBar.setVisibility(GONE);
                thumbnailView.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
            }

            @Override
            public void onStopped() {
                // The same restore as completion and error: hide the loading bar and show the
                // cover and the play button again.
                loadingBar.setVisibility(GONE);
                thumbnailView.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
            }

            @Override
            public void onPlaybackError(MediaPlayer mp, int what, int extra) {
                loadingBar.setVisibility(GONE);
                thumbnailView.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
            }
        });

        // The handler holds only a weak reference, so its MessageProxy registration does not by
        // itself keep this view alive.
        messageHandler = new VideoMessageHandler(this);
        MessageProxy.register(messageIds, messageHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
            case R.id.video_image:
            case R.id.video_play:
                stopPlayback();
                break;
            // Delete is the only case here that is wired to this listener in initView.
            case R.id.video_delete:
                if (videoClickListener != null) {
                    videoClickListener.onDeleteClick(v);
                }
                break;
        }
    }

    private void stopPlayback() {
        textureView.stopPlayback();
        if (videoClickListener != null) {
            videoClickListener.onVideoClick(VideoView.this);
        }
    }

    public RecyclingImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setDeleteVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    /**
     * Clears the remembered URL, the cover and the data source but does not stop the player;
     * setData stops it first.
     */
    public void reset() {
        videoUrl = null;
        thumbnailView.setImageDrawable(null);
        textureView.setDataSource(null);
    }


    public void setData(MomentInfo data) {
        this.data = data;
        // Stopping first fires onStopped, so the overlays return to their cover state before the
        // new data loads.
        textureView.stopPlayback();
        reset();
        if (this.data == null) {
            return;
        }
        //若是视频则第二个附件为实际视频路径
        if (this.data.getAttachList().getAttachments().size() > 1) {
            AttachInfo thumbAttachInfo = this.data.getAttachList().getAttachments().get(0);
            MomentImageLoader.loadLarge(thumbAttachInfo, thumbnailView, MomentImageLoader.getDefaultOptions());


            if (MomentMediaUtils.isVideoAutoPlayEnabled()) {
                AttachInfo attachInfo = this.data.getAttachList().getAttachments().get(1);
                String path = MomentMediaUtils.getVideoPath(attachInfo);

                // A local file at the video path is preferred; otherwise the remote URL is
                // rewritten through the proxy held by VideoCacheProxy.
                if (StorageUtil.isExists(path)) {
                    openVideoUrl(path, true);
                } else {
                    String url = MomentMediaUtils.getVideoUrl(attachInfo);
                    url = VideoCacheProxy.getInstance().getProxy().a(url, true);
                    AppLogger.i(TAG, "set data video url");
                    openVideoUrl(url, true);
                }
            }
        }
    }

    /**
     * The last URL opened; openVideo(boolean) replays it without needing a new URL.
     */
    private String videoUrl;

    public void openVideoUrl(String url, boolean loopPlay) {
        AppLogger.i(TAG, "openVideo video new url: " + url);
        videoUrl = url;
        openVideo(loopPlay);
    }

    public void openVideo(boolean loopPlay) {
        AppLogger.i(TAG, "openVideo video url: " + videoUrl);
        textureView.setLoopPlay(loopPlay);
        textureView.setDataSource(videoUrl);
        // The texture view may still refuse, for example when it has no surface yet or has already
        // completed once.
        textureView.openVideo();
    }


    private static class VideoMessageHandler extends Handler {

        private WeakReference<VideoView> viewRef;

        public VideoMessageHandler(VideoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Carries an AttachInfo; the video is reopened from its local path only when it
                // equals the current moment's second attachment, so messages about other moments
                // are ignored.
                case 40200036: {
                    VideoView view = viewRef.get();
                    if (view == null) {
                        return;
                    }
                    AttachInfo arg = (AttachInfo) msg.obj;
                    MomentInfo data = view.data;
                    if (data == null || data.getAttachList().getAttachments().size() <= 1) {
                        return;
                    }
                    AttachInfo attachInfo = data.getAttachList().getAttachments().get(1);
                    if (attachInfo != null && attachInfo.equals(arg)) {
                        String path = MomentMediaUtils.getVideoPath(arg);
                        view.openVideoUrl(path, true);
                    }
                    break;

                }
                // Stops only a playing video and calls the texture view directly, so onStopped
                // restores the overlays but no onVideoClick is sent.
                case 40200037: {
                    VideoView view = viewRef.get();
                    if (view != null && view.textureView != null && view.textureView.isPlaying()) {
                        view.textureView.stopPlayback();
                    }
                    break;
                }
            }

        }
    }

    public interface VideoClickListener {

        void onDeleteClick(View v);

        void onVideoClick(View v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in initView so that MessageProxy stops delivering to this
        // instance.
        MessageProxy.unregister(messageIds, messageHandler);
    }
}
