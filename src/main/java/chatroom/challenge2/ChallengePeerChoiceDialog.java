/*
 * Shows a rock, scissors or paper choice with a five-second countdown and passes the player's pick
 * to ChallengeManager. onCreate inflates the layout, wires the three buttons and starts the timer.
 * A click passes a choice code (rock 1, scissors 2, paper 3) to ChallengeManager.cancelChallenge
 * and closes the dialog only when that returns true. When the timer ends it calls
 * ChallengeManager.timeoutChallenge and closes shortly after. While one button is held the other
 * two are disabled, and every close goes through dismiss, which closes only while
 * ChatRoomManager.isSingleMatchBlocked() is true.
 */
package chatroom.challenge2;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import chatroom.challenge.ChallengeManager;
import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.widget.YWBaseDialog;

/**
 * 挑战出拳选择弹窗
 */

public class ChallengePeerChoiceDialog extends YWBaseDialog implements View.OnClickListener, View.OnTouchListener {

    private TextView timeDownCounterView;
    private Button scissorsButton;
    private Button rockButton;
    private Button paperButton;

    private CountDownTimer countDownTimer;

    /**
     * Back presses and outside touches cannot close the dialog, so it leaves only through a
     * choice, the timeout, or a direct dismiss call.
     */
    public ChallengePeerChoiceDialog(Activity context) {
        super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_challenge_peer_choice);
        initViews();
        startCountDown();
    }

    private void initViews() {
        timeDownCounterView = (TextView) findViewById(R.id.time_down_counter);
        scissorsButton = (Button) findViewById(R.id.scissors);
        rockButton = (Button) findViewById(R.id.rock);
        paperButton = (Button) findViewById(R.id.paper);
        scissorsButton.setOnClickListener(this);
        rockButton.setOnClickListener(this);
        paperButton.setOnClickListener(this);
        scissorsButton.setOnTouchListener(this);
        rockButton.setOnTouchListener(this);
        paperButton.setOnTouchListener(this);

    }

    private void startCountDown() {
        // The timer runs 5150 ms with 1-second ticks. The extra 150 ms keeps the first tick's
        // integer division at 5 (5150 / 1000) instead of 4 if that tick arrives slightly late, and
        // 4, 3, 2, 1 follow.
        countDownTimer = new CountDownTimer(5 * 1000 + 150, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeDownCounterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timeDownCounterView.setText(String.valueOf(0));
                // The timeout is reported at once, but the close waits 100 ms so the final "0" can
                // be drawn first.
                ChallengeManager.timeoutChallenge();
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // These choice codes match the ones ChallengeResultDialog draws from getRounds: rock 1,
        // scissors 2, paper 3. If cancelChallenge returns false the dialog stays open, so the
        // player can try another button before the timer runs out.
        switch (v.getId()) {
            case R.id.scissors:
                if (!ChallengeManager.cancelChallenge(2)) {
                    return;
                }
                break;
            case R.id.rock:
                if (!ChallengeManager.cancelChallenge(1)) {
                    return;
                }
                break;
            case R.id.paper:
                if (!ChallengeManager.cancelChallenge(3)) {
                    return;
                }
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.scissors:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rockButton.setEnabled(false);
                    paperButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rockButton.setEnabled(true);
                    paperButton.setEnabled(true);
                }
                break;
            case R.id.rock:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scissorsButton.setEnabled(false);
                    paperButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scissorsButton.setEnabled(true);
                    paperButton.setEnabled(true);
                }
                break;
            case R.id.paper:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scissorsButton.setEnabled(false);
                    rockButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scissorsButton.setEnabled(true);
                    rockButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops a pending onFinish from calling timeoutChallenge after the dialog
        // has left the window.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void dismiss() {
        if (ChatRoomManager.isSingleMatchBlocked()) {
            super.dismiss();
        }
    }

}
