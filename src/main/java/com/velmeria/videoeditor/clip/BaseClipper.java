/*
 * Holds the state for copying one clip out of a media file: track formats and indexes, a clip
 * window in microseconds, a rotation and a reusable sample buffer, with the extractor kept through
 * a weak reference. Callers fill this state with allocateBuffer, setTracks and setRotation before
 * calling copySamples, which seeks near clipStart and steps through video samples until the window
 * ends or the track runs out.
 */
package com.velmeria.videoeditor.clip;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class BaseClipper {
    protected MediaFormat videoFormat = null;
    protected MediaFormat audioFormat = null;

    protected int videoTrack = 0;
    protected int audioTrack = 0;

    protected int selectedTrack = -1;
    protected int extraTrack = -1;

    protected WeakReference<MediaExtractor> extractor;

    /**
     * A duration of zero means no end limit: the stop check in copySamples is skipped and reading
     * runs to the end of the track.
     */
    protected long clipDuration = 0;
    protected long clipStart = 0;

    protected long lastSampleTime = 0;

    protected int rotation = 0;

    /**
     * Must be sized by allocateBuffer before copySamples, because readSampleData writes each
     * sample into it.
     */
    protected ByteBuffer sampleBuffer = null;

    public BaseClipper(MediaExtractor videoExtractor, MediaMuxer videoMuxer,
                       long clipStart, long clipDuration) {
        extractor = new WeakReference<MediaExtractor>(videoExtractor);
        this.clipDuration = clipDuration;
        this.clipStart = clipStart;
    }

    public void allocateBuffer(int size) {
        sampleBuffer = ByteBuffer.allocate(size);

    }

    public void setTracks(MediaFormat videoFormat, MediaFormat audioFormat,
                          int videoTrack, int audioTrack) {
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;

        this.videoTrack = videoTrack;
        this.audioTrack = audioTrack;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean copySamples(int extraTag) {
        selectedTrack = extraTag;

        extractor.get().selectTrack(videoTrack);

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        bufferInfo.presentationTimeUs = 0;
        // Seeking to the previous sync sample means the first sample read can lie before
        // clipStart, so the clip starts on a keyframe.
        extractor.get().seekTo(clipStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        long startTime = 0;

        // Walks the video samples inside the clip range; the samples are only read, not written out.
        while (true) {
            int sampleSize = extractor.get().readSampleData(sampleBuffer, 0);
            if (sampleSize < 0) break;

            long presentationTime = extractor.get().getSampleTime();

            // The first sample's time becomes the zero point: if it is 4,800,000 and the next is
            // 4,833,333, the second gets presentationTimeUs 33,333.
            if (startTime == 0) {
                startTime = presentationTime;
            }

            int flags = extractor.get().getSampleFlags();

            // A sample exactly at clipStart + clipDuration is kept; the first one past it ends the
            // loop before advance.
            if (clipDuration != 0 && presentationTime > (clipStart + clipDuration)) {
                break;
            }

            extractor.get().advance();

            bufferInfo.offset = 0;
            bufferInfo.size = sampleSize;
            bufferInfo.flags = flags;
            bufferInfo.presentationTimeUs = presentationTime - startTime;
        }

        extractor.get().unselectTrack(videoTrack);

        return true;
    }
}
