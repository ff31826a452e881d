/*
 * Holds the settings as public, mutable fields; the constructor fills them in the order they are
 * declared.
 */
package com.velmeria.video.base;

/**
 * Settings of one camera capture session: the camera frame size, the size of the frames read back
 * for output, the mirroring and rotation of the camera, and the raw resource ids of the two beauty
 * model files.
 */
public class CaptureConfig {
    public int width;
    public int height;
    public int outputWidth;
    public int outputHeight;
    public boolean mirror;
    public int rotation;
    public int licenceRes;
    public int modelRes;

    /**
     * No value is checked or converted here, so sizes and resource ids reach users exactly as
     * passed.
     */
    public CaptureConfig(int width, int height, int outputWidth, int outputHeight, boolean mirror,
            int rotation, int licenceRes, int modelRes) {
        this.width = width;
        this.height = height;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.mirror = mirror;
        this.rotation = rotation;
        this.licenceRes = licenceRes;
        this.modelRes = modelRes;
    }
}
