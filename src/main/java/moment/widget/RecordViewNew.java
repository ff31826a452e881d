/*
 * Shows a recorded voice clip as a card: a rounded avatar over a blurred copy of the same image, a
 * play button, a playback animation, a time label, and optional delete and change-image actions.
 * Taps are passed on to an OnRecordClickListener. The view starts no playback itself; it learns of
 * player events through a RecordPlayCallback that is registered with AudioPlayerManager while the
 * view is attached. That callback changes the view only when an event matches the item stored as
 * the view's tag under R.id.record_play, and then calls setPlayState or updateTimeText.
 * setPlayState switches the button among three states: play, playing and loading.
 */
package moment.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.util.TimeFormatter;
import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import common.audio.player.callback.PlayerCallback;

import java.lang.ref.WeakReference;

import moment.data.AudioPlayerManager;
import moment.manager.MomentImageLoader;
import moment.manager.MomentPlayRecordHelper;
import moment.model.AttachInfo;
import moment.model.MomentInfo;

public class RecordViewNew extends RelativeLayout implements View.OnClickListener {
    private RecyclingImageView avatarImage;
    private RecyclingImageView bgImage;
    private ImageView playButton;
    private TextView playTimeText;
    private ImageView deleteButton;
    private TextView changeImageText;
    /**
     * Rounded 4 dp corners with the default avatar as the loading and failure image; used for the
     * avatar.
     */
    private ImageOptions imageOptions;
    /**
     * Built from the same builder after a blur radius of 30 is added; used for the background
     * image.
     */
    private ImageOptions blurOptions;

    /**
     * Frame animation shown in playAnimImage while playing; when idle, the image is replaced by
     * the still frame animDrawableRes.
     */
    private AnimationDrawable playAnimDrawable;
    private ImageView playAnimImage;

    /**
     * Drawables for the play button's states, set once in initViews and read only by setPlayState.
     */
    private int playDrawableRes;
    private int pauseDrawableRes;
    private int loadingDrawableRes;
    private int animDrawableRes;

    /**
     * Mirrors the last value passed to setActionsVisible; it is read only inside that method.
     */
    private boolean actionsVisible = false;

    /**
     * Receives root and play-button taps, and delete and change-image taps while the actions are
     * visible; null means taps do nothing.
     */
    private OnRecordClickListener clickListener;

    /**
     * Created once in initViews and kept for the view's life, so the same instance is added on
     * attach and removed on detach.
     */
    private RecordPlayCallback playCallback;

    public RecordViewNew(Context context) {
        this(context, null);
    }

    public RecordViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // Inflates with attachToRoot true, so the found views are children of this RelativeLayout;
        // each findViewById below depends on the ids in view_moment_record.
        LayoutInflater.from(context).inflate(R.layout.view_moment_record, this, true);
        playAnimImage = (ImageView) findViewById(R.id.moment_record_play_anmi);
        avatarImage = (RecyclingImageView) findViewById(R.id.moment_record_avatar);
        bgImage = (RecyclingImageView) findViewById(R.id.moment_record_bg);
        playButton = (ImageView) findViewById(R.id.moment_record_play_btn);
        playTimeText = (TextView) findViewById(R.id.moment_record_play_time);
        deleteButton = (ImageView) findViewById(R.id.moment_record_delete);
        changeImageText = (TextView) findViewById(R.id.moment_record_change_image);
        // One builder serves both options: first the rounded settings for the avatar, then blur is
        // added for the background.
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedRadius(ViewHelper.dp2px(context, 4.0F));
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        imageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = imageOptionsBuilder.build();
        imageOptionsBuilder.isBlur(true);
        imageOptionsBuilder.blurRadius(30);
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        blurOptions = imageOptionsBuilder.build();

