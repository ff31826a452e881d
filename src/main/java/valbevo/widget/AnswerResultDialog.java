/*
 * Shows a dismissable result dialog with a title text and an image, whose save and share buttons
 * hand the stored share title, result type, source and bitmap to ValbeVoActions. Instances come
 * only from the nested Builder, because the constructor is private. build copies every builder
 * value into the dialog before prepareLayout reads them. Calling show starts a one-shot timer that
 * dismisses the dialog after the configured delay, and detaching from the window cancels that
 * timer.
 */
package valbevo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.HandlerTimer;
import common.ui.BaseCustomDialog;

import valbevo.controller.ValbeVoActions;

public class AnswerResultDialog extends BaseCustomDialog implements View.OnClickListener {
    private TextView titleText;
    private RecyclingImageView imageView;
    private TextView shareButton;
    private TextView saveButton;
    private String resultText;
    /**
     * Default of five seconds; build always overwrites it through setAutoCloseSeconds.
     */
    private int autoCloseMillis = 5 * 1000;

    private Bitmap bitmap;

    private int resultType;
    private String shareSource;
    private String shareTitle;

    private HandlerTimer autoCloseTimer;

    private AnswerResultDialog(Context context) {
        super(context);
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    /**
     * Converts seconds to milliseconds, for example 5 becomes 5000; the product is an int, so
     * inputs above 2147483 wrap around.
     */
    public void setAutoCloseSeconds(int autoCloseSeconds) {
        this.autoCloseMillis = autoCloseSeconds * 1000;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stores the formatted share string rather than the argument itself. build passes the
     * builder's share title here as the format argument, so the stored title is always the
     * resource text formatted around that value.
     */
    public void setShareTitle(String answerWord) {
        this.shareTitle = getFormattedString(R.string.draw_guess_share_img_title, answerWord);
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.dialog_draw_guess_answer_result);
        titleText = findView(R.id.draw_guess_answer_result_title);
        imageView = findView(R.id.draw_guess_answer_result_image);
        shareButton = findView(R.id.draw_guess_answer_result_share);
        saveButton = findView(R.id.draw_guess_answer_result_save);

        // resultText must be set before the layout is prepared, which build guarantees; the
        // Builder default is an empty string, not null.
        titleText.setText(resultText);

        // A null or recycled bitmap can no longer be drawn, so it is skipped and the image view
        // keeps what the layout gives it.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_guess_answer_result_save:
                ValbeVoActions.saveShareImage(shareTitle, resultType, shareSource, bitmap);
                break;
            case R.id.draw_guess_answer_result_share:
                ValbeVoActions.shareImage(shareTitle, resultType, shareSource, bitmap);
                break;
            default:
                break;
        }

        // Runs after either action and for any other view id, so every click closes the dialog.
        dismiss();
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The timer starts only once the dialog is shown, so the delay counts from display, not
        // from build.
        super.show();
        startAutoClose();
    }

    private void startAutoClose() {
        // Cancels any earlier timer first, so a repeated show restarts the delay instead of
        // leaving two timers running.
        stopAutoClose();
        autoCloseTimer = new HandlerTimer();
        autoCloseTimer.start(new HandlerTimer.TimeListener() {
            @Override
            public void onTime(long remain) {
                // Dismisses on the first callback, whatever value is passed in.
                dismiss();
            }
        }, autoCloseMillis);
    }

    private void stopAutoClose() {
        if (null != autoCloseTimer) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the dialog leaves the window, so a dialog closed early by a click
        // or cancel gets no late dismiss call from it.
        stopAutoClose();
    }

    /**
     * Collects the dialog's settings through chainable setters; any value not set keeps the
     * default here, such as an empty result text and a five second auto-close.
     */
    public static class Builder {
        private String resultText = "";
        private int autoCloseSeconds = 5;
        private Bitmap bitmap;

        private int resultType;
        private String shareSource;
        private String shareTitle;

        public Builder withShareTitle(String title) {
            shareTitle = title;
            return this;
        }

        public Builder withResultText(String text) {
            resultText = text;
            return this;
        }

        public Builder withAutoCloseSeconds(int seconds) {
            autoCloseSeconds = seconds;
            return this;
        }

        public Builder withBitmap(Bitmap bmp) {
            bitmap = bmp;
            return this;
        }

        public Builder withResultType(int resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder withShareSource(String shareSource) {
            this.shareSource = shareSource;
            return this;
        }

        /**
         * Creates a fresh dialog on each call, so one builder can produce several dialogs with the
         * same settings.
         */
        public AnswerResultDialog build(Activity activity) {
            AnswerResultDialog dialog = new AnswerResultDialog(activity);
            dialog.setResultText(resultText);
            dialog.setAutoCloseSeconds(autoCloseSeconds);
            dialog.setBitmap(bitmap);
            dialog.setResultType(resultType);
            dialog.setShareSource(shareSource);
            dialog.setShareTitle(shareTitle);
            return dialog;
        }
    }
}
