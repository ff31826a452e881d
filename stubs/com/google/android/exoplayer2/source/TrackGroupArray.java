package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer is not served by the registry): a listener
 * argument type only.
 */
public class TrackGroupArray {
}
