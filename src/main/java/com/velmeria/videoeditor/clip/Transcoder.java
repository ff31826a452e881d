/*
 * Builds and runs ffmpeg command lines through the native bridge to re-encode video as H.264 with
 * AAC audio, scaled to at most 720×720 pixels of area with even sides and a capped video bitrate.
 * The instance form, used by FileClipper, cuts the clip window given in microseconds; the static
 * transcode converts a whole file, skips re-encoding when the source already meets the limits, and
 * uses a static running flag to refuse a second call while one is in progress.
 */
package com.velmeria.videoeditor.clip;

import com.velmeria.ffmpeg.FFmpegNativeBridge;

import java.io.File;

public class Transcoder extends BaseClipper {
    private String inputPath = null;
    private String outputPath = null;

    public Transcoder(String inputPath, String outputPath, long clipPoint, long clipLength) {
        super(null, null, clipPoint, clipLength);

        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public boolean copySamples(int extraTag) {
        // Microseconds become whole seconds, dropping fractions, then HH:MM:SS: 3,725,000,000
        // gives 3725 s, shown as 01:02:05.
        long start = clipStart/1000000;
        String startTime = String.format("%02d:%02d:%02d", (start/3600), ((start % 3600)/60), (start % 60));

        long length = clipDuration/1000000;
        String lengthTime = String.format("%02d:%02d:%02d", (length/3600), ((length % 3600)/60), (length % 60));

        int [] videoInfo = new int[6];
        // getVideoInfo fills the array: slots 0 and 1 are width and height, 3 the bit rate,
        // divided by 1000 to match the k suffix, and 4 the rotation.
        FFmpegNativeBridge.getVideoInfo(inputPath, videoInfo);

        int videoW = videoInfo[0];
        int videoH = videoInfo[1];
        int videoBitRate = videoInfo[3]/1000;
        int rotate = videoInfo[4];

        int width = videoW;
        int height = videoH;
        // A 90 or 270 degree rotation swaps the sides so scaling matches the displayed
        // orientation.
        if (rotate == 90 || rotate == 270) {
            width = videoH;
            height = videoW;
        }

        float scale = 1;

        // Scaling keeps the aspect ratio while bringing the area down to 518,400: 1920×1080 has
        // 2,073,600, so scale is sqrt(0.25) = 0.5, giving 960×540.
        if (width * height > 720 * 720) {
            scale = (float) Math.sqrt((float) (720 * 720) / (width * height));
        }

        width = (int) (width * scale);
        height = (int) (height * scale);

        // Odd sides lose one pixel, so 719 becomes 718, since libx264 needs even sides for 4:2:0
        // output.
        if (width % 2 != 0) {
            width -= 1;
        }

        if (height % 2 != 0) {
            height -= 1;
        }

        String scaleString = String.format("scale=%d:%d", width, height);

        String maxBitrateString = "1600k";
        // The video bitrate is capped at 1600k; a lower source rate such as 1,200,000 b/s is kept
        // as 1200k.
        if (videoBitRate < 1600) {
            maxBitrateString = String.format("%dk", videoBitRate);
        }

        String[] command = {"ffmpeg", "-i", inputPath, "-y", "-ss", startTime, "-t", lengthTime, "-c:v", "libx264", "-c:a",
                "aac", "-vf", scaleString, "-preset", "veryfast", "-b:v", maxBitrateString, "-b:a", "96k", outputPath};
        // Reports true only when ffmpeg returns 0.
        int ret = FFmpegNativeBridge.runCommand(command);

        return ret == 0;
    }

    private static boolean running = false;

    // Returns 0 on success, 4 if ffmpeg fails, 5 or 7 if the output is missing, 6 if a transcode is already running.
    public static int transcode(String inputPath, String outputPath, int maxBitrate) {
        if (running) {
            return 6;
        }

        // Every return below clears the flag again before leaving.
        running = true;

        int [] videoInfo = new int[6];
        FFmpegNativeBridge.getVideoInfo(inputPath, videoInfo);

        int videoW = videoInfo[0];
        int videoH = videoInfo[1];
        int videoBitRate = videoInfo[3]/1000;
        int rotate = videoInfo[4];
        int iFrame = videoInfo[2];

        // When bitrate, raw area and the iFrame slot all fit, the file is only rewritten by
        // qtfaststart, with no re-encoding.
        if (videoBitRate <= maxBitrate && (videoInfo[0] * videoInfo[1] <= 720*720) && iFrame ==1) {
            int ret = FFmpegNativeBridge.qtfaststart(inputPath, outputPath);
            if (ret == 0) {
                File file = new File(outputPath);

                if (!file.exists()) {
                    running = false;
                    return 5;
                }

                running = false;
                return 0;
            } else {
                running = false;
                return 4;
            }
        }

        String transcodePath = outputPath + "_temp.mp4";

        int width = videoW;
        int height = videoH;
        if (rotate == 90 || rotate == 270) {
            width = videoH;
            height = videoW;
        }

        float scale = 1;

        if (width * height > 720 * 720) {
            scale = (float) Math.sqrt((float) (720 * 720) / (width * height));
        }

        width = (int) (width * scale);
        height = (int) (height * scale);

        if (width % 2 != 0) {
            width -= 1;
        }

        if (height % 2 != 0) {
            height -= 1;
        }

        String scaleString = String.format("scale=%d:%d", width, height);

        String maxBitrateString = String.format("%dk", maxBitrate);
        // The cap here is maxBitrate instead of a fixed 1600k, and a lower source rate still wins.
        if (videoBitRate < maxBitrate) {
            maxBitrateString = String.format("%dk", videoBitRate);
        }

        String[] command = {"ffmpeg", "-i", inputPath, "-y", "-c:v", "libx264", "-c:a",
                "aac", "-vf", scaleString, "-preset", "veryfast", "-b:v", maxBitrateString, "-b:a", "96k", transcodePath};
        int ret = FFmpegNativeBridge.runCommand(command);

        // The temporary file is finalized and deleted before ffmpeg's result is checked, so it is
        // removed on failure too; only the output's existence is checked, not qtfaststart's
        // result.
        FFmpegNativeBridge.qtfaststart(transcodePath, outputPath);

        File tempFile = new File(transcodePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        running = false;

        if (ret == 0) {
            File file = new File(outputPath);
            if (!file.exists()) {
                return 7;
            }

            return 0;
        } else {
            return 4;
        }
    }

    public static int transcode(String inputPath, String outputPath) {
        return transcode(inputPath, outputPath, 1600);
    }
}
