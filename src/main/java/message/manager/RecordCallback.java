/*
 * Reports a recording ending in error or with a RecordResult.
 */
package message.manager;

import common.audio.record.RecordResult;

public interface RecordCallback {
    void onRecordError(String path, String message, int microTime);

    void onRecordFinished(RecordResult recordResult);
}
