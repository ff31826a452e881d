/*
 * Square tile for a recorded moment: a cover image, a play count or an audition tip, and an icon
 * showing stop, play or buffering. It registers a weakly held PlayerCallback with the
 * AudioPlayerManager singleton. Each playback event changes the icon only when the MomentInfo
 * stored on this view under R.id.record_play is the moment MomentPlayRecordHelper reports as
 * current, so the caller sets that tag. The callback is added at construction, removed on detach
 * and added again on attach.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import common.audio.player.callback.PlayerCallback;

import java.lang.ref.WeakReference;

import moment.data.AudioPlayerManager;
import moment.manager.MomentPlayRecordHelper;
import moment.model.MomentInfo;

public class RecordView extends RelativeLayout {

    private RecyclingImageView imageView;
    private TextView playCountText;
    private ImageView playStopIcon;
    private TextView tipText;
    /**
     * Drawable resource ids chosen in initViews from useBigIcons; buffering always uses the small
     * icon.
     */
    private int bufferingIcon;
    private int playIcon;
    private int stopIcon;
    private PlayStateListener playStateListener;
    private boolean useBigIcons;
    private boolean showDuration;
    private boolean auditionMode;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled indices 0, 1 and 2 give audition mode (default false), big icons (default true)
        // and duration display (default false).
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RecordView, defStyleAttr, 0);
        useBigIcons = t.getBoolean(1, true);
        showDuration = t.getBoolean(2, false);
        auditionMode = t.getBoolean(0, false);
        t.recycle();
        initViews();
    }

    /**
     * Passing the width spec for both sides drops the height spec, so the height always follows
     * the width whatever the layout asks for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让View的宽高显示成一样的。
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void initViews() {
        if (useBigIcons) {
            playIcon = cn.jiubanapp.android.R.drawable.icon_moment_record_view_play_big;
            stopIcon = cn.jiubanapp.android.R.drawable.icon_moment_record_view_stop_big;
        } else {
            playIcon = cn.jiubanapp.android.R.drawable.icon_moment_record_view_play_little;
            stopIcon = cn.jiubanapp.android.R.drawable.icon_moment_record_view_stop_little;
        }
        bufferingIcon = cn.jiubanapp.android.R.drawable.icon_moment_record_view_buffering_little;
        // The view is inflated without a parent and then added, so the root's layout_ attributes
        // from the XML are dropped and this RelativeLayout's default params apply.
        View v = LayoutInflater.from(getContext()).inflate(cn.jiubanapp.android.R.layout.custom_moment_record_view, null);
        addView(v);

        imageView = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.moment_record_image);
        tipText = (TextView) findViewById(cn.jiubanapp.android.R.id.text_tip);
        playCountText = (TextView) findViewById(cn.jiubanapp.android.R.id.moment_record_play_count);
        playStopIcon = (ImageView) findViewById(cn.jiubanapp.android.R.id.play_or_stop);
        playStopIcon.setImageResource(playIcon);

        // Audition mode shows the tip in place of the play count; setPlayCount reverses this.
        if (auditionMode) {
            tipText.setText(cn.jiubanapp.android.R.string.moment_audition);
            tipText.setVisibility(VISIBLE);
            playCountText.setVisibility(GONE);
        }else {
            tipText.setVisibility(GONE);
        }
        // Registered here, so events arrive even before the view is attached.
        playStateListener = new PlayStateListener(RecordView.this);
        AudioPlayerManager.getInstance().addListener(playStateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playStateListener != null) {
            // Removing first keeps a single registration when the view is attached after
            // construction or attached again.
            AudioPlayerManager.getInstance().removeListener(playStateListener);
            AudioPlayerManager.getInstance().addListener(playStateListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playStateListener != null) {
            // A detached view stops getting events; because the listener holds the view weakly, a
            // view that is never detached can still be collected.
            AudioPlayerManager.getInstance().removeListener(playStateListener);
        }
    }

    public RecyclingImageView getImageView() {
        return imageView;
    }


    public void setPlayCount(int count) {
        playCountText.setVisibility(VISIBLE);
        tipText.setVisibility(GONE);
        // A count of 0 shows the click-to-play prompt instead of a number.
        if (count == 0) {
            playCountText.setText(cn.jiubanapp.android.R.string.moment_record_play_click);
            return;
        }

        String str;
        // Counts from 1 to 9999 are shown as they are, larger ones as "9999+". For example, 42
        // becomes the count label, a space and 42, and 12345 gives "9999+".
        if (count > 0 && count < 10000) {
            str = String.valueOf(count);
        } else {
            str = "9999+";
        }
        str = getContext().getString(cn.jiubanapp.android.R.string.moment_record_play_count) + " " + str;
        playCountText.setText(str);
    }

    public void setPlayState(int state) {
        // Clearing first stops a running buffering spin whichever state follows; an unknown state
        // does only this and leaves the icon as it is.
        playStopIcon.clearAnimation();
        // state: 0-stop 1-play 2-buffering
        switch (state) {
            case 0:// 停止播放或暂停
                playStopIcon.setImageResource(playIcon);
                break;
            case 1:// 正在播放
                playStopIcon.setImageResource(stopIcon);
                break;
            case 2:// 缓冲
                Animation a = AnimationUtils.loadAnimation(getContext(), cn.jiubanapp.android.R.anim.moment_record_buffering_rotate);
                // A linear interpolator keeps the spin at an even speed.
                a.setInterpolator(new LinearInterpolator());
                playStopIcon.setImageResource(bufferingIcon);
                playStopIcon.startAnimation(a);
            default:
                break;
        }
    }

    /**
     * Static, and holding the view weakly, so the singleton manager does not keep the view alive;
     * once the view is collected, every callback does nothing. Each handler requires the event tag
     * to be a MomentInfo but matches on the view's own record_play tag.
     */
    private static class PlayStateListener implements PlayerCallback {
        private WeakReference<RecordView> viewRef;

        public PlayStateListener(RecordView recordView) {
            viewRef = new WeakReference<>(recordView);
        }

        /**
         * Preparing, buffering-update and progress events leave the icon unchanged.
         */
        @Override
        public void onPreparing(Object tag) {
        }

        @Override
        public void onStart(Object tag) {// 可以播放
            RecordView view = viewRef.get();
            if (view != null && tag instanceof MomentInfo) {
                MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                    view.setPlayState(1);
                }
            }
        }

        /**
         * Ready maps to state 2, the buffering spinner, not to playing; only onStart and onResume
         * set the playing icon.
         */
        @Override
        public void onReady(Object tag) {// 可以播放
           RecordView view = viewRef.get();
               if (view != null && tag instanceof MomentInfo) {
                  MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
                 if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                     view.setPlayState(2);
                     }
                  }
        }

        /**
         * Stop, error and pause all return the icon to the play state.
         */
        @Override
        public void onStop(Object tag) {// 播放完毕
            RecordView view = viewRef.get();
            if (view != null && tag instanceof MomentInfo) {
                MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                    view.setPlayState(0);
                }
            }
        }

        @Override
        public void onError(Object tag, int what, int extra) {
            RecordView view = viewRef.get();
            if (view != null && tag instanceof MomentInfo) {
                MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                    view.setPlayState(0);
                }
            }
        }
        @Override
        public void onPause(Object tag) {
            RecordView view = viewRef.get();
            if (view != null && tag instanceof MomentInfo) {
                MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
            if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                view.setPlayState(0);
                }
            }
        }

        @Override
        public void onResume(Object tag) {
            RecordView view = viewRef.get();
            if (view != null && tag instanceof MomentInfo) {
                MomentInfo info = (MomentInfo) view.getTag(cn.jiubanapp.android.R.id.record_play);
                if (MomentPlayRecordHelper.getInstance().isCurrentMoment(info)) {
                    view.setPlayState(1);
                }
            }
        }

        @Override
        public void onBufferingUpdate(Object tag, int percent) {
        }

        @Override
        public void onProgress(Object tag, int progress, int max) {
        }
    }
}
