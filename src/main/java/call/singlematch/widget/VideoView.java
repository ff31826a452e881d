/*
 * Shows one side of a video call in one of three states. State 0 hides the video area and shows a
 * not-open tip, state 1 shows the video clear, and state 2 shows it under a blur mask. Entering
 * state 1 or 2 lazily adds a GLSurfaceView with a VideoRenderer, and state 0 hides that surface
 * and releases the renderer on the GL thread. The close, clarity and camera buttons change local
 * state and report it through VideoListener; the view does not switch cameras itself.
 */
package call.singlematch.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

import com.velmeria.video.display.VideoRenderer;

import common.util.LogTraceHelper;

/**
 * 视频
 *
 */
public class VideoView extends RelativeLayout implements View.OnClickListener {
    RelativeLayout videoLayout;
    /**
     * Created the first time the view enters state 1 or 2, and then kept. Hiding only makes it
     * invisible and releases the renderer, so later shows reuse this same view.
     */
    private GLSurfaceView glSurfaceView;
    // video surface view renderer
    private VideoRenderer renderer;
    //是否使用前置摄像头
    private boolean frontCamera = true;

    private VideoListener listener;

    //视频状态
    private int videoState;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initViews, which looks up its children. initViews ends
     * with setVideoState(0), where hideSurface returns early because no surface exists yet.
     */
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout();
        initViews();
    }

    public void initViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        findViewById(R.id.video_close).setOnClickListener(this);
        findViewById(R.id.video_clarity_switch).setOnClickListener(this);
        findViewById(R.id.video_camera_switch).setOnClickListener(this);
        setClipChildren(false);
        setClipToPadding(false);
        setVideoState(0);
        findViewById(R.id.video_blur_mask).setAlpha(0.99f);
    }

    /**
     * Protected so a subclass can inflate a different layout. That layout must still provide every
     * id that initViews and setVideoState look up.
     */
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_single_match_video_view, this);
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void hideSurface() {
        if (glSurfaceView == null) {
            return;
        }
        glSurfaceView.setVisibility(View.INVISIBLE);
        if (renderer != null) {
            // release goes through queueEvent so it runs on the GLSurfaceView's render thread,
            // which owns the GL context, rather than on the UI thread.
            glSurfaceView.queueEvent(() -> pauseRenderer());
        }
    }

    private void pauseRenderer() {
        renderer.release();
    }

    public void showSurface() {
        if (glSurfaceView == null) {
            glSurfaceView = new GLSurfaceView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Index 0 places the surface first among the layout's children, so the views declared
            // in the layout draw after it.
            videoLayout.addView(glSurfaceView, 0, lp);
            renderer = new VideoRenderer(glSurfaceView, getContext());
        }
        glSurfaceView.setVisibility(View.VISIBLE);
    }

    public VideoRenderer getRendererGui() {
        return renderer;
    }

    public GLSurfaceView getVideoView() {
        return glSurfaceView;
    }

    //视频状态：0 未开启，1 清晰，2 屏蔽
    public void setVideoState(int state) {
        videoState = state;
        switch (state) {
            case 1:
            // Any state other than 0 and 2 is shown as clear, but videoState keeps the raw value.
            // For example, setVideoState(5) shows clear video, getVideoState then returns 5, and
            // the clarity button leaves it unchanged.
            default:
                findViewById(R.id.video_layout).setVisibility(VISIBLE);
                findViewById(R.id.video_blur_mask).setVisibility(GONE);
                findViewById(R.id.video_bg).setVisibility(INVISIBLE);
                findViewById(R.id.video_not_open_tips).setVisibility(INVISIBLE);
                ((ImageView) findViewById(R.id.video_clarity_switch)).setImageResource(R.drawable.single_match_video_blur);
                showSurface();
                break;
            case 0:
                findViewById(R.id.video_layout).setVisibility(GONE);
                findViewById(R.id.video_bg).setVisibility(VISIBLE);
                findViewById(R.id.video_not_open_tips).setVisibility(VISIBLE);
                hideSurface();
                break;
            case 2:
                findViewById(R.id.video_layout).setVisibility(VISIBLE);
                findViewById(R.id.video_blur_mask).setVisibility(VISIBLE);
                findViewById(R.id.video_bg).setVisibility(INVISIBLE);
                findViewById(R.id.video_not_open_tips).setVisibility(INVISIBLE);
                ((ImageView) findViewById(R.id.video_clarity_switch)).setImageResource(R.drawable.single_match_video_clear);
                showSurface();
                break;
        }
    }

    public int getVideoState() {
        return videoState;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                setVideoState(0);
                if (listener != null) {
                    listener.onStateChanged(videoState);
                }
                break;
            case R.id.video_clarity_switch:
                LogTraceHelper.logTraceTemp(48);
                // Toggles only between 1 and 2. In state 0 nothing changes, yet the listener is
                // still told the current state.
                if(videoState == 2){
                    setVideoState(1);
                }else if(videoState==1){
                    setVideoState(2);
                }
                if (listener != null) {
                    listener.onStateChanged(videoState);
                }
                break;
            case R.id.video_camera_switch:
                // Only the flag flips here; the listener has to do the actual camera switch.
                frontCamera = !frontCamera;
                if (listener != null) {
                    listener.onCameraToggled(frontCamera);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the three buttons, and nothing in this class shows them again.
     */
    public void hideControls() {
        findViewById(R.id.video_close).setVisibility(GONE);
        findViewById(R.id.video_clarity_switch).setVisibility(GONE);
        findViewById(R.id.video_camera_switch).setVisibility(GONE);
    }

    public void setUseFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public interface VideoListener {
        void onStateChanged(int state);

        void onCameraToggled(boolean isFrontCamera);
    }
}
