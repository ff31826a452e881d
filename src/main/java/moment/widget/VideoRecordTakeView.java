/*
 * Record button that tells a tap from a press-and-hold by timing touch events, and reports them to
 * a VideoRecordButtonListener. It calls onShortPress for a quick release, onPressStart once a held
 * finger moves past the threshold, and onPressEnd after the finger is lifted. recordMode limits
 * which gestures are reported, and mode 1 also lowers the threshold to zero. showRecording,
 * showStopped and resetState only change the ring's selected state and expand or collapse the
 * outer circle.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 视频录制按钮
 */
public class VideoRecordTakeView extends FrameLayout implements View.OnTouchListener {
    private ImageView ring;
    private DrawImageView outsideCircle;
    private TextView btnText;
    private boolean btnTextVisible= true;
    private VideoRecordButtonListener buttonListener;
    /**
     * pressing stops onPressStart from repeating within one hold. longPressed stays true until the
     * delayed onPressEnd runs.
     */
    private boolean pressing = false;

    private long pressStartTime;
    private boolean longPressed = false;
    private long lastClickDuration;
    // 1：仅长按  2：仅点击  3：点击和长按均可
    private int recordMode = 3;

    public VideoRecordTakeView(Context context) {
        super(context);
        initView(context);
    }

    public VideoRecordTakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_moment_video_record_take, this);
        // The view is its own touch listener and consumes every event.
        setOnTouchListener(this);
        outsideCircle = (DrawImageView) findViewById(R.id.take_outside_circle);
        ring = (ImageView) findViewById(R.id.take_ring);
        btnText= (TextView) findViewById(R.id.btn_text);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Mode 1 treats any hold as a long press; the other modes need more than 500 ms.
        long pressThreshold = recordMode == 1 ? 0 : 500;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                AppLogger.i("rectag", "VideoRecordTakeView MotionEvent: btn down");
                // While a delayed onPressEnd is still pending, a new touch keeps the earlier start
                // time.
                if (!longPressed){
                    pressStartTime = System.currentTimeMillis();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // A value of 0 means no press is being tracked, so moves after a finished hold are
                // ignored.
                if (pressStartTime == 0){
                    break;
                }
                // The hold is noticed only on a move event, so a finger held perfectly still gets
                // no onPressStart until it moves.
                if (System.currentTimeMillis() - pressStartTime > pressThreshold && !pressing) {

                    longPressed = true;
                    pressing = true;

                    AppLogger.i("rectag", "VideoRecordTakeView MotionEvent: press start");

                    if (buttonListener != null) {
                        if (recordMode == 3 ||
                                recordMode == 1) {
                            buttonListener.onPressStart();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressStartTime == 0){
                    break;
                }

                long duration = System.currentTimeMillis() - pressStartTime;
                // A cancel is never counted as a tap.
                if (duration <= pressThreshold && event.getAction() == MotionEvent.ACTION_UP) {
                    AppLogger.i("rectag", "VideoRecordTakeView MotionEvent: click start");
                    if (buttonListener != null) {
                        if (recordMode == 3 ||
                                recordMode == 2) {
                            buttonListener.onShortPress();
                        }
                        lastClickDuration = duration;
                    }
                }
                // Example: a 700 ms hold posts onPressEnd with a delay of 300, so it fires 1000 ms
                // after the press began. Holds of 1000 ms or more get a delay of zero or less and
                // run as soon as possible.
                if (duration > pressThreshold) {
                    AppLogger.i("rectag", "VideoRecordTakeView MotionEvent: press over");

                    if (buttonListener != null) {
                        if (recordMode == 3 ||
                                recordMode == 1) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    longPressed = false;
                                    buttonListener.onPressEnd();
                                }
                            }, 1000 - duration);
                        }
                    }

                    // Tracking is reset only after a long hold. After a tap, pressStartTime keeps
                    // its value until the next down event replaces it.
                    pressStartTime = 0;
                    pressing = false;
                }
                break;
        }
        // Returning true keeps delivering the move and up events of the same gesture.
        return true;
    }

    public interface VideoRecordButtonListener{
        public void onShortPress();
        public void onPressStart();
        public void onPressEnd();
    }

    public void showRecording(){
        // A selected ring and an expanded circle make up the recording look; showStopped and
        // resetState undo both.
        ring.setSelected(true);
        outsideCircle.expand();
    }

    public void showStopped(){
        ring.setSelected(false);
        outsideCircle.collapse();
    }

    /**
     * 设置底部文字可见
     */
    public void setBtnTextVisible(boolean visible){
        btnTextVisible = visible;
        btnText.setVisibility(btnTextVisible? View.VISIBLE:View.GONE);
    }

    /**
     * 设置底部文字
     */
    public void setBtnText(String text){
        btnText.setText(text);
    }

    public void setVideoRecordButtonListener(VideoRecordButtonListener listener){
        this.buttonListener = listener;
    }

    public void resetState() {
        ring.setSelected(false);
        outsideCircle.collapse();
    }
}
