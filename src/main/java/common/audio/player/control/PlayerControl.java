/*
 * Shared playback contract for the MediaPlayer and ExoPlayer backends and for AudioPlayer, which
 * forwards to one of them; both backends echo the tag given to play in their callbacks.
 */
package common.audio.player.control;

import android.net.Uri;

public interface PlayerControl {

    void play(String dataSource, int audioStreamType, Object tag);

    void play(String dataSource, int audioStreamType, boolean looping, Object tag);

    void play(Uri uri, int audioStreamType, boolean looping, Object tag);

    void pause();

    void resume();

    void stop();

    void seekTo(int msec);

    void setSpeakerOn(boolean on);

    boolean isPlaying();

    int getDuration();

    int getPosition();

    Object getTag();

    int getState();

    void release();
}
