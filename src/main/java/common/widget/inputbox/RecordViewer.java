/*
 * Shows a recording overlay in a PopupWindow that displays the elapsed time and switches between a
 * move-to-cancel state and a cancel state. reset sets the duration to zero and selects the
 * move-to-cancel look, which is the starting point for a new recording. showPopup places the
 * inflated view at the top of the anchor's visible window frame and replaces any popup it showed
 * earlier.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import java.text.DecimalFormat;

public class RecordViewer {

    private View rootView;
    private TextView cancelText, cancelRedText, durationText, tipText;

    private PopupWindow popupWindow;

    public RecordViewer(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_recording_view, null);
        cancelRedText = rootView.findViewById(R.id.recording_view_cancel_red);
        cancelText = rootView.findViewById(R.id.recording_view_cancel);
        durationText = rootView.findViewById(R.id.recording_view_duration);
        tipText = rootView.findViewById(R.id.recording_view_text);
    }

    public void reset() {
        updateDuration(0);
        showMoveCancelState();
    }

    /**
     * Duration is in seconds: 125 gives minute 2 and second 5, shown as "02:05"; the "00" pattern
     * pads to two digits but does not cap minutes, so 6000 seconds shows "100:00".
     */
    public void updateDuration(int duration) {
        int minute = duration / 60;
        int second = (duration % 60);
        DecimalFormat df = new DecimalFormat("00");
        durationText.setText(df.format(minute) + ":" + df.format(second));
    }

    public void showMoveCancelState() {
        tipText.setText(R.string.message_record_tip_move_cancel);
        // INVISIBLE rather than GONE keeps both cancel labels taking space, so swapping them does
        // not shift the layout.
        cancelRedText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(rootView.getResources().getColor(R.color.half_transparent));
    }

    public void showCancelState() {
        tipText.setText(R.string.message_record_tip_cancel);
        cancelText.setVisibility(View.INVISIBLE);
        cancelRedText.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(rootView.getResources().getColor(R.color.red_half_transparent));
    }

    public void showPopup(int measuredHeight, View anchor) {
        // Replaces any popup already shown so only one overlay from this viewer is on screen.
        dismissPopup();
        popupWindow = new PopupWindow(rootView, FrameLayout.LayoutParams.MATCH_PARENT, measuredHeight);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, getVisibleTop(anchor));
        popupWindow.update();
    }

    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public int getVisibleTop(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

}
