package com.calrovio;

/**
 * Push-style encoder: read buffers PCM, encode drains at most one frame per call.
 */
public interface AudioCodec {
    String getHeader();

    /**
     * Implementations interpret the third argument differently: prec or bitrate.
     */
    int open(int sampleRate, int channels, int prec);

    /**
     * Bytes of PCM per frame; callers should read this count per encode.
     */
    int getFrameSize();

    /**
     * @param pcmData to provide input data
     * @param offset  to specify where in pcmData to start reading
     * @param bytes   to specify how many pcm bytes to read
     * @return number of bytes currently buffered
     */
    int read(byte[] pcmData, int offset, int bytes);

    /**
     * encode one frame using internal buffer just read
     * if the internal buffer not containing full frame, nothing will be encoded
     *
     * @param resultBuffer  store the encoded frame bits
     * @param outStartIndex specify where to start writing
     * @return number of bytes encoded {@code n} if one frame encoded,
     * 0 if no frame available for encoding, < 0 if an error happened
     */
    int encode(byte[] resultBuffer, int outStartIndex);

    /**
     * close after called
     *
     * @return 0 if success, <0 if error
     */
    int close();
}
