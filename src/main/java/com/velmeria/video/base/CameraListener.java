/*
 * Callbacks for a preview surface texture becoming available, each video frame with its byte
 * length, and camera readiness.
 */
package com.velmeria.video.base;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public interface CameraListener {
    void onSurfaceTextureAvailable(SurfaceTexture texture);
    void onVideoFrame(int len, ByteBuffer data);
    void onCameraReady();
}
