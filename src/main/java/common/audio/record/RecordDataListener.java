/*
 * Implemented by callers and registered through AudioRecorder.setDataListener.
 */
package common.audio.record;

/**
 * Receives what is recognised from a recording.
 */
public interface RecordDataListener {
    void onRecordData(RecordAudioData data);
}
