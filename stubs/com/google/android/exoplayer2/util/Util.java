package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for ExoPlayer's Util (ExoPlayer is not served by the registry): only getUserAgent.
 */
public final class Util {
    private Util() {
    }

    /**
     * "applicationName/versionName (Linux;Android release) ExoPlayerLib", the form that ExoPlayer's
     * data sources send; the version is "?" when the package can't be read.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends in a bare ExoPlayerLib, whereas ExoPlayer appends a slash and its library version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }
}
