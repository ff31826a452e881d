/*
 * A pill-shaped indicator that shows a user's round avatar for a limited time. show loads the
 * avatar, makes the view visible and starts a one-shot HandlerTimer that calls hide after the
 * given number of seconds. A later show replaces the running timer. The circular image options are
 * built lazily once, and they are dropped together with the timer on detach.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.HandlerTimer;
import common.image.AvatarOrnamentHelper;

import valbevo.controller.ValbeVoManager;

public class ChoiceWordLoadingView extends LinearLayout {

    private RecyclingImageView avatarView;
    private HandlerTimer hideTimer;

    private ImageOptions avatarOptions;

    public ChoiceWordLoadingView(Context context) {
        this(context, null);
    }

    public ChoiceWordLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceWordLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_guess_choice_word_be_doing, this);

        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundResource(R.drawable.bg_draw_guess_choice_word_be_doing);

        avatarView = (RecyclingImageView) findViewById(R.id.draw_guess_choice_word_be_doing_avatar);
    }

    /**
     * duration is in seconds; zero or negative returns before anything changes. For example,
     * duration 5 schedules hide after 5 * 1000 = 5000 ms.
     */
    public void show(int userId, long duration) {
        ValbeVoManager.logDebug("ChoiceWordLoadingView show ==>>> userId: " + userId + "  duration: " + duration);
        if (duration <= 0) return;

        AvatarOrnamentHelper.loadAvatar(userId, avatarView, getCircleAvatarDisplayOpts());

        setVisibility(VISIBLE);

        // Cancelling before creating the new timer makes a second show restart the countdown, so
        // the earlier timer cannot hide the view too soon.
        cancelTimer();

        hideTimer = new HandlerTimer();
        hideTimer.start(new HandlerTimer.TimeListener() {
            @Override
            public void onTime(long l) {
                hide();
            }
        }, duration * 1000);
    }

    public void hide() {
        // Only a VISIBLE view is changed. GONE removes its layout space, and an INVISIBLE view
        // stays as it is.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    private void cancelTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Caches one options object: a full circular crop, with the same fallback drawable while
     * loading and on failure.
     */
    private ImageOptions getCircleAvatarDisplayOpts() {
        if (avatarOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            avatarOptions = builder.build();
        }
        return avatarOptions;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
        // Cleared on detach; the next show rebuilds it.
        avatarOptions = null;
    }
}
