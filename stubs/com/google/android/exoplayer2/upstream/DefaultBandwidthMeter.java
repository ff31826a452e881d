package com.google.android.exoplayer2.upstream;

import android.os.Handler;

/**
 * Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served by the registry). The
 * stand-in player streams through the platform player, which measures nothing for the app.
 */
public class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }

    /**
     * Handler and listener are ignored, so no bandwidth events are ever sent, unlike ExoPlayer's
     * meter.
     */
    public DefaultBandwidthMeter(Handler eventHandler, Object eventListener) {
    }
}
