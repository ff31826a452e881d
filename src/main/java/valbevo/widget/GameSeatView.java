/*
 * Seat view for the running game, showing a player's answer state and total points from the
 * seatInfo held by SeatBaseView.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.jiubanapp.android.R;

public class GameSeatView extends SeatBaseView{
    private AnswerStateView answerState;
    private TextView pointText;

    public GameSeatView(Context context) {
        this(context, null);
    }

    public GameSeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // SeatBaseView's constructor has already called inflateContent, so the answer and point
        // views can be found here.
        initViews2();
    }

    @Override
    protected void inflateContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_draw_guess_game_seat_view, this, true);
    }

    private void initViews2() {
        answerState = findView(R.id.draw_guess_draw_state);
        pointText = findView(R.id.draw_guess_point);
    }

    /**
     * setSeatInfo must have been given a non-null value first, since seatInfo is read without a
     * check.
     */
    public void initViews() {
        answerState.setState(seatInfo);
        pointText.setText(String.valueOf(seatInfo.getAllPoint()));
    }
}
