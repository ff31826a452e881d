/*
 * The calls run in order: setSurface, then decode for each encoded frame, with renderOutput to
 * push out what is ready, and release at the end. The codec and surface are shared fields, so
 * setSurface can move a running codec to a new output, and decode builds the codec lazily from
 * whichever surface is set. Failures come back as return codes and log lines, not exceptions.
 */
package com.velmeria.video.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.velmeria.video.util.DisplayUtil;
import com.velmeria.video.util.Logger;

import java.nio.ByteBuffer;

/**
 * An H.264 MediaCodec decoder that renders into a SurfaceTexture. The codec is built on the first
 * decode after a surface is set; the stream's own SPS/PPS configure the picture size, which is
 * reported through DecodeCallback together with the visible part of the decoded buffer.
 */
public class HardwareDecoder {
    private static final String MIME_TYPE = "video/avc";

    public interface DecodeCallback {
        void onDecodedSizeChanged(DisplayUtil.IntSize videoSize, DisplayUtil.FloatRect relativeRect);
    }

    /**
     * Null until the first decode after a surface is set, and again after releaseCodec, so the
     * next decode builds a fresh codec.
     */
    private MediaCodec codec = null;
    private Surface surface = null;
    private DecodeCallback callback = null;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Points the output at a new texture. A running codec switches over where the platform allows
     * it, otherwise it is dropped and rebuilt by the next decode. Returns false on failure.
     */
    public boolean setSurface(SurfaceTexture texture) {
        if (texture == null) {
            return false;
        }
        // The new Surface is made first, so a failed switch keeps the old output and only the new
        // surface is released.
        Surface newSurface = new Surface(texture);
        if (codec != null) {
            // setOutputSurface exists from API 23; below that the codec is dropped and decode
            // later configures a new one on the new surface.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    codec.setOutputSurface(newSurface);
                } catch (Exception e) {
                    Logger.warning("decoder setOutputSurface failed: " + e.getMessage());
                    newSurface.release();
                    return false;
                }
            } else {
                releaseCodec();
            }
        }
        // The old surface is released only after the codec has moved off it or been dropped.
        if (surface != null) {
            surface.release();
        }
        surface = newSurface;
        return true;
    }

    /**
     * Queues one encoded frame. Returns 0 when queued, -1 when the codec had no free input buffer
     * and -3 when no codec could be configured for the surface.
     */
    public int decode(byte[] data, int size) {
        if (codec == null) {
            if (surface == null) {
                return -3;
            }
            try {
                // 1280x720 only gives configure a starting size; the real size arrives later as
                // INFO_OUTPUT_FORMAT_CHANGED in renderOutput.
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 720);
                codec = MediaCodec.createDecoderByType(MIME_TYPE);
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception e) {
                Logger.error("decoder configure failed: " + e.getMessage());
                // Leaves codec null after a partial build, so the next decode tries again from the
                // start.
                releaseCodec();
                return -3;
            }
        }
        try {
            // Waits up to 10,000 microseconds (10 ms) for a free input buffer.
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                return -1;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            buffer.put(data, 0, size);
            // Presentation time in microseconds from the monotonic clock, e.g. 5,000,000,000 ns
            // gives 5,000,000 us.
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
            return 0;
        } catch (Exception e) {
            Logger.error("decoder input failed: " + e.getMessage());
            // Errors while filling the buffer, such as a size larger than its capacity, also
            // return -1.
            return -1;
        }
    }

    /**
     * Renders every decoded frame that is ready to the surface.
     */
    public void renderOutput() {
        if (codec == null) {
            return;
        }
        try {
            while (true) {
                // A timeout of 0 never blocks; the loop ends only on INFO_TRY_AGAIN_LATER, and
                // other negative codes just loop again.
                int index = codec.dequeueOutputBuffer(bufferInfo, 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    reportSize(codec.getOutputFormat());
                } else if (index >= 0) {
                    // Passing true renders the buffer onto the surface as it is returned.
                    codec.releaseOutputBuffer(index, true);
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error("decoder output failed: " + e.getMessage());
        }
    }

    /**
     * The visible picture is the crop rectangle when the codec gives one, else the whole buffer.
     */
    private void reportSize(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int left = 0;
        int top = 0;
        // Crop edges are inclusive, so the default rectangle spans 0 to width-1 and 0 to height-1.
        int right = width - 1;
        int bottom = height - 1;
        if (format.containsKey("crop-left") && format.containsKey("crop-right")
                && format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
            left = format.getInteger("crop-left");
            right = format.getInteger("crop-right");
            top = format.getInteger("crop-top");
            bottom = format.getInteger("crop-bottom");
        }
        // Zero sizes are skipped, which also keeps the divisions below from dividing by zero.
        if (callback != null && width > 0 && height > 0) {
            // Example: a 1920x1088 buffer cropped to 0..1919 and 0..1079 gives a size of 1920x1080
            // and a rect of (0, 0, 1.0, 1080/1088, about 0.993).
            DisplayUtil.IntSize size = new DisplayUtil.IntSize(right - left + 1, bottom - top + 1);
            DisplayUtil.FloatRect rect = new DisplayUtil.FloatRect((float) left / width,
                    (float) top / height, (float) (right + 1) / width, (float) (bottom + 1) / height);
            callback.onDecodedSizeChanged(size, rect);
        }
    }

    /**
     * A failed stop is only logged; release still runs and the field is cleared.
     */
    private void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Logger.warning("decoder stop failed: " + e.getMessage());
            }
            codec.release();
            codec = null;
        }
    }

    /**
     * The codec is freed before the surface it renders into.
     */
    public void release() {
        releaseCodec();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
