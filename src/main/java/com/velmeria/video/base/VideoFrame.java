/*
 * A plain mutable holder; nothing here checks the size or format rules in its comment.
 */
package com.velmeria.video.base;

/**
 * One I420 picture: data holds width*height*3/2 bytes or more. format is 2001 for a plain frame
 * and 2002 for a front-camera frame, which is shown mirrored.
 */
public class VideoFrame {
    public byte[] data;
    public int width;
    public int height;
    public int format;
}
