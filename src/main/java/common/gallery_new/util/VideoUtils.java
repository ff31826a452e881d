/*
 * Passes a video path straight to the audio device helper's duration lookup and returns its result
 * unchanged.
 */
package common.gallery_new.util;

import common.audio.AudioDeviceUtils;

/**
 * Video file helpers.
 */
public class VideoUtils {

    /**
     * The video's length in seconds, 0 if it can't be read.
     */
    public static int getDuration(String path) {
        return AudioDeviceUtils.getDurationFromPath(path);
    }
}
