/*
 * Each getRotation call opens the file with a new MediaMetadataRetriever, reads the rotation tag
 * and always releases the retriever; any failure gives 0.
 */
package com.velmeria.videoeditor.preview;

import android.media.MediaMetadataRetriever;

import com.velmeria.videoeditor.EditLog;

/**
 * Reads the display rotation, in degrees, that a video file's metadata asks for.
 */
public class RotationProbe {
    private final String path;

    public RotationProbe(String path) {
        this.path = path;
    }

    /**
     * 0 when the file has no rotation tag or cannot be read.
     */
    public int getRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The tag is a decimal string such as "90"; a non-numeric value throws
            // NumberFormatException, which the catch turns into 0.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            EditLog.log("read rotation failed: " + e.getMessage());
            return 0;
        } finally {
            // Runs after the return value is computed, on success and failure alike; release
            // errors are only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                EditLog.log("release retriever failed: " + e.getMessage());
            }
        }
    }
}
