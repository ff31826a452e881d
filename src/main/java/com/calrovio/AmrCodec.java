/*
 * Encodes 16-bit PCM to AMR through native methods, buffering input so callers can pass chunks of
 * any size. open() starts the native encoder and sizes a 20 ms frame from the sample rate. read()
 * appends PCM to a ring buffer, and encode() turns exactly one buffered frame into AMR output, or
 * does nothing until a whole frame is there.
 */
package com.calrovio;

public class AmrCodec implements AudioCodec {
    private boolean closed = true;
    private int sampleRate;

    /**
     * Both libraries load here; a load failure is only printed, so it shows up later as an
     * UnsatisfiedLinkError on the first native call.
     */
    public AmrCodec() {
        try {
            System.loadLibrary("mpegutils");
            System.loadLibrary("audiocodec");
        } catch (Throwable ce) {
            ce.printStackTrace();
        }
    }

    private static int encodedFrameSize = 320;
    private static float frameDuration = 0.02f; //20ms per frame for amr
    private byte[] pcmFrame;
    private byte[] encodedFrame;
    private int frameBytes;

    private RingBuffer pcmBuffer;

    @Override
    public int open(int sampleRate, int channels, int prec) {
        openWithDefaults(1, 0);
        this.sampleRate = sampleRate;
        // At 8000 Hz this is 8000 * 0.02 * 2 = 320 bytes, which is 160 two-byte samples.
        frameBytes = (int)(this.sampleRate * frameDuration * 2);
        pcmFrame = new byte[frameBytes + 1];
        encodedFrame = new byte[encodedFrameSize + 1];

        pcmBuffer = new RingBuffer(encodedFrameSize * 20);
        closed = false;
        return 0;
    }

    @Override
    public String getHeader() {
        return "#!AMR\n";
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
    public int encode(byte[] encodedData, int offset) {
        // With checkLimit false the read is all-or-nothing, so a short buffer yields 0 and keeps
        // its bytes for the next call.
        int readBytes = pcmBuffer.read(pcmFrame, 0, frameBytes, false);
        if (readBytes != frameBytes) return 0;
        int encodedBytes = Encode(pcmFrame, 0, encodedFrame);
        if (encodedBytes > 0) {
            System.arraycopy(encodedFrame, 0, encodedData, offset, encodedBytes);
        }
        return encodedBytes;
    }

    @Override
    public int close() {
        Close();
        return 0;
    }

    public int openWithDefaults(int bitRate, int sourceMode) {
        Open(bitRate, sourceMode, 0, 3);
        return 0;
    }

    public native int Open(int bitRate, int sourceMode, int useVAD, int useDTX);

    public native void Close();

    public native int Encode(byte[] lin, int offset, byte[] encoded);

    public native int Decode(byte[] encoded, int length, byte[] lin);

    public native int IsSlience();

    public native int GetFrameSize();

    public native int GetFrameType(byte header);

    public native int GetFrameLength(byte frame_type);

    public native int GetFileTime(String filePath);

    public native int GetMaxAmplitude();

    public native int GetMsAfterRecorded();

    public native int OpenResampler(int channel, int inSamplerate, int outSamplerate, int reslevel);

    public native int Resample(byte[] in, int length, byte[] out);

    public native int CloseResampler();
}
