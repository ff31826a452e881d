/*
 * Shows a voice clip's length, a play/pause/buffering button with a frame animation, and an
 * avatar, plus delete and change-image controls that appear only in edit mode. Construction
 * inflates the layout, caches child views and drawables, and registers a PlayerCallback with the
 * AudioPlayerManager singleton; attach re-registers it and detach removes it. Player events carry
 * a MomentInfo or a String, which the callback matches against the view's R.id.record_play tag
 * before calling setPlayState or updateRemainingTime. Callers set that tag, the record time and a
 * RecordClickListener, which receives every click.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import chatroom.core.manager.ChatRoomHelper;
import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import common.image3.ImageDisplay;
import moment.data.AudioPlayerManager;
import moment.manager.MomentImageLoader;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;

import java.lang.ref.WeakReference;

/**
 * 显示时长、播放动画和头像的视图
 */
public class AudioPlayView extends RelativeLayout implements View.OnClickListener {

    private TextView timeText;
    private ImageView playAnimImage;
    private ImageOptions imageOptions;
    private ImageView deleteButton;
    private ImageView playButton;
    private TextView changeImageText;
    private RecyclingImageView changeImageMask;
    private RecyclingImageView avatarImage;
    private RecyclingImageView avatarBorderImage;
    private RecordClickListener recordClickListener;
    /**
     * Icon and first-frame resource ids, fixed once in initView and swapped onto playButton and
     * playAnimImage by setPlayState.
     */
    private int playIconRes, pauseIconRes, loadingIconRes, animFrame1Res;
    private boolean editMode = false;
    /**
     * Full clip length, in the same units as player progress; divided by 1000 for display and put
     * back on the label when playback returns to state 0.
     */
    private int recordTime;
    /**
     * One drawable instance for the view's lifetime: state 1 puts it in playAnimImage and starts
     * it, and state 0 stops it and replaces it with the first-frame image.
     */
    private AnimationDrawable playAnimDrawable;

    /**
     * Kept in a field so attach and detach can remove this same instance; the callback points back
     * only through a WeakReference, so it does not by itself keep the view reachable.
     */
    private PlayerCallback playerCallback;

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initView runs exactly once per instance.
     */
    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        // Attaching to this makes the inflated layout a child of the view, so the findViewById
        // calls below search that layout.
        LayoutInflater.from(context).inflate(R.layout.view_room_audio_play, this, true);

        playAnimImage = (ImageView) findViewById(R.id.moment_record_play_anmi);
        avatarImage = (RecyclingImageView) findViewById(R.id.moment_record_avatar);
        avatarBorderImage = (RecyclingImageView) findViewById(R.id.moment_record_avatar_border);
        changeImageMask = (RecyclingImageView) findViewById(R.id.moment_record_change_image_mask);
        playButton = (ImageView) findViewById(R.id.moment_record_play_btn);
        timeText = (TextView) findViewById(R.id.moment_record_play_time);
        deleteButton = (ImageView) findViewById(R.id.moment_record_delete);
        changeImageText = (TextView) findViewById(R.id.moment_record_change_image);

        // Rounded-corner options with a 6 dp radius and the failed-avatar placeholder, used for
        // the border and mask images.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(context, 6.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();

        playIconRes = R.drawable.moment_record_view_play;
        pauseIconRes = R.drawable.moment_record_view_pause;
        loadingIconRes = R.drawable.moment_record_view_loading;
        animFrame1Res = R.drawable.moment_record_view_anim_1;

        playAnimDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.moment_record_view_play_anmi);
        // The root area and the button both report playButton to onPlayClicked, so the listener
        // gets the same view whichever was tapped.
        findViewById(R.id.record_root).setOnClickListener(OnSingleClickListener.wrap(1000, v -> onRecordAreaClick(v)));
        playButton.setOnClickListener(OnSingleClickListener.wrap(1000, v -> onPlayButtonClick(v)));

        // Starts in non-edit mode, which hides the edit controls and leaves them without click
        // listeners.
        setEditable(false);

        playerCallback = new PlayerCallback(this);
        // Registered at construction, before any attach; onAttachedToWindow removes and re-adds so
        // this does not end up registered twice.
        AudioPlayerManager.getInstance().addListener(playerCallback);

        // Border and mask are loaded through the same rounded options as the avatar placeholder.
        MomentImageLoader.loadResource(R.drawable.moment_record_avatar_border, avatarBorderImage, imageOptions);
        MomentImageLoader.loadResource(R.drawable.moment_record_change_image_mask, changeImageMask, imageOptions);
    }

    /**
     * Whole-area tap; does nothing until setOnRecordClickListener has been called.
     */
    private void onRecordAreaClick(View view) {
        if (recordClickListener != null) {
            recordClickListener.onPlayClicked(playButton);
        }
    }

    private void onPlayButtonClick(View v) {
        if (recordClickListener != null) {
            recordClickListener.onPlayClicked(playButton);
        }
    }

    /**
     * Remove-then-add keeps exactly one registration, both on first attach (already added in
     * initView) and on re-attach after a detach removed it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (playerCallback != null) {
            AudioPlayerManager.getInstance().removeListener(playerCallback);
            AudioPlayerManager.getInstance().addListener(playerCallback);
        }
    }

    /**
     * While detached the view gets no player events, so its state can be stale until the next
     * event after re-attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (playerCallback != null) {
            AudioPlayerManager.getInstance().removeListener(playerCallback);
        }
    }

    /**
     * 加载头像
     */
    public void loadAvatar(Uri uri) {
        // Uses the chat room's corner-avatar options rather than this view's imageOptions.
        ImageDisplay.display(null, avatarImage, uri, ChatRoomHelper.getCornerAvatarOptions());
    }

    /**
     * 设置播放状态（0 停止，1 播放，2 缓冲）
     */
    public void setPlayState(int state) {
        // Cleared first so the buffering rotation started by state 2 stops whenever any state is
        // set, including unknown values.
        playButton.clearAnimation();

        switch (state) {
            case 0:
                playButton.setImageResource(playIconRes);
                playAnimDrawable.stop();
                playAnimImage.setImageResource(animFrame1Res);
                // Resets the label from a countdown shown by updateRemainingTime back to the full
                // clip length.
                setRecordTime(recordTime);
                break;
            case 1:
                playButton.setImageResource(pauseIconRes);
                // State 1 does not touch the label; onProgress updates it as playback advances.
                playAnimImage.setImageDrawable(playAnimDrawable);
                playAnimDrawable.start();
                break;
            case 2:
                // The rotation is loaded on each call; the linear interpolator keeps the spin at a
                // constant speed.
                Animation mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.moment_record_buffering_rotate);
                mLoadingAnim.setInterpolator(new LinearInterpolator());
                playButton.setImageResource(loadingIconRes);
                playButton.startAnimation(mLoadingAnim);
                break;
            // Other values only stop the rotation and leave icons, animation and label unchanged.
            default:
                break;
        }
    }

    /**
     * 设置时长
     */
    public void setRecordTime(String time) {
        // A null or non-numeric string leaves millis at 0, and the label then shows zero.
        int millis = 0;

        try {
            // Leading or trailing spaces or a decimal such as "12.5" also throw here, so they too
            // leave millis at 0.
            millis = Integer.valueOf(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setRecordTime(millis);
    }

    /**
     * 设置时长
     */
    public void setRecordTime(int time) {
        // Stored so that state 0 and updateRemainingTime can rebuild the label later.
        recordTime = time;

        // Integer division truncates: 65000 becomes 65 and 1999 becomes 1 before formatting.
        timeText.setText(TimeFormatter.formatDuration(time / 1000));
    }

    /**
     * Reached only from the change-image and delete views, which get this listener only while
     * setEditable(true) is in effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_record_change_image:
                if (recordClickListener != null) {
                    recordClickListener.onChangeImageClicked(changeImageText);
                }
                break;
            case R.id.moment_record_delete:
                if (recordClickListener != null) {
                    recordClickListener.onDeleteClicked(deleteButton);
                }
                break;
        }
    }

    /**
     * Shows recordTime minus progress, so the label counts down: recordTime 65000 and progress
     * 20000 give formatDuration(45).
     */
    private void updateRemainingTime(int currtTime) {
        // The callback passes only progress above 0, so this branch is reached only through other
        // calls of this method.
        if (currtTime == 0) {
            timeText.setText(TimeFormatter.formatDuration(0));
        } else {
            timeText.setText(TimeFormatter.formatDuration((recordTime - currtTime) / 1000));
        }
    }

    /**
     * 显示或隐藏编辑按钮
     */
    public void setEditable(boolean editable) {
        // Showing the controls and attaching this listener go together, so hidden controls cannot
        // report clicks.
        this.editMode = editable;
        if (editMode) {
            deleteButton.setVisibility(VISIBLE);
            changeImageText.setVisibility(VISIBLE);
            changeImageMask.setVisibility(VISIBLE);

            changeImageText.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        } else {
            deleteButton.setVisibility(GONE);
            changeImageText.setVisibility(GONE);
            changeImageMask.setVisibility(GONE);

            changeImageText.setOnClickListener(null);
            deleteButton.setOnClickListener(null);
        }
    }

    /**
     * 设置回调
     */
    public void setOnRecordClickListener(RecordClickListener listener) {
        recordClickListener = listener;
    }

    /**
     * onPlayClicked receives playButton for taps on the button and on the root area; the other two
     * receive the tapped control.
     */
    public interface RecordClickListener {
        void onPlayClicked(View v);

        void onDeleteClicked(View v);

        void onChangeImageClicked(View v);
    }

    /**
     * Maps player events to view state: onReady to buffering (2), onStart and onResume to playing
     * (1), onPause, onStop and onError to stopped (0), onProgress to the countdown; onPreparing
     * and onBufferingUpdate are ignored.
     */
    private static class PlayerCallback implements common.audio.player.callback.PlayerCallback {

        private WeakReference<AudioPlayView> viewRef;

        public PlayerCallback(AudioPlayView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onPreparing(Object obj) {
        }

        @Override
        public void onReady(Object obj) {
            // The view may already be collected while the manager still holds this callback; such
            // events are dropped.
            if (viewRef.get() == null) {
                return;
            }

            // For MomentInfo events, the event's moment is not compared with the tag; the view
            // reacts only if MomentPlayRecordHelper reports its tagged moment as the current one.
            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    // Ready is shown as buffering, and the spin lasts until onStart sets state 1.
                    viewRef.get().setPlayState(2);
                }
            } else if (obj instanceof String) {
                // For String events, the tag's equals decides the match, so the tag must equal the
                // string the player reports.
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(2);
                }
            }
        }

        @Override
        public void onStart(Object obj) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    viewRef.get().setPlayState(1);
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(1);
                }
            }
        }

        @Override
        public void onPause(Object obj) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    viewRef.get().setPlayState(0);
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(0);
                }
            }
        }

        @Override
        public void onResume(Object obj) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    viewRef.get().setPlayState(1);
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(1);
                }
            }
        }

        @Override
        public void onStop(Object obj) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    viewRef.get().setPlayState(0);
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(0);
                }
            }
        }

        @Override
        public void onProgress(Object obj, int progress, int duration) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    // Skipping zero progress keeps the full length on the label until the first
                    // real position arrives.
                    if (progress > 0) {
                        viewRef.get().updateRemainingTime(progress);
                    }
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    if (progress > 0) {
                        viewRef.get().updateRemainingTime(progress);
                    }
                }
            }
        }

        @Override
        public void onBufferingUpdate(Object obj, int progress) {
        }

        @Override
        public void onError(Object obj, int what, int extra) {
            if (viewRef.get() == null) {
                return;
            }

            if (obj instanceof MomentInfo) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null || !(tag instanceof MomentInfo)) {
                    return;
                }

                MomentInfo momentInfo = (MomentInfo) tag;
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(momentInfo)) {
                    // An error sets the same stopped state as onStop, which puts the full clip
                    // length back on the label.
                    viewRef.get().setPlayState(0);
                }
            } else if (obj instanceof String) {
                Object tag = viewRef.get().getTag(R.id.record_play);
                if (tag == null) {
                    return;
                }

                if (tag.equals(obj)) {
                    viewRef.get().setPlayState(0);
                }
            }
        }
    }
}
