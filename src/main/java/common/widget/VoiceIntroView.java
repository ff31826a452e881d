/*
 * An ImageView that plays a voice clip from a URL and switches between a play icon and a stop
 * icon. It owns an AudioPlayer that reports back through the PlayerCallback methods. onPreparing
 * shows the stop icon, onStop and onError restore the play icon and reset progress to 0, and
 * onProgress forwards a percentage to an optional listener. Every icon and listener update goes
 * through postToMainThread, so a callback from any thread touches views only on the main thread.
 * The player is released on detach and recreated on the next attach.
 */
package common.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import call.callcontrol.CallManager;
import call.singlematch.manager.SingleMatchManager;
import common.audio.player.AudioPlayer;
import common.audio.player.callback.PlayerCallback;

public class VoiceIntroView extends ImageView implements PlayerCallback {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    /**
     * playIcon is shown while idle and stopIcon while a clip is preparing or playing; the player
     * callbacks swap between them.
     */
    protected int playIcon = R.drawable.profile_voiceintro_start_selector;
    protected int stopIcon = R.drawable.profile_voiceintro_stop_selector;
    private AudioPlayer player;
    private OnProgressChangedListener progressListener;
    /**
     * Set when onDetachedFromWindow releases the player. onAttachedToWindow recreates the player
     * only when this is true, so the first attach does not build a second player.
     */
    private boolean released;

    public VoiceIntroView(Context context) {
        super(context);
        initPlayer();
    }

    public VoiceIntroView(Context context, int playIcon, int stopIcon) {
        super(context);
        this.playIcon = playIcon;
        this.stopIcon = stopIcon;
        initPlayer();
    }

    public VoiceIntroView(Context context, AttributeSet arrts) {
        super(context, arrts);
        initPlayer();
    }

    private void initPlayer() {
        setImageResource(playIcon);

        if (!isInEditMode()) {
            // In layout preview (edit mode) no player is created, so player stays null there.
            player = new AudioPlayer(AppUtils.getContext(), this, null);
        }
    }

    public void setPlayIcon(int playIcon) {
        this.playIcon = playIcon;
        if (isPlaying()) {
            setImageResource(this.playIcon);
        }
    }

    public void setStopIcon(int stopIcon) {
        this.stopIcon = stopIcon;
        if (!isPlaying()) {
            setImageResource(this.stopIcon);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isPlaying() {
        return player.getState() == 1;
    }

    /**
     * Plays only when isPlaying() is false, and is blocked with a toast while a single
     * match is running or a call is active.
     */
    public void playVoice(String url) {
        // A call made while already playing is ignored: it neither restarts nor switches to the
        // new url.
        if (!isPlaying()) {
            if (SingleMatchManager.isMatching()) {
                AppUtils.showToast(R.string.single_matching_prompt);
                return;
            }
            if (CallManager.isCallActive()) {
                AppUtils.showToast(R.string.common_toast_calling_not_operate);
                return;
            }
            // The clip plays on the music stream; the stop icon appears once the player calls
            // onPreparing.
            player.play(url, AudioManager.STREAM_MUSIC, null);
        }
    }

    public void play(String url) {
        playVoice(url);
    }

    public void stop() {
        stopPlayback();
    }

    public void stopPlayback() {
        // The player is told to stop only when it reports that it is playing, and onStop then
        // resets the icon and progress.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onPreparing(Object caller) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                setImageResource(stopIcon);
            }
        });
    }

    @Override
    public void onReady(Object caller) {

    }

    @Override
    public void onStart(Object caller) {

    }

    @Override
    public void onResume(Object caller) {

    }

    @Override
    public void onPause(Object caller) {

    }

    @Override
    public void onStop(Object caller) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                setImageResource(playIcon);
                if (progressListener != null) {
                    progressListener.onProgressChanged(0);
                }
            }
        });
    }

    @Override
    public void onError(Object caller, int state, int errorMsg) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                setImageResource(playIcon);
                if (progressListener != null) {
                    progressListener.onProgressChanged(0);
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(Object caller, int percent) {

    }

    @Override
    public void onProgress(Object caller, final int position, final int duration) {
        if (progressListener != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Integer percent of the clip played; for example, position 1500 with duration
                    // 6000 gives 1500*100/6000 = 25.
                    progressListener.onProgressChanged(position * 100 / duration);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching after a detach replaces the released player with a new one bound to this
        // view.
        if (released) {
            released = false;
            player = new AudioPlayer(AppUtils.getContext(), this, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the view leaves the window; it is recreated on reattach.
        player.release();
        released = true;
    }

    public void postToMainThread(Runnable task) {
        // Off the main looper the task is queued with View.post. On the main thread it runs at
        // once, so updates are not delayed needlessly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(task);
        } else {
            task.run();
        }
    }
}
