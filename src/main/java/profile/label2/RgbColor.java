/*
 * Immutable red, green and blue components, with helpers that read colour resources into them. The
 * two gradient helpers each return a start and end pair from the profile accompany colour
 * resources, and every helper returns null when the context is null.
 */
package profile.label2;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import cn.jiubanapp.android.R;

public class RgbColor {
    private int red;
    private int green;
    private int blue;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public static RgbColor[] getFirstGradient(Context context) {
        if (context == null) {
            return null;
        }
        // Index 0 holds the start colour and index 1 the end colour.
        RgbColor[] colors = new RgbColor[2];
        colors[0] = fromColorRes(context, R.color.profile_accompany_bg_first_start);
        colors[1] = fromColorRes(context, R.color.profile_accompany_bg_first_end);
        return colors;
    }

    public static RgbColor[] getLastGradient(Context context) {
        if (context == null) {
            return null;
        }
        RgbColor[] colors = new RgbColor[2];
        colors[0] = fromColorRes(context, R.color.profile_accompany_bg_last_start);
        colors[1] = fromColorRes(context, R.color.profile_accompany_bg_last_end);
        return colors;
    }

    public static RgbColor fromColorRes(Context context, int res) {
        if (context == null) {
            return null;
        }
        // Masking with 0xffffff drops the alpha byte, and the hex string round trip gives back the
        // same number. For 0xFF3366CC this yields 0x3366CC, then red 51, green 102 and blue 204.
        int color = ContextCompat.getColor(context, res);
        int intColor = Integer.parseInt(Integer.toHexString(color & 0xffffff), 16);
        int red = (intColor & 0xff0000) >> 16;
        int green = (intColor & 0xff00) >> 8;
        int blue = intColor & 0xff;
        return new RgbColor(red, green, blue);
    }
}
