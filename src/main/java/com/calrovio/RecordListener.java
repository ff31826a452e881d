/*
 * Receives a start notice and periodic progress ticks from a recorder.
 */
package com.calrovio;

public interface RecordListener {
    void onRecordStarted();
    void onProgress(int recordMs);
}
