/*
 * init must run before the channel and build getters mean anything: it reads the channel number
 * from an asset, the build time from the package file and the first channel stored for this
 * install. All state is static and shared by every caller. The screen getters read system display
 * metrics directly and don't depend on init, and several getters are aliases that return the same
 * value.
 */
package common.access;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The package's channel (asset "channel", as SharedPrefsConfigStore reads it), its build time
 * and the screen metrics.
 */
public class ChannelInfo {
    /**
     * Android, as the browser pages send it in ywctype.
     */
    private static final int CLIENT_TYPE_ANDROID = 1;

    /**
     * 0 before init, or when the asset is missing or not a number.
     */
    private static int channelId;
    /**
     * Empty until init runs.
     */
    private static String firstPublishChannels = "";
    // Until init finds the package's time, the build is taken as old, so a trial check fails
    // closed.
    private static long buildTime;

    public static void init(Context context) {
        channelId = readChannel(context);
        buildTime = readBuildTime(context);
        // The first channel this install ran with is kept across updates.
        SharedPreferences prefs = context.getSharedPreferences("channel_info", Context.MODE_PRIVATE);
        // Example: installed with channel 12 and later updated to a package with 34, this stays
        // "12" while channelId becomes 34; apply writes the first value in the background.
        firstPublishChannels = prefs.getString("first_publish_channels", null);
        if (firstPublishChannels == null) {
            firstPublishChannels = String.valueOf(channelId);
            prefs.edit().putString("first_publish_channels", firstPublishChannels).apply();
        }
    }

    private static int readChannel(Context context) {
        try (InputStream in = context.getAssets().open("channel")) {
            // Reads one chunk of at most 10 bytes and trims whitespace, so "1024\n" gives 1024; an
            // empty asset makes read return -1, the String constructor throws, and the catch gives
            // 0.
            byte[] bytes = new byte[10];
            int length = in.read(bytes);
            return Integer.parseInt(new String(bytes, 0, length).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The time of the package's manifest entry, which the build writes; 0 if it can't be read.
     */
    private static long readBuildTime(Context context) {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            ZipEntry entry = apk.getEntry("AndroidManifest.xml");
            // ZipEntry.getTime returns -1 when the time is unknown; that and any missing entry
            // become 0.
            return entry != null && entry.getTime() > 0 ? entry.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getChannelId() {
        return channelId;
    }

    public static int getChannel() {
        return channelId;
    }

    /**
     * The channel the user came from, sent with logins and requests as user_from.
     */
    public static int getUserFrom() {
        return channelId;
    }

    public static int getClientType() {
        return CLIENT_TYPE_ANDROID;
    }

    public static String getFirstPublishChannels() {
        return firstPublishChannels;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getBuildTime() {
        // Formats in the device's default time zone; with buildTime 0 it prints the epoch in that
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(buildTime));
    }

    public static String getCompileDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(buildTime));
    }

    private static DisplayMetrics metrics() {
        // System-wide metrics, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static int getScreenDensity() {
        return metrics().densityDpi;
    }

    public static int getDpi() {
        return metrics().densityDpi;
    }

    public static float getDensity() {
        return metrics().density;
    }
}
