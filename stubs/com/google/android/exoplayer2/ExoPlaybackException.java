package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served by the registry): the
 * error that SimpleExoPlayer hands to onPlayerError.
 */
public class ExoPlaybackException extends Exception {
    /**
     * Holds only a message, whereas ExoPlayer's error also carries an error type.
     */
    public ExoPlaybackException(String message) {
        super(message);
    }
}
