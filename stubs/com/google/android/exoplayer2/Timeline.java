package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Timeline (ExoPlayer is not served by the registry): the app only logs it.
 */
public class Timeline {
}
