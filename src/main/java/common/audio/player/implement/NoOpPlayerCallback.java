/*
 * A PlayerCallback whose every method ignores its event, for callers that need a non-null callback
 * but do not react to playback. The class is not final, so a subclass can override only the events
 * it needs.
 */
package common.audio.player.implement;

import common.audio.player.callback.PlayerCallback;

public class NoOpPlayerCallback implements PlayerCallback {
    @Override
    public void onPreparing(Object tag) {

    }

    @Override
    public void onBufferingUpdate(Object tag, int percent) {

    }

    @Override
    public void onError(Object tag, int what, int extra) {

    }

    @Override
    public void onStart(Object tag) {

    }

    @Override
    public void onProgress(Object tag, int currentPosition, int totalDuration) {

    }

    @Override
    public void onStop(Object tag) {

    }

    @Override
    public void onResume(Object tag) {

    }

    @Override
    public void onPause(Object tag) {

    }

    @Override
    public void onReady(Object tag) {

    }
}
