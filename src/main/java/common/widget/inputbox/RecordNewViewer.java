/*
 * Manages a voice-recording overlay shown in a PopupWindow with send and cancel states. The
 * constructor inflates the layout once, and that same root view is reused by every popup.
 * showPopup places the overlay at the top of the anchor's visible window frame, showRecording puts
 * it back into the send state, and showCancelState switches to the cancel look. The send icon
 * plays a looping frame animation that is created on first use and kept for later sends.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

public class RecordNewViewer {
    private View rootView;
    private ImageView cancelIcon, sendIcon;
    private TextView tipText;

    private PopupWindow popupWindow;
    private AnimationDrawable frameAnimation;

    /**
     * Zero (the default) or negative selects the plain move-to-cancel tip instead of a limit tip.
     */
    private int recordLimit;

    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
    }

    public RecordNewViewer(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_recording_view2, null);
        View recordingViewLay = rootView.findViewById(R.id.recording_view_lay);

        sendIcon = rootView.findViewById(R.id.recording_view_tip_send);
        cancelIcon = rootView.findViewById(R.id.recording_view_tip_cancel);
        tipText = rootView.findViewById(R.id.recording_view_text);

        recordingViewLay.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.half_transparent), ViewHelper.dp2px(context, 4.0F)));
    }

    /**
     * Stops any running animation first so that showSendState restarts it from a stopped state.
     */
    public void showRecording() {
        stopSendAnimation();
        onRecordProgress(0);
        showSendState();
    }

    public void onRecordProgress(int duration) {
    }

    public void showSendState() {
        // With recordLimit 60, the limit is substituted as the string "60" into the format
        // resource, and the tip gets the rounded tinted background.
        if (recordLimit > 0) {
            String first = tipText.getResources().getString(R.string.message_record_tip_limit);
            String format = String.format(first, String.valueOf(recordLimit));
            tipText.setText(format);
            Drawable drawable = createTipBackground();
            tipText.setBackground(drawable);
        } else {
            tipText.setText(R.string.message_record_tip_move_cancel);
            // Clears any background left over from the cancel state.
            tipText.setBackground(null);
        }
        sendIcon.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.GONE);
        startSendAnimation();


    }

    public void showCancelState() {
        tipText.setText(R.string.message_record_tip_cancel);
        sendIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.VISIBLE);
        Drawable drawable = createTipBackground();
        tipText.setBackground(drawable);
    }


    /**
     * A fresh drawable is built on each call; corners use 4dp converted to pixels for the tip's
     * context.
     */
    private Drawable createTipBackground() {
        Drawable drawable = ShapeDrawableUtils.getRoundCornerDrawable(Color.parseColor("#99fc6577"), ViewHelper.dp2px(tipText.getContext(), 4.0F));
        return drawable;
    }


    public void showPopup(int measuredHeight, View anchor) {
        // Dismisses any earlier popup from this viewer first, so the shared rootView is not
        // attached to two windows.
        dismissPopup();
        popupWindow = new PopupWindow(rootView, FrameLayout.LayoutParams.MATCH_PARENT, measuredHeight);
        popupWindow.setOutsideTouchable(false);
        // The y offset is the top of the visible display frame, so the overlay starts below any
        // system bar area the window excludes.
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


    private void startSendAnimation() {
        // Built only once: three frames of 400 ms each loop for a 1200 ms cycle, and the drawable
        // is assigned to sendIcon only on this first pass.
        if (frameAnimation == null) {
            frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_1), 400);
            frameAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_2), 400);
            frameAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_3), 400);
            frameAnimation.setOneShot(false);

            sendIcon.setImageDrawable(frameAnimation);
        }
        // Avoids restarting an animation that is already running when the send state is shown
        // again.
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    private void stopSendAnimation() {
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
    }

}
