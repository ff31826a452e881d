/*
 * The calls run in order: isSupported to choose this path, initEncoder to build and start the
 * codec, getInputSurface for the producer to draw into, drainOutput while running, then
 * drainOutput(true) and release at the end. setBitrate can change the rate on a running codec. The
 * codec and its input surface belong to this object, and release frees both.
 */
package com.velmeria.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.velmeria.video.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An H.264 MediaCodec encoder fed through an input Surface. Bitrates are in kbit/s; each output
 * buffer, codec config included, goes to the listener with its presentation time in microseconds.
 */
public class HardwareEncoderSupport {
    private static final String MIME_TYPE = "video/avc";

    public interface EncodedDataListener {
        void onEncodedData(byte[] data, int size, long timestamp);
    }

    private MediaCodec codec = null;
    private Surface inputSurface = null;
    private EncodedDataListener listener = null;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * True when the device has an H.264 encoder that takes its input from a Surface.
     */
    public static boolean isSupported() {
        try {
            // Any error while reading the codec list or its capabilities is logged and leads to
            // false.
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(MIME_TYPE)) {
                        continue;
                    }
                    for (int format : info.getCapabilitiesForType(type).colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("query encoders failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * createEncoderByType throws IOException when no encoder exists for the type; then the codec
     * stays null and drainOutput and setBitrate do nothing.
     */
    public void initEncoder(int width, int height, int bitRate, int frameRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Converts kbit/s to bit/s, e.g. 1500 becomes 1,500,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec needs the input surface made after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public void setListener(EncodedDataListener listener) {
        this.listener = listener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Hands every finished output buffer to the listener. With endOfStream the input is closed
     * first and the drain waits until the codec reports the end.
     */
    public void drainOutput(boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (endOfStream) {
            // With surface input, the end is signalled on the codec itself; it then returns a last
            // buffer flagged END_OF_STREAM.
            codec.signalEndOfInputStream();
        }
        // At the end of the stream, waits at most 100 times 10 ms for the codec's last buffer.
        int waits = 0;
        while (true) {
            // Blocks 10 ms per poll only when finishing; otherwise each poll returns at once.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // When not finishing, the first empty poll ends the drain; when finishing, the
                // bound keeps a codec that never flags the end from holding the caller.
                if (!endOfStream || ++waits > 100) {
                    return;
                }
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Empty buffers, such as a bare end-of-stream marker, are released without a
                // callback; codec config buffers pass here like frames.
                if (buffer != null && bufferInfo.size > 0 && listener != null) {
                    // Copied out because the buffer goes back to the codec at releaseOutputBuffer;
                    // the listener gets an array of its own.
                    byte[] data = new byte[bufferInfo.size];
                    buffer.position(bufferInfo.offset);
                    buffer.get(data, 0, bufferInfo.size);
                    listener.onEncodedData(data, bufferInfo.size, bufferInfo.presentationTimeUs);
                }
                codec.releaseOutputBuffer(index, false);
                // Checked after the release, so the last buffer is still delivered before the
                // drain stops.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public void setBitrate(int bitRate) {
        if (codec == null) {
            return;
        }
        Bundle params = new Bundle();
        // Changes the rate on a running codec; the value is in kbit/s, like initEncoder.
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate * 1000);
        codec.setParameters(params);
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Logger.warning("encoder stop failed: " + e.getMessage());
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