        playDrawableRes = R.drawable.moment_record_view_play;
        pauseDrawableRes = R.drawable.moment_record_view_pause;
        loadingDrawableRes = R.drawable.moment_record_view_loading;
        animDrawableRes = R.drawable.moment_record_view_anim_1;
        // The frame animation is loaded once and reused for every play; setPlayState starts and
        // stops this single instance.
        playAnimDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.moment_record_view_play_anmi);

        // A root tap goes to onPlay and a play-button tap goes to onPause, each wrapped by
        // OnSingleClickListener.wrap with 1000.
        findViewById(R.id.record_root).setOnClickListener(OnSingleClickListener.wrap(1000, this::onRootClick));
        playButton.setOnClickListener(OnSingleClickListener.wrap(1000, this::onPlayButtonClick));

        // Hides delete and change-image and drops their listeners, so a new view starts without
        // actions.
        setActionsVisible(false);
        // Created last, so the callback exists before onAttachedToWindow registers it.
        playCallback = new RecordPlayCallback(this);
    }

    /**
     * Passes playButton, not the root view, to onPlay.
     */
    private void onRootClick(View v) {
        if (clickListener != null) {
            clickListener.onPlay(playButton);
        }
    }

    /**
     * Passes playButton to onPause; the listener decides what to do from there.
     */
    private void onPlayButtonClick(View v) {
        if (clickListener != null) {
            clickListener.onPause(playButton);
        }
    }

    /**
     * Static and holding only a WeakReference, so the listener held by AudioPlayerManager does not
     * keep the view reachable; each handler does nothing once the view is collected. A MomentInfo
     * event needs a MomentInfo tag for which MomentPlayRecordHelper.isCurrentMoment is true; the
     * event object itself is not compared. A String event needs a tag equal to that string. With
     * no tag, nothing changes.
     */
    private static class RecordPlayCallback implements PlayerCallback {

        private WeakReference<RecordViewNew> recordViewRef;


        public RecordPlayCallback(RecordViewNew view) {
            recordViewRef = new WeakReference<>(view);
        }

        @Override
        public void onStart(Object param) {
            // Start and resume show the pause icon and run the frame animation.
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(STATE_PLAYING);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(STATE_PLAYING);
                    }
                }
            }
        }

        @Override
        public void onStop(Object param) {
            // Stop, pause and error all return the view to STATE_PLAY: the play icon and the still
            // frame.
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(STATE_PLAY);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(STATE_PLAY);
                    }
                }
            }
        }

        @Override
        public void onResume(Object param) {
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(STATE_PLAYING);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(STATE_PLAYING);
                    }
                }
            }
        }

        @Override
        public void onPause(Object param) {
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(STATE_PLAY);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(STATE_PLAY);
                    }
                }
            }
        }

        @Override
        public void onError(Object param, int what, int extra) {
            // what and extra are ignored, so an error looks the same as a stop.
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(STATE_PLAY);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(STATE_PLAY);
                    }
                }
            }
        }

        @Override
        public void onProgress(Object param, int position, int duration) {
            // Shows the time left. For position 3000 and duration 10000, updateTimeText gets 7000,
            // which becomes formatDuration(7). When position equals duration, the full duration is
            // shown instead. Position 0 leaves the label unchanged, because durationTime is just
            // position and must be above zero.
            if (recordViewRef.get() != null) {
                int currentPosition = position;
                int durationTime = 0;
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            durationTime = position;
                            if (position == duration) {
                                currentPosition = duration;
                            } else {
                                currentPosition = duration - position;
                            }
                            if (durationTime > 0) {
                                recordViewRef.get().updateTimeText(currentPosition);
                            }
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        durationTime = position;
                        if (position == duration) {
                            currentPosition = duration;
                        } else {
                            currentPosition = duration - position;
                        }
                        if (durationTime > 0) {
                            recordViewRef.get().updateTimeText(currentPosition);
                        }
                    }
                }
            }
        }

        @Override
        public void onReady(Object param) {
            // Ready maps to the rotating loading icon, which stays until a start, stop, pause or
            // error event replaces it.
            if (recordViewRef.get() != null) {
                if (param instanceof MomentInfo) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag instanceof MomentInfo) {
                        MomentInfo file = (MomentInfo) flag;
                        if (MomentPlayRecordHelper.getInstance().isCurrentMoment(file)) {
                            recordViewRef.get().setPlayState(RecordViewNew.STATE_LOADING);
                        }
                    }
                } else if (param instanceof String) {
                    Object flag = recordViewRef.get().getTag(R.id.record_play);
                    if (flag != null && flag.equals(param)) {
                        recordViewRef.get().setPlayState(RecordViewNew.STATE_LOADING);
                    }
                }
            }
        }

        /**
         * Preparing and buffering updates leave the view unchanged.
         */
        @Override
        public void onPreparing(Object param) {

        }

        @Override
        public void onBufferingUpdate(Object param, int percent) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playCallback != null) {
            AudioPlayerManager.getInstance().removeListener(playCallback);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playCallback != null) {
            AudioPlayerManager.getInstance().addListener(playCallback);
        }
    }

    /**
     * Loads the attachment's small image twice: rounded for the avatar and blurred for the
     * background. A null file leaves both images as they were. The casts require both views to be
     * SimpleDraweeView instances at runtime.
     */
    public void bindMoment(AttachInfo file) {
        if (file != null) {
            MomentImageLoader.loadSmall(file, (SimpleDraweeView) avatarImage, imageOptions);
            MomentImageLoader.loadSmall(file, (SimpleDraweeView) bgImage, blurOptions);
        }
    }

    /**
     * Evicts the file URI from Fresco's pipeline cache before loading, so a file rewritten at the
     * same path is read again rather than served from the cache.
     */
    public void loadImage(String url) {
        Fresco.getImagePipeline().evictFromCache(MomentImageLoader.fileUri(url));
        MomentImageLoader.loadUri(url, avatarImage, imageOptions);
        MomentImageLoader.loadUri(url, bgImage, blurOptions);
    }

    /**
     * States accepted by setPlayState; any other value only clears the running animation.
     */
    static final int STATE_PLAY = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_LOADING = 2;

    public void setPlayState(int state) {
        // Clearing first stops the loading rotation, so leaving STATE_LOADING never leaves the
        // icon spinning.
        playButton.clearAnimation();
        switch (state) {
            // Stops the frame animation and puts the still frame back in its place.
            case STATE_PLAY:
                playButton.setImageResource(playDrawableRes);
                playAnimDrawable.stop();
                playAnimImage.setImageResource(animDrawableRes);
                break;
            // The pause icon signals that a tap can stop playback; the frame animation is set into
            // the image before it starts.
            case STATE_PLAYING:
                playButton.setImageResource(pauseDrawableRes);
                playAnimImage.setImageDrawable(playAnimDrawable);
                playAnimDrawable.start();
                break;
            // The linear interpolator keeps the rotation at an even speed across each turn.
            case STATE_LOADING:
                Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.moment_record_buffering_rotate);
                rotateAnim.setInterpolator(new LinearInterpolator());
                playButton.setImageResource(loadingDrawableRes);
                playButton.startAnimation(rotateAnim);
                break;
        }
    }

    /**
     * Parses the text as an int. Text that is not a number, or null, is logged and shown as 0. The
     * value goes through updateTimeText and so counts as milliseconds: "90000" becomes
     * formatDuration(90).
     */
    public void setRecordTime(String time) {
        int value = 0;
        try {
            value = Integer.valueOf(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTimeText(value);
    }

    /**
     * Takes milliseconds, like the String overload.
     */
    public void setRecordTime(int time) {
        updateTimeText(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_record_delete:
                if (clickListener != null) {
                    clickListener.onDelete(deleteButton);
                }
                break;
            case R.id.moment_record_change_image:
                if (clickListener != null) {
                    clickListener.onChangeImage(changeImageText);
                }
                break;
        }
    }

    /**
     * Turns milliseconds into whole seconds by integer division, so 7999 becomes formatDuration(7)
     * and 0 becomes formatDuration(0).
     */
    private void updateTimeText(int time) {
        if (time == 0) {
            String t = TimeFormatter.formatDuration(0);
            playTimeText.setText(t);
        } else {
            String t = TimeFormatter.formatDuration(time / 1000);
            playTimeText.setText(t);
        }
    }

    /**
     * Showing the actions also attaches onClick to both views. Hiding them sets GONE and removes
     * the listeners, so hidden views cannot fire delete or change-image.
     */
    public void setActionsVisible(boolean visible) {
        this.actionsVisible = visible;
        if (actionsVisible) {
            deleteButton.setVisibility(VISIBLE);
            changeImageText.setVisibility(VISIBLE);
            changeImageText.setOnClickListener(RecordViewNew.this);
            deleteButton.setOnClickListener(RecordViewNew.this);
        } else {
            deleteButton.setVisibility(GONE);
            changeImageText.setVisibility(GONE);
            changeImageText.setOnClickListener(null);
            deleteButton.setOnClickListener(null);
        }
    }

    /**
     * Replaces any earlier listener; null turns the taps off.
     */
    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * onPlay and onPause receive playButton, onDelete receives the delete button, and
     * onChangeImage receives the change-image text.
     */
    public static interface OnRecordClickListener {

        public void onPlay(View v);

        public void onPause(View v);

        public void onDelete(View v);

        public void onChangeImage(View v);
    }
}
