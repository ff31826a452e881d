package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served by the registry). The
 * stand-in player plays a single audio stream, so there is nothing to select.
 */
public class DefaultTrackSelector {
    /**
     * The factory is ignored here, whereas ExoPlayer's selector builds its selections with it.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
