/*
 * Shows the result of a guess carried by a VipGoldInfo. State 1 shows only the flag image, state 2
 * shows the error text with its icon, and state 3 shows a correct line with the points. Any other
 * value hides the view. Only the error state is temporary: a 5-second HandlerTimer hides it and
 * writes 0 back into the stored info. Each accepted setState cancels a pending hide first, so a
 * newer state is never hidden by an older timer.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.HandlerTimer;

import valbevo.model.VipGoldInfo;

public class AnswerStateView extends RelativeLayout {

    private ImageView flagImage;
    private TextView correctText;
    private TextView errorText;
    private TextView errorIcon;
    private HandlerTimer hideTimer;

    /**
     * The info last shown. The hide timer sets its state to 0 and then drops this reference.
     */
    private VipGoldInfo answerState;

    public AnswerStateView(Context context) {
        this(context, null);
    }

    public AnswerStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_guess_answer_state_view, this, true);

        flagImage = (ImageView) findViewById(R.id.draw_guess_flag_drawing);
        correctText = (TextView) findViewById(R.id.draw_guess_draw_state_correct);
        errorText = (TextView) findViewById(R.id.draw_guess_draw_state_error);
        errorIcon = (TextView) findViewById(R.id.draw_guess_error_icon);

        // Starts INVISIBLE, keeping its layout space, until a known state is set.
        setVisibility(INVISIBLE);
    }

    public void setState(VipGoldInfo answerState) {
        // A null argument is ignored and leaves the current display and any running hide timer
        // untouched.
        if (answerState == null) return;

        this.answerState = answerState;
        cancelTimer();
        switch (answerState.getAnswerState()) {
            case 1 -> {
                setVisibility(VISIBLE);
                flagImage.setVisibility(VISIBLE);
                correctText.setVisibility(GONE);
                errorText.setVisibility(GONE);
                errorIcon.setVisibility(GONE);
            }
            case 2 -> {
                setVisibility(VISIBLE);
                flagImage.setVisibility(GONE);
                correctText.setVisibility(GONE);
                errorText.setVisibility(VISIBLE);
                errorIcon.setVisibility(VISIBLE);
                errorText.setText(answerState.getAnswerContent());

                scheduleHide();
            }
            case 3 -> {
                setVisibility(VISIBLE);
                flagImage.setVisibility(GONE);
                correctText.setVisibility(VISIBLE);
                errorText.setVisibility(GONE);
                errorIcon.setVisibility(GONE);
                // The point value is formatted into the draw_guess_answer_correct string resource.
                correctText.setText(getResources().getString(R.string.draw_guess_answer_correct, answerState.getPoint()));
            }
            // Unknown states, including 0, hide the view but still keep the stored reference.
            default -> setVisibility(INVISIBLE);
        }
    }

    private void scheduleHide() {
        cancelTimer();
        hideTimer = new HandlerTimer();
        hideTimer.start(new HandlerTimer.TimeListener() {
            @Override
            public void onTime(long elapseTime) {
                errorText.setVisibility(GONE);
                errorIcon.setVisibility(GONE);
                errorText.setText("");

                setVisibility(INVISIBLE);

                if (answerState != null) {
                    // This changes the shared info object, so any other holder of it sees state 0
                    // once the error has been hidden.
                    answerState.setAnswerState(0);
                    answerState = null;
                }
            }
        }, 5000);
    }

    private void cancelTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending hide so the timer callback does not run after detach.
        cancelTimer();
    }
}
