/*
 * Shared recorder types: the two output formats a recorder can use, and callbacks for raw PCM
 * frames and output-file events.
 */
package com.calrovio;

public class RecorderTypes {
    public enum AudioFormat {FORMAT_AMRNB, FORMAT_MP3}

    public interface PcmListener {
        void onPcm(byte[] data, int offset, int encodedBytes);
    }

    public interface FileListener {
        void onStart(String filePath);
        void onFinish(String filePath, int recordedMs, int returnValue);
        void onEncodedFrame(String filePath, byte[] encData, int encodedBytes);
        void onDiscard(String filePath);
    }
}
