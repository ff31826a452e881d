/*
 * Clips a video file by probing its tracks with MediaExtractor, handing the clip window to a
 * Transcoder that writes a temporary file, and running qtfaststart to produce the final output.
 * clipFile returns 2 if the source cannot be opened, 1 if a track format cannot be read, 3 if the
 * clip point is at or past the video duration, 4 if the copy fails, otherwise 0. The static
 * transcodeFile methods pass straight through to Transcoder.
 */
package com.velmeria.videoeditor.clip;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.velmeria.ffmpeg.FFmpegNativeBridge;
import com.velmeria.videoeditor.EditLog;
import com.velmeria.videoeditor.preview.RotationProbe;

import java.io.File;

public class FileClipper {
    private MediaExtractor extractor;
    private BaseClipper transcoder;

    /**
     * The native check signals decodable input with 0; any other value gives false.
     */
    public static boolean canDecode(String filePath) {
        int ret = FFmpegNativeBridge.canDecode(filePath);

        if (ret != 0) {
            return false;
        }

        return true;
    }

    public int clipFile(String inputPath, String outputPath, long clipPoint, long clipLength) {
        EditLog.log("Start clipFile " + inputPath);

        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;
        int videoTrack = 0;
        int audioTrack = 0;
        int rotation = 0;

        // The temporary file sits beside the output with a suffix, so out.mp4 becomes
        // out.mp4_temp.mp4; it is deleted once the final file is written.
        String clipPath = outputPath + "_temp.mp4";

        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inputPath);
        } catch (Exception e) {
            Log.e("lmv_edit", "error path" + e.getMessage());
            return 2;
        }

        int maxInputSize = 0;

        long videoDuration = 0;

        // If several video tracks exist the last one wins; with none, maxInputSize stays 0 and the
        // clip point is never checked.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            try {
                MediaFormat format = extractor.getTrackFormat(i);
                String mine = format.getString(MediaFormat.KEY_MIME);

                if (mine.startsWith("video/")) {
                    maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    videoDuration = format.getLong(MediaFormat.KEY_DURATION);
                    videoTrack = i;
                    videoFormat = format;

                    // KEY_ROTATION is only available from Android M, so older systems and files
                    // lacking the key fall back to RotationProbe reading the file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (format.containsKey(MediaFormat.KEY_ROTATION))
                            rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                        else {
                            rotation = new RotationProbe(inputPath).getRotation();
                        }
                    } else {
                        rotation = new RotationProbe(inputPath).getRotation();
                    }

                    if (clipPoint >= videoDuration) {
                        Log.e("lmv_edit", "clip point is error!， clipPoint=" + clipPoint + " videoDuration=" + videoDuration);
                        return 3;
                    }

                    // Times are microseconds, like KEY_DURATION. A length running past the end is
                    // cut to fit: duration 10,000,000, clipPoint 8,000,000 and clipLength
                    // 5,000,000 give clipLength 2,000,000; a length of 0 is left alone.
                    if (clipLength != 0 && (clipPoint + clipLength) >= videoDuration) {
                        clipLength = videoDuration - clipPoint;
                    }
                } else if (mine.startsWith("audio/")) {
                    audioTrack = i;
                    audioFormat = format;
                }

                Log.d("lmv_edit", "file mime is " + mine);
            } catch (Exception e) {
                Log.e("lmv_edit", " read error " + e.getMessage());
                return 1;
            }
        }

        // Transcoder overrides copySamples to run ffmpeg on inputPath itself, so the extractor
        // above only probes formats and is never handed over.
        transcoder = new Transcoder(inputPath, clipPath, clipPoint, clipLength);
        transcoder.allocateBuffer(maxInputSize);

        transcoder.setTracks(videoFormat, audioFormat, videoTrack, audioTrack);
        transcoder.setRotation(rotation);

        if (!transcoder.copySamples(-1)) {
            extractor.release();
            return 4;
        }

        extractor.release();

        // The result of qtfaststart is not checked, and the temporary file is removed afterwards
        // either way.
        FFmpegNativeBridge.qtfaststart(clipPath, outputPath);

        File temp = new File(clipPath);
        if (temp.exists()) {
            temp.delete();
        }

        EditLog.log("Finish clipFile " + inputPath +" output " + outputPath);

        // Returns 0 whether or not qtfaststart produced outputPath.
        return 0;
    }

    public static int transcodeFile(String inputPath, String outputPath) {
        return Transcoder.transcode(inputPath, outputPath);
    }

    public static int transcodeFile(String inputPath, String outputPath, int maxBitrate) {
        return Transcoder.transcode(inputPath, outputPath, maxBitrate);
    }
}
