/*
 * Runs a clip cut whose ffmpeg command cannot succeed and expects copySamples to report the
 * failure as false instead of throwing.
 */
package com.velmeria.videoeditor.clip;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ffmpeg cut that Transcoder runs for FileClipper. */
@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {
    @Test
    public void aCutThatFfmpegCannotMakeIsReportedAsFailed() {
        // The stand-in ffmpeg fails every command, as it does for a clip it cannot read.
        Transcoder transcoder = new Transcoder("/sdcard/in.mp4", "/sdcard/out.mp4_temp.mp4", 2000000, 5000000);
        assertFalse(transcoder.copySamples(-1));
    }
}
