/*
 * Title bar for the drawing game, with exit and help buttons, main and sub titles and a countdown
 * timer. showGameMode and showWaitingMode switch which views show: game mode shows the right help
 * button and waiting mode the left one, and both hide the timer until startCountdown shows it.
 * Exit and both help buttons forward to the single OnToolClickListener set through
 * setOnToolClickListener.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import valbevo.controller.ValbeVoManager;

public class ValbeVoTitleBar extends RelativeLayout implements View.OnClickListener{
    /**
     * Nothing here sets it to false, so both modes write the sub title.
     */
    private boolean showRoomId = true;
    private ImageView exitButton;
    private ImageView leftHelpButton;
    private TextView mainTitle;
    private TextView subTitle;
    private ImageView rightHelpButton;
    private CountDownView timer;

    public ValbeVoTitleBar(Context context) {
        super(context);
        initViews();
    }

    public ValbeVoTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_draw_guess_title_bar, this, true);

        exitButton = (ImageView) findViewById(R.id.draw_guess_title_exit);
        leftHelpButton = (ImageView) findViewById(R.id.draw_guess_title_left_help);
        mainTitle = (TextView) findViewById(R.id.draw_guess_title_main);
        subTitle = (TextView) findViewById(R.id.draw_guess_title_sub);
        rightHelpButton = (ImageView) findViewById(R.id.draw_guess_title_rigth_help);
        timer = (CountDownView) findViewById(R.id.draw_guess_title_timer);

        exitButton.setOnClickListener(this);
        leftHelpButton.setOnClickListener(this);
        rightHelpButton.setOnClickListener(this);
    }

    // 游戏模式
    public void showGameMode() {
        exitButton.setVisibility(View.VISIBLE);
        leftHelpButton.setVisibility(View.GONE);
        mainTitle.setVisibility(View.VISIBLE);
        subTitle.setVisibility(View.VISIBLE);
        rightHelpButton.setVisibility(View.VISIBLE);
        timer.setVisibility(View.GONE);
        if (showRoomId) {
            // The sub title is formatted with ValbeVoManager.getMaxRound(), so each mode switch
            // refreshes it from the manager.
            subTitle.setText(getResources().getString(R.string.draw_guess_room_id, ValbeVoManager.getMaxRound()));
        }
    }

    // 候场模式
    public void showWaitingMode() {
        exitButton.setVisibility(View.VISIBLE);
        leftHelpButton.setVisibility(View.VISIBLE);
        mainTitle.setVisibility(View.VISIBLE);
        subTitle.setVisibility(View.VISIBLE);
        rightHelpButton.setVisibility(View.GONE);
        // Hidden on every mode switch; only startCountdown makes the timer visible again.
        timer.setVisibility(View.GONE);
        if (showRoomId) {
            subTitle.setText(getResources().getString(R.string.draw_guess_room_id, ValbeVoManager.getMaxRound()));
        }
    }

    /**
     * 设置主标题
     */
    public void setMainTitle(String title) {
        mainTitle.setText(title);
    }

    /**
     * 计时器
     */
    public CountDownView getTimer() {
        return timer;
    }

    /**
     * 显示计数器
     */
    public void startCountdown(int seconds) {
        // Zero or negative seconds leave the timer as it is; otherwise it is shown, set and
        // started in that order.
        if (seconds <= 0) {
            return;
        }
        timer.setVisibility(View.VISIBLE);
        timer.setCountdown(seconds);
        timer.start();
    }


    @Override
    public void onClick(View v) {
        // Both help buttons reach the same callback; with no listener set, taps do nothing.
        switch (v.getId()) {
            case R.id.draw_guess_title_exit:
                if (toolClickListener != null) {
                    toolClickListener.onExitClick();
                }
                break;
            case R.id.draw_guess_title_left_help:
            case R.id.draw_guess_title_rigth_help:
                if (toolClickListener != null) {
                    toolClickListener.onHelpClick();
                }
                break;
        }
    }

    public interface OnToolClickListener {

        void onHelpClick();

        void onExitClick();

    }

    /**
     * Null until setOnToolClickListener is called; passing null turns the callbacks off again.
     */
    private OnToolClickListener toolClickListener;

    public void setOnToolClickListener(OnToolClickListener toolClickListener) {
        this.toolClickListener = toolClickListener;
    }
}
