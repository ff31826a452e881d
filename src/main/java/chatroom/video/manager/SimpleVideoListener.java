/*
 * Adapter with empty bodies for every LMVideoMgr.VideoEventCallback method in this class, so
 * subclasses override only the events they care about. It is abstract and must be subclassed. Any
 * callback left unoverridden is silently ignored, including the capture and playback loss-rate
 * reports and the alive-packet timeout.
 */
package chatroom.video.manager;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.velmeria.video.chat.LMVideoMgr;

public abstract class SimpleVideoListener implements LMVideoMgr.VideoEventCallback {


    @Override
    public void onSessionStarted(int sessionId) {

    }

    @Override
    public void onSessionStopped() {

    }

    @Override
    public void onDisplayStarted(long ssrc, int status) {

    }

    @Override
    public void onDisplaySwitched(long ssrc, int width) {

    }

    @Override
    public void onDisplayStopped(long ssrc) {

    }

    @Override
    public void onPlaybackSizeReset(GLSurfaceView glSurfaceView, int width, int height) {

    }

    @Override
    public void onCaptureStarted(int status) {

    }

    @Override
    public void onCaptureStopped() {

    }

    @Override
    public void onVideoSizeChanged(GLSurfaceView glSurfaceView, long ssrc, int width, int height) {

    }

    @Override
    public void onVideoFrameCaptured(long ssrc, Bitmap bitmap) {

    }

    @Override
    public void onAlivePacketTimeout() {

    }

    @Override
    public void onCaptureLostRate(float lostRate) {

    }

    @Override
    public void onPlayStreamLostRate(long streamId, float lostRate, float jitterRate) {

    }
}
