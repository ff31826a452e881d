package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer is not served by the registry): a listener
 * argument type only.
 */
public class PlaybackParameters {
}
