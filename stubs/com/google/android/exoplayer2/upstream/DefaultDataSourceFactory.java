package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served by the registry): it
 * keeps the context and user agent with which the stand-in player opens a media uri.
 */
public class DefaultDataSourceFactory {
    public final Context context;
    public final String userAgent;

    /**
     * The meter is ignored here, whereas ExoPlayer passes it to each data source it creates.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }
}
