/*
 * One shared instance wraps one library recorder. All start calls end in startRecord(filePath,
 * fileName, listener), which splits the path and wraps the caller's listener so it can store the
 * last recording's length. stop and release act only through the wrapped recorder, and
 * getRecordLength reads what the last onFinish stored.
 */
package common.audio.record;

import android.media.MediaRecorder;

import com.calrovio.RecordListener;
import com.calrovio.RecorderTypes;

import java.io.File;

/**
 * The app's one voice recorder (microphone, MP3): records to a file and reports through a
 * RecorderTypes.FileListener on the recorder's thread.
 */
public class AudioRecorder {
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private final com.calrovio.AudioRecorder recorder =
            new com.calrovio.AudioRecorder(MediaRecorder.AudioSource.MIC, RecorderTypes.AudioFormat.FORMAT_MP3);
    private RecordDataListener dataListener;
    /**
     * Seconds; 0 until a recording finishes.
     */
    private int recordLength;

    private AudioRecorder() {
        // The callbacks here do nothing; the 1000 is passed to the library as is.
        recorder.setListener(new RecordListener() {
            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onProgress(int recordMs) {
            }
        }, 1000);
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Records to filePath.
     *
     * @return 0 started; below 0 the recorder's error (already recording, no storage, file or
     * device error)
     */
    public int startRecording(String filePath, RecorderTypes.FileListener listener) {
        File file = new File(filePath);
        // The name passed on is taken from filePath.
        return startRecord(filePath, file.getName(), listener);
    }

    public int startRecord(String filePath, RecorderTypes.FileListener listener) {
        return startRecording(filePath, listener);
    }

    /**
     * Records to filePath, whose name is fileName.
     */
    public int startRecord(String filePath, String fileName, final RecorderTypes.FileListener listener) {
        File file = new File(filePath);
        // Splits the path, e.g. "/sdcard/rec/a.mp3" gives "/sdcard/rec/" and "a.mp3"; a bare
        // "a.mp3" gives an empty directory.
        String dir = file.getParent() == null ? "" : file.getParent() + File.separator;
        return recorder.startRecording(dir, file.getName(), new RecorderTypes.FileListener() {
            @Override
            public void onStart(String path) {
                // Every callback calls the caller's listener directly, so it must not be null.
                listener.onStart(path);
            }

            @Override
            public void onFinish(String path, int recordedMs, int returnValue) {
                // Integer division drops the fraction, e.g. 2,999 ms stores 2.
                recordLength = recordedMs / 1000;
                listener.onFinish(path, recordedMs, returnValue);
            }

            @Override
            public void onEncodedFrame(String path, byte[] encData, int encodedBytes) {
                listener.onEncodedFrame(path, encData, encodedBytes);
            }

            @Override
            public void onDiscard(String path) {
                listener.onDiscard(path);
            }
        });
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * Ends the recording and waits for the file to be finished; does nothing when not recording.
     */
    public void stop() {
        if (recorder.isRecording()) {
            recorder.stop();
        }
    }

    public void stopRecord() {
        stop();
    }

    public void release() {
        // Ends any running recording before the library recorder is released.
        stop();
        recorder.release();
    }

    /**
     * The length of the last finished recording, in seconds.
     */
    public int getRecordLength() {
        return recordLength;
    }

    /**
     * Receives the text recognised from recordings. This build has no speech recognition, so the
     * listener is kept but nothing is recognised for it.
     */
    public void setDataListener(RecordDataListener listener) {
        dataListener = listener;
    }
}
