/*
 * Adapts the platform MediaPlayer to the VideoPlayer contract. Most calls forward directly, while
 * the query methods turn IllegalStateException into false or 0. A single WeakPlayerListener is
 * registered for all seven MediaPlayer callbacks and passes each one into the notify methods
 * inherited from BaseVideoPlayer, which hand the event to the caller's listeners. release and
 * reset both clear the caller's listeners and re-register the internal relay, so callers must set
 * their listeners again after either call. The lock guards construction of the MediaPlayer and
 * setDisplay's check of the released flag.
 */
package moment.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class AndroidMediaPlayer extends BaseVideoPlayer {

    /**
     * Monitor used only by the constructor and setDisplay.
     */
    private final Object lock = new Object();
    private final WeakPlayerListener listener;
    private final MediaPlayer mediaPlayer;
    private String sourcePath;
    private MediaDataSource mediaDataSource;
    /**
     * Set by release; setDisplay checks it so that no display is attached to a released
     * MediaPlayer.
     */
    private boolean released;

    public AndroidMediaPlayer() {
        synchronized (lock) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The relay holds this player only weakly, and it must exist before attachListeners
        // registers it.
        listener = new WeakPlayerListener(this);
        attachListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        synchronized (lock) {
            if (!released) {
                mediaPlayer.setDisplay(sh);
            }
        }
    }

    @TargetApi(14)
    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @TargetApi(14)
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(final String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        sourcePath = path;
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            mediaPlayer.setDataSource(uri.getPath());
        } else {
            mediaPlayer.setDataSource(path);
        }
    }

    /**
     * Closes the optional MediaDataSource and logs and swallows any IOException. The reference is
     * dropped in every case, so a second call does nothing.
     */
    private void releaseMediaDataSource() {
        if (mediaDataSource != null) {
            try {
                mediaDataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaDataSource = null;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * MediaPlayer throws when it is queried in an invalid state, for example after release, and
     * that case reports not playing.
     */
    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // MediaPlayer.seekTo takes an int, so the position is narrowed; values above
        // Integer.MAX_VALUE milliseconds wrap around.
        mediaPlayer.seekTo((int) msec);
    }

    /**
     * Returns 0 instead of throwing when the MediaPlayer's state forbids the query; getDuration
     * uses the same fallback.
     */
    @Override
    public long getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Frees the platform player, closes any data source and drops the caller's listeners. The
     * internal relay is registered again afterwards.
     */
    @Override
    public void release() {
        released = true;
        mediaPlayer.release();
        releaseMediaDataSource();
        clearListeners();
        attachListeners();
    }

    /**
     * Returns the MediaPlayer to its idle state and ignores an IllegalStateException. It then does
     * the same cleanup as release without setting released, so the player can take a new data
     * source.
     */
    @Override
    public void reset() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException ignore) {
        }
        releaseMediaDataSource();
        clearListeners();
        attachListeners();
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnVideoSizeChangedListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnInfoListener(listener);
    }

    /**
     * Passes MediaPlayer callbacks to the outer player's notify methods and does nothing once the
     * weakly held player has been collected.
     */
    private class WeakPlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        public final WeakReference<AndroidMediaPlayer> playerRef;

        public WeakPlayerListener(AndroidMediaPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returns false when the player is gone or no info listener handled the event, which
            // tells MediaPlayer the event was not handled.
            return playerRef.get() != null && notifyInfo(what, extra);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // A false result makes MediaPlayer go on to call onCompletion, as the platform does
            // for unhandled errors. It comes from a collected player or from an error listener
            // that is absent or declines the error.
            return playerRef.get() != null && notifyError(what, extra);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (playerRef.get() != null) {
                // The platform callback carries no aspect-ratio data, so a 1/1 ratio is passed.
                notifyVideoSizeChanged(width, height, 1, 1);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (playerRef.get() != null) {
                notifySeekComplete();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (playerRef.get() != null) {
                notifyBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (playerRef.get() != null) {
                notifyCompletion();
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (playerRef.get() != null) {
                notifyPrepared();
            }
        }
    }
}
