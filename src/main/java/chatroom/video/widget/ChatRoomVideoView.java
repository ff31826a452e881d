/*
 * Base room video tile pairing an avatar image with a GL surface drawn by a VideoRenderer.
 * Subclasses only supply the layout, which initViews inflates before looking up both views by id.
 * A tile holds one user id, with 0 meaning vacant, and release clears it, hides both views and
 * queues the renderer release on the GL thread.
 */
package chatroom.video.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.velmeria.video.display.VideoRenderer;

import common.image.AvatarOrnamentHelper;

/**
 * 房间视频view类
 */

public abstract class ChatRoomVideoView extends RelativeLayout {
    private int userId;
    private RecyclingImageView avatarView;
    private GLSurfaceView videoView;

    private VideoRenderer rendererGui;

    public ChatRoomVideoView(Context context) {
        this(context, null);
    }

    public ChatRoomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflateLayout();
        avatarView = (RecyclingImageView) findViewById(R.id.little_video_avatar);
        videoView = (GLSurfaceView) findViewById(R.id.little_video_view);
        rendererGui = new VideoRenderer(videoView, getContext());
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Mutes or unmutes by slot: tag 0, the full tile, mutes the user, and other tags unmute. A tag
     * must be set before the first bind, because an unset tag cannot be cast to int.
     */
    public void bindUser(int userId) {
        this.userId = userId;
        AvatarOrnamentHelper.loadAvatar(this.userId, avatarView, ChatRoomHelper.getAvatarOptions());
        if ((int) getTag() == 0) {
            ChatRoomManager.setMemberMute(userId, true);
        } else {
            ChatRoomManager.setMemberMute(userId, false);
        }
    }

    public void setVideoMode(boolean isFullView) {
    }

    public int getUserId() {
        return userId;
    }

    public GLSurfaceView getVideoView() {
        return videoView;
    }

    /**
     * A tile bound to user 0 counts as vacant, the same as a cleared one.
     */
    public boolean isVacant() {
        return userId == 0;
    }

    public void clearUserId() {
        this.userId = 0;
    }

    public abstract void inflateLayout();

    public void release() {
        userId = 0;
        avatarView.setVisibility(INVISIBLE);
        videoView.setZOrderMediaOverlay(false);
        if (rendererGui != null) {
            // The renderer is released through queueEvent so the release runs on the surface's GL
            // rendering thread.
            videoView.queueEvent(() -> releaseRenderer());
        }
        videoView.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
    }

    private void releaseRenderer() {
        rendererGui.release();
    }

    public void show() {
        videoView.setVisibility(VISIBLE);
        AppLogger.i("VideoViewLayoutParams:","width = " + videoView.getLayoutParams().width +
                "   height : " + videoView.getLayoutParams().height);
        setVisibility(VISIBLE);
    }

    public RecyclingImageView getAvatarView() {
        return avatarView;
    }

    public void setAvatarVisible(boolean visible) {
        avatarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public VideoRenderer getRendererGui() {
        return rendererGui;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
