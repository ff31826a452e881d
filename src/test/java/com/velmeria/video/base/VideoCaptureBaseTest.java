/*
 * Sets a beauty filter index and an overlay text on a screen sender that has no camera session.
 * The test passes if neither setter throws.
 */
package com.velmeria.video.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velmeria.video.chat.ScreenFrameSender;

/** Beauty level and overlay set on a sender before any camera session exists. */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureBaseTest {
    @Test
    public void filterAndOverlayCanBeSetBeforeASessionStarts() {
        // A screen sender, as LMVideoMgr.tryCaptureScreen makes it, never starts a camera session.
        ScreenFrameSender sender = new ScreenFrameSender(RuntimeEnvironment.getApplication(), null);
        sender.setFilterIndex(2);
        sender.setOverlayText("sticker");
    }
}
