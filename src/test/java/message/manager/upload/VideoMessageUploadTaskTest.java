/*
 * Gives a message a video attachment whose file paths do not exist and starts its upload. It
 * expects the message to be in state 3 as soon as the call returns, with no wait.
 */
package message.manager.upload;

import static org.junit.Assert.assertEquals;

import message.data.Message2;
import message.data.VideoAttachmentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video message is uploaded before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class VideoMessageUploadTaskTest {
    @Test
    public void aVideoWhoseFileIsGoneFailsToSend() {
        VideoAttachmentData video = new VideoAttachmentData();
        video.setSavePath("/no/such/video.mp4");
        video.setVideoLocalPath("/no/such/video_small.mp4");
        Message2 message = new Message2();
        message.addData(video);

        // The state is read directly after this call, so the failure has to be recorded before it
        // returns.
        AttachmentUploadManager.startVideoUpload(41, message, 0);
        assertEquals(3, message.getState());
    }
}
