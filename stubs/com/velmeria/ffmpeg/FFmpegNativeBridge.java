// Stand-in for the app's native FFmpeg library (libffmpeg and its JNI bridge), which can't be had
// here. It answers as a missing library would: nothing can be decoded, probed or run, so every
// call reports failure and no video information is made up.
package com.velmeria.ffmpeg;

public class FFmpegNativeBridge {
    private static final int NOT_AVAILABLE = -1;

    public static int canDecode(String filePath) {
        return NOT_AVAILABLE;
    }

    /** Leaves videoInfo untouched. */
    public static int getVideoInfo(String filePath, int[] videoInfo) {
        return NOT_AVAILABLE;
    }

    public static int runCommand(String[] command) {
        return NOT_AVAILABLE;
    }

    public static int qtfaststart(String inputPath, String outputPath) {
        return NOT_AVAILABLE;
    }
}
