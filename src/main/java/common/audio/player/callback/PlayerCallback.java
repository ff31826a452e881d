package common.audio.player.callback;

/**
 * Playback events, each carrying the tag passed to play.
 */
public interface PlayerCallback {
    /** Called when player is about to start. */
    void onPreparing(Object tag);
    /** Called to report buffer updates. */
    void onBufferingUpdate(Object tag, int percent);
    /** Called to report errors. */
    void onError(Object tag, int what, int extra);
    /** Called when playback starts. */
    void onStart(Object tag);
    /** Called to report playback progresses. */
    void onProgress(Object tag, int currentPosition, int totalDuration);
    /** Called when playback stops. */
    void onStop(Object tag);
    /** Called when playback resumes. */
    void onResume(Object tag);
    /** Called when playback pauses. */
    void onPause(Object tag);
    /** Called after onPreparing when buffering begins. */
    void onReady(Object tag);
}
