/*
 * Defines the playback contract that player implementations share. It covers data source and
 * surface setup, transport controls, state queries, and listener interfaces for preparation,
 * completion, buffering, seeking, size changes, errors and info events.
 */
package moment.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public interface VideoPlayer {

    interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer player, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(VideoPlayer player);
    }

    /**
     * The last two arguments form a ratio; AndroidMediaPlayer always passes 1 and 1.
     */
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoPlayer player, int width, int height, int sar_num, int sar_den);
    }

    /**
     * The boolean result says whether the error was handled. BaseVideoPlayer passes it back to the
     * engine, and a missing listener yields false.
     */
    interface OnErrorListener {
        boolean onError(VideoPlayer player, int what, int extra);
    }

    /**
     * Returns whether the info event was handled; the result is passed back to the engine in the
     * same way as onError's.
     */
    interface OnInfoListener {
        boolean onInfo(VideoPlayer player, int what, int extra);
    }

    void setVolume(float leftVolume, float rightVolume);

    /**
     * Takes a position in milliseconds; AndroidMediaPlayer narrows it to an int.
     */
    void seekTo(long msec) throws IllegalStateException;

    @TargetApi(14)
    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setAudioStreamType(int streamtype);

    void setLooping(boolean looping);

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    /**
     * Milliseconds; AndroidMediaPlayer returns 0 when the engine's state forbids the query, and
     * getDuration behaves the same way.
     */
    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();
}
