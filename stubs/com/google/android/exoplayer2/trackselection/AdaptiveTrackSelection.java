package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Stand-in for ExoPlayer's AdaptiveTrackSelection (ExoPlayer is not served by the registry). The
 * stand-in player plays a single audio stream, so there is nothing to adapt.
 */
public class AdaptiveTrackSelection {
    public static final class Factory {
        /**
         * The meter is ignored here, whereas ExoPlayer's factory uses it to choose bitrates.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
