/*
 * Feeds 16-bit PCM to a native MP3 encoder in frames whose byte size the encoder reports after
 * opening. open() starts the encoder and sizes the buffers, including a ten-frame PCM ring. read()
 * appends PCM, and encode() converts exactly one whole buffered frame or returns 0. getHeader() is
 * fixed text written at the start of the file.
 */
package com.calrovio;

public class Mp3Codec implements AudioCodec {
    private boolean closed = true;

    public Mp3Codec() {
        try {
            System.loadLibrary("mpegutils");
            System.loadLibrary("audiocodec");
        } catch (Throwable ce) {
            ce.printStackTrace();
        }
    }

    private byte[] pcmFrame;
    private byte[] encodedFrame;

    private RingBuffer pcmBuffer;

    private int frameBytes;
    private int frameCount = 0;

    @Override
    public int open(int sampleRate, int channels, int bitrate) {
        int result = OpenEncoder(sampleRate, channels, bitrate);
        if (result != 0) return result;

        frameBytes = GetEncodeFrameByteSize();
        // A non-zero native result or a non-positive frame size is returned as is, with the
        // buffers left unset.
        if (frameBytes <= 0) return frameBytes;
        encodedFrame = new byte[frameBytes + 1];
        pcmFrame = new byte[frameBytes + 1];

        pcmBuffer = new RingBuffer(frameBytes * 10);
        frameCount = 0;
        closed = false;
        return 0;
    }

    @Override
    public String getHeader() {
        return "TAGreported mp3                  reported mp3                  reported mp3                  2018reported mp3                   34";
    }

    @Override
    public int getFrameSize() {
        return frameBytes;
    }

    @Override
    public int read(byte[] pcmData, int offset, int bytes) {
        return pcmBuffer.write(pcmData, offset, bytes);
    }

    @Override
    public int encode(byte[] outData, int offset) {
        // close() sets closed, so calling encode() after close returns -1 without touching the
        // native encoder.
        if (closed) return -1;
        int readBytes = pcmBuffer.read(pcmFrame, 0, frameBytes, false);
        if (readBytes != frameBytes) return 0;
        int encodedBytes = Encode(pcmFrame, frameBytes, encodedFrame);
        if (encodedBytes > 0) {
            System.arraycopy(encodedFrame, 0, outData, offset, encodedBytes);
        }
        return encodedBytes;
    }

    @Override
    public int close() {
        closed = true;
        return CloseEncoder();
    }

    public native int OpenEncoder(int sampleRate, int channels, int bitrate);

    public native int CloseEncoder();

    public native int Encode(byte[] buffer_l,int nsamples,byte[] mp3buf);

    public native int GetEncodeFrameByteSize();
}
