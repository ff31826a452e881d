package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer is not served by the registry): a
 * listener argument type only.
 */
public class TrackSelectionArray {
}
