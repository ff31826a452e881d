/*
 * Shows a hidden-by-default bar for the item the shared AudioPlayerManager is playing, with
 * avatar, name, remaining time, a seek bar and pause/start buttons. A PlayerListener registered
 * with that player turns its callbacks into UI updates. Preparing binds a moment or user and
 * resets progress, progress ticks move the seek bar and countdown, and stop, error or state 4 in
 * updatePlayState reset or hide the bar. User input goes the other way: the buttons call pause or
 * resume, and releasing the seek bar calls seekTo or stores a play tag. MessageProxy codes are
 * broadcast on playback changes and whenever show or hide actually changes visibility.
 */
package moment.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import chatroom.common.util.TimeFormatter;
import common.audio.player.callback.PlayerCallback;
import common.image.AvatarOrnamentHelper;
import common.util.UserDataSync;

import friend.FriendHomeUI;

import home.FrameworkUI;

import java.lang.ref.WeakReference;

import moment.data.AudioPlayerManager;
import moment.data.MomentUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;
import moment.ui.MomentNewFragment;

public class MomentRecordPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "MomentRecordPlayerView";

    /**
     * Holds this view only weakly. The same instance is added to the player at construction,
     * removed on detach and added again on attach.
     */
    private PlayerListener playerListener;
    private RecyclingImageView avatarView;
    private TextView userNameView;
    private TextView timeView;
    private SeekBar seekBar;
    private ImageView pauseButton;
    private ImageView startButton;

    private ImageOptions imageOptions;
    private MomentInfo currentMoment;
    /**
     * Last duration in ms seen by updateTime. onStopTrackingTouch uses it to turn a percent into a
     * position. It is 0 before the first progress tick and after onStop or onError call
     * updateTime(0, 0).
     */
    private int duration = 0;

    private AudioPlayerManager player;

    public MomentRecordPlayerView(Context context) {
        this(context, null);
    }

    public MomentRecordPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentRecordPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true the layout's children go directly into this LinearLayout. The
        // child fields are filled in onFinishInflate, which Android calls only when this view is
        // itself inflated from XML.
        LayoutInflater.from(context).inflate(R.layout.view_moment_record_player, this, true);
        // Avatar options: fully rounded, with the same fallback drawable while loading and on
        // failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        // Starts GONE; only show() makes it visible.
        setVisibility(GONE);

        // Registering here means callbacks can arrive before the view is attached to a window.
        playerListener = new PlayerListener(this);
        player = AudioPlayerManager.getInstance();
        player.addListener(playerListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLogger.d(TAG, "onFinishInflate");
        avatarView = (RecyclingImageView) findViewById(R.id.moment_record_play_avatar);
        userNameView = (TextView) findViewById(R.id.moment_record_play_user_name);
        timeView = (TextView) findViewById(R.id.moment_record_play_time);
        seekBar = (SeekBar) findViewById(R.id.moment_record_play_seek_bar);
        pauseButton = (ImageView) findViewById(R.id.moment_record_play_btn_pause);
        startButton = (ImageView) findViewById(R.id.moment_record_play_btn_start);

        findViewById(R.id.moment_record_play_root).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Enlarges the seek bar's touch area by 10 on each side, so the thin bar is easier to
        // grab.
        ViewHelper.expandViewTouchDelegate(seekBar, 10, 10, 10, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens details only when the player's current item is a MomentInfo. A String tag or
            // no item makes the tap do nothing.
            case R.id.moment_record_play_root:
                if (player != null) {
                    Object obj = player.getPlayingItem();
                    if (obj instanceof MomentInfo) {
                        MomentInfo moment = (MomentInfo) obj;
                        if (moment != null) {
                            MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(moment);
                            MomentDetailsNewUI.launch(getContext(), params);
                        }
                    }
                }
                break;
            case R.id.moment_record_play_avatar:
                if (player != null) {
                    Object obj = player.getPlayingItem();
                    if (obj instanceof MomentInfo) {
                        MomentInfo moment = (MomentInfo) obj;
                        if (moment != null) {
                            Class refClass;
                            // The source name passed to FriendHomeUI is MomentNewFragment's simple
                            // name when hosted in FrameworkUI, otherwise the host context's own
                            // class name.
                            if (getContext() instanceof FrameworkUI) {
                                refClass = MomentNewFragment.class;
                            } else {
                                refClass = getContext().getClass();
                            }
                            FriendHomeUI.start(getContext(), moment.getUserId(),
                                    23, 12, refClass.getSimpleName());
                        }
                    }
                }
                break;
            case R.id.moment_record_play_btn_pause:
                // Pausing also hides the whole bar, so the start button that updatePlayState then
                // shows stays out of sight until show() is called again.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    hide();
                }
                break;
            case R.id.moment_record_play_btn_start:
                if (player != null) {
                    // Button visibility is not changed here; it follows from the player's onResume
                    // callback running updatePlayState.
                    player.resume();
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.d(TAG, "onDetachedFromWindow");
        if (player != null) {
            // After removal the player sends no more callbacks to this view until
            // onAttachedToWindow adds the listener back.
            player.removeListener(playerListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.d(TAG, "onAttachedToWindow");
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    /**
     * Writes the percent both to the player as its play tag and to the seek bar. Callers pass 0 to
     * reset.
     */
    private void setPlayProgress(int percent) {
        player.setPlayTag(percent);
        seekBar.setProgress(percent);
    }

    private boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Maps the player's state code to button visibility. Code 2 shows pause only if the player
     * also reports playing; codes not listed leave the buttons unchanged.
     */
    private void updatePlayState() {
        switch (player.getState()) {
            case 2:
                if (player.isPlaying()) {
                    pauseButton.setVisibility(VISIBLE);
                    startButton.setVisibility(GONE);
                }
                break;
            case 3:
                pauseButton.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                break;
            case 5:
                pauseButton.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                break;
            // Besides showing start, state 4 clears the record-playing flag, hides the bar,
            // releases the player and broadcasts 40200039 with 2, the same code onStop and onError
            // send.
            case 4:
                pauseButton.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                MomentPlayRecordHelper.setRecordPlaying(false);
                hide();
                player.release();
                MessageProxy.sendMessage(40200039, 2);
                break;
        }
    }

    /**
     * Remembers the duration for onStopTrackingTouch, then shows the time left, not the time
     * played.
     */
    private void updateTime(int currentPosition, int duration) {
        if (duration != this.duration) {
            this.duration = duration;
        }
        this.duration = duration;
        // remaining time in seconds
        int second = (duration - currentPosition) / 1000;
        // Integer division truncates. For example, duration 60000 and position 15500 give 44500 /
        // 1000 = 44 seconds; updateTime(0, 0) shows 0.
        String time = TimeFormatter.formatDuration(second);
        timeView.setText(time);
    }

    /**
     * A null moment is ignored and the previous binding stays. The display name goes through the
     * emoji parser so emoji codes render as small faces.
     */
    private void bindMoment(MomentInfo info) {
        if (info == null) {
            return;
        }
        currentMoment = info;
        AvatarOrnamentHelper.loadAvatar(info.getUserId(), avatarView, imageOptions);
        String userName = MomentUtils.getDisplayName(info);
        SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
        userNameView.setText(spannable);
    }

    /**
     * Same display as bindMoment, but the name comes from UserDataSync for the given user id.
     */
    private void bindUser(int userId) {
        AvatarOrnamentHelper.loadAvatar(userId, avatarView, imageOptions);
        String userName = UserDataSync.getUserName(userId);
        SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
        userNameView.setText(spannable);
    }

    /**
     * Acts only when not already visible, so repeated calls neither restart the animation nor
     * resend the message.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setPivotY(0.0f);
            setAlpha(0.0f);
            // The bar slides down from one height above while fading in over 100 ms. Before the
            // first layout getHeight() is 0, so it only fades.
            setTranslationY(-getHeight());
            animate()
                    .translationY(0.0f)
                    .alpha(1.0f)
                    .setDuration(100)
                    .start();
            MessageProxy.sendEmptyMessage(40200053);
        }
    }

    /**
     * Acts only when visible, so 40200054 is posted once per visible-to-gone change.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            animate()
                    .translationY(0.0f)
                    .alpha(0.0f)
                    .setDuration(100)
                    .start();
            setVisibility(GONE);
            MessageProxy.sendEmptyMessage(40200054);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppLogger.i(TAG, "onProgressChanged progress = " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        AppLogger.i(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppLogger.i(TAG, "onStopTrackingTouch");
        int progress = seekBar.getProgress();
        if (player != null && player.isPlaying()) {
            player.seekTo(progress);
        } else {
            player.setPlayTag(progress);
            updateTime(progress * duration / 100, duration);
        }
    }

    /**
     * Being static and holding the view only through a WeakReference, it keeps no strong reference
     * to the view. Each callback is a no-op once the view is collected.
     */
    private static class PlayerListener implements PlayerCallback {
        private WeakReference<MomentRecordPlayerView> viewRef;

        public PlayerListener(MomentRecordPlayerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onReady(Object tag) {
        }

        @Override
        public void onPreparing(Object tag) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                viewRef.get().setPlayProgress(0);
                if (tag instanceof MomentInfo) {
                    MomentInfo moment = (MomentInfo) tag;
                    viewRef.get().bindMoment(moment);
                } else if (tag instanceof String) {
                    // The string's content is not used; the avatar and name come from
                    // MasterManager.getMasterId().
                    viewRef.get().bindUser(MasterManager.getMasterId());
                }
            }
        }

        @Override
        public void onStart(Object tag) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                MessageProxy.sendMessage(40200039, 1);
            }
        }

        @Override
        public void onStop(Object tag) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                viewRef.get().setPlayProgress(0);
                viewRef.get().updateTime(0, 0);
                if (!MomentPlayRecordHelper.isRecordPlaying()) {
                    viewRef.get().hide();
                }
                MessageProxy.sendMessage(40200039, 2);
            }
        }

        @Override
        public void onPause(Object tag) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                MessageProxy.sendMessage(40200039, 4);
            }
        }

        @Override
        public void onResume(Object tag) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                MessageProxy.sendMessage(40200039, 3);
            }
        }

        @Override
        public void onError(Object tag, int what, int extra) {
            if (viewRef.get() != null) {
                viewRef.get().updatePlayState();
                viewRef.get().setPlayProgress(0);
                viewRef.get().updateTime(0, 0);
                viewRef.get().hide();
                MessageProxy.sendMessage(40200039, 2);
            }
        }

        @Override
        public void onProgress(Object tag, int currentPosition, int duration) {
            if (duration != 0 && viewRef.get() != null && viewRef.get().isPlaying()) {
                int percent = currentPosition * 100 / duration;
                viewRef.get().setPlayProgress(percent);
                viewRef.get().updateTime(currentPosition, duration);
            }
        }

        @Override
        public void onBufferingUpdate(Object tag, int percent) {

        }

    }
}
