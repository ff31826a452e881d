/*
 * Holds a left and a right VideoView, inflated from a layout, and exposes both so callers can
 * control them directly. On creation both views are tagged and put in state 0, and the left one
 * has its close, clarity and camera buttons hidden. Only the right view can be given a listener
 * for user events, through setRightVideoEventListener.
 */
package call.singlematch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

/**
 * 视频容器
 *
 */

public class SingleMatchVideoContainer extends RelativeLayout {
    private VideoView leftVideoView;
    private VideoView rightVideoView;

    /**
     * A plain flag kept for callers. Nothing in this class reads it or changes any visibility from
     * it.
     */
    private boolean show=false;


    public SingleMatchVideoContainer(Context context) {
        this(context, null);
    }

    public SingleMatchVideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleMatchVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_single_match_video_container, this);

        initViews();
    }

    private void initViews() {
        leftVideoView = (VideoView) findViewById(R.id.left_video_view);
        rightVideoView = (VideoView) findViewById(R.id.right_video_view);
        leftVideoView.setTag("mLeftVideoView");
        rightVideoView.setTag("mRightVideoView");
        setLeftVideoState(0);
        setRightVideoState(0);
        leftVideoView.hideControls();
    }


    /**
     * Only the right view receives a listener here; the left view's buttons were hidden in
     * initViews.
     */
    public void setRightVideoEventListener(VideoView.VideoListener videoListener) {
        if (rightVideoView != null) {
            rightVideoView.setListener(videoListener);
        }
    }

    public void setLeftVideoState(int state) {
        leftVideoView.setVideoState(state);
    }

    public void setRightVideoState(int state) {
        rightVideoView.setVideoState(state);
    }

    public VideoView getLeftVideoView(){
        return leftVideoView;
    }

    public VideoView getRightVideoView(){
        return rightVideoView;
    }

    /**
     * 双方视频状态都处于空闲吗?
     */
    public boolean isBothIdle(){
        // In VideoView, state 0 means the video is not opened. So this is true only when neither
        // side shows video, whether clear or blurred.
        return leftVideoView.getVideoState()==0&&rightVideoView.getVideoState()==0;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
