/*
 * Shows a swipe-to-match image captcha in a dialog that the user can leave only through its close
 * button or by passing. Dragging the seek bar moves the captcha piece, and releasing it asks the
 * captcha view to check the match. Each outcome shows a status banner, locks the bar and posts a
 * delayed message to the weak handler. handleMessage then either notifies the success listener and
 * dismisses, or resets the bar and loads a new random image.
 */
package login.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.captchalib.SwipeCaptchaView;
import common.widget.dialog.YWDialog;

import java.util.ArrayList;
import java.util.Random;

public class VerificationCodeDialog extends YWDialog implements MessageListener {

    private VerificationSuccessListener successListener;
    private SwipeCaptchaView captchaView;
    private SeekBar dragBar;
    private RelativeLayout statusLayout;
    private ImageView statusImage;
    private TextView messageText;
    private TextView dragHint;

    private ArrayList<Integer> captchaImages;
    /**
     * Results are posted here one second after a match check, so the status banner stays visible
     * in the meantime.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Last accepted seek bar progress, used to reject sudden forward jumps; it returns to 0 when
     * the bar is reset after a failure, because setProgress(0) runs the change listener.
     */
    private int currentProgress = 0;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // captcha matched
            case 40010013:
                if (successListener != null) {
                    successListener.successDeal();
                }
                statusLayout.setVisibility(View.GONE);
                dismissAllowingStateLoss();
                break;
            // captcha not matched
            case 40010014:
                // Restores the starting state for another try: the bar is back at zero and
                // enabled, the banner is hidden, the drag hint is shown again, and a new random
                // image and a reset piece are loaded.
                dragBar.setProgress(0);
                dragBar.setEnabled(true);
                statusLayout.setVisibility(View.GONE);
                dragHint.setVisibility(View.VISIBLE);

                loadRandomCaptcha();
                captchaView.resetCaptcha();
                break;
        }
    }

    public void setSuccessListener(VerificationSuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface VerificationSuccessListener {
        void successDeal();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_register_verification_code, container, false);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRandomCaptcha();
    }


    private void bindViews(View view) {
        captchaView = view.findViewById(R.id.verification_code_swipeCaptchaView);
        statusLayout = view.findViewById(R.id.verification_code_status);
        statusImage = view.findViewById(R.id.verification_code_img);
        dragHint = view.findViewById(R.id.verification_code_dragBar_hint);
        messageText = view.findViewById(R.id.verification_code_text);
        dragBar = view.findViewById(R.id.verification_code_dragBar);

        view.findViewById(R.id.verification_code_close).setOnClickListener(this::onCloseClicked);
        // initListener calls getDialog(), so it must run once the dialog exists, as it does here
        // inside onCreateView.
        initListener();

        captchaView.setBackgroundResource(R.drawable.swipe_captcha_bg);
    }


    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void initListener() {
        captchaView.setOnMatchListener(new SwipeCaptchaView.OnMatchListener() {
            @Override
            public void onMatchSuccess(SwipeCaptchaView swipeCaptchaView) {
                // The bar stays disabled until the delayed message is handled, so no second check
                // can start while the one-second banner is showing.
                showSuccessStatus();
                dragBar.setEnabled(false);
                handler.sendEmptyMessageDelayed(40010013, 1000);
            }

            @Override
            public void onMatchFailed(SwipeCaptchaView swipeCaptchaView) {
                dragBar.setEnabled(false);
                showFailedStatus();
                handler.sendEmptyMessageDelayed(40010014, 1000);
            }
        });
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rejects a forward jump larger than one ninth of the maximum plus one by putting
                // the bar back to the last accepted value. Example: with a maximum of 900 the
                // limit is 101 per change, so a move from 0 to 150 snaps back to 0. Backward moves
                // are never rejected.
                if (progress > currentProgress + (dragBar.getMax() / 9 + 1)) {
                    dragBar.setProgress(currentProgress);
                    return;
                }

                if (seekBar.getProgress() != 0) {
                    dragHint.setVisibility(View.GONE);
                }
                currentProgress = progress;
                dragBar.setProgress(progress);
                captchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Matches the bar's range to the captcha's swipe range each time a drag starts, so
                // progress values map directly onto the piece offset.
                dragBar.setMax(captchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at zero means no drag took place, so no match check runs and the bar
                // stays enabled.
                if (dragBar.getProgress() == 0) {
                    return;
                }
                AppLogger.d("cccconStopTrackingTouch", "" + seekBar.getProgress());
                captchaView.verifyMatch();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returns true only for the back key, consuming both its down and up events so
                // that back never closes the dialog; other keys get the default handling.
                return i == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void showSuccessStatus() {
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.captcha_success);
        messageText.setText(R.string.swipe_captcha_verify_success);
    }

    private void showFailedStatus() {
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.captcha_failed);
        messageText.setText(R.string.swipe_captcha_verify_failed);
    }

    /**
     * Picks one of nine captcha images uniformly at random, so the same image can come up again
     * after a failure.
     */
    private void loadRandomCaptcha() {
        captchaImages = new ArrayList<>();
        captchaImages.add(R.drawable.swipe_captcha_1);
        captchaImages.add(R.drawable.swipe_captcha_2);
        captchaImages.add(R.drawable.swipe_captcha_3);
        captchaImages.add(R.drawable.swipe_captcha_4);
        captchaImages.add(R.drawable.swipe_captcha_5);
        captchaImages.add(R.drawable.swipe_captcha_6);
        captchaImages.add(R.drawable.swipe_captcha_7);
        captchaImages.add(R.drawable.swipe_captcha_8);
        captchaImages.add(R.drawable.swipe_captcha_9);

        Random random = new Random();
        int index = random.nextInt(captchaImages.size());
        captchaView.setImageResource(captchaImages.get(index));
    }

}
