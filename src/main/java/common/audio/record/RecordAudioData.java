/*
 * Adds nothing to RecordResult; it only gives RecordDataListener a type of its own.
 */
package common.audio.record;

/**
 * The data of a recording handed to a RecordDataListener.
 */
public class RecordAudioData extends RecordResult {

    public RecordAudioData(String fileName, String messageContent) {
        super(fileName, messageContent);
    }
}
