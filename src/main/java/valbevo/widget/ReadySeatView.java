/*
 * Seat view for the waiting room that shows a ready label, or a selected room-master label for the
 * player ValbeVoManager reports as drawing.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import valbevo.controller.ValbeVoManager;

public class ReadySeatView extends SeatBaseView{
    private TextView readyText;


    public ReadySeatView(Context context) {
        super(context);
    }

    public ReadySeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_draw_guess_ready_seat_view, this, true);
        // This runs inside the superclass constructor; readyText has no initializer, so the value
        // set here survives, whereas adding one would reset it to null afterwards.
        readyText = (TextView) findViewById(R.id.draw_guess_ready_text);
        readyText.setTextColor(getResources().getColor(R.color.draw_guess_text));
    }

    /**
     * Needs seatInfo to be set. Players other than the drawing one show the ready label only while
     * seatInfo.isDrawing() is true and are hidden otherwise.
     */
    public void initViews() {
        if(ValbeVoManager.isPlayerDrawing(seatInfo.getMemberId())) {
            readyText.setText(R.string.draw_guess_room_master);
            readyText.setSelected(true);
            readyText.setVisibility(View.VISIBLE);
        } else {
            readyText.setSelected(false);
            readyText.setText(R.string.draw_guess_ready_ok);
            if(seatInfo.isDrawing()) {
                readyText.setVisibility(View.VISIBLE);
            } else {
                readyText.setVisibility(View.GONE);
            }
        }
    }
}
