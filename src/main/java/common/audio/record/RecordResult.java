/*
 * Both fields are set once by the constructor and only read afterwards; neither is checked for
 * null.
 */
package common.audio.record;

/**
 * A finished voice recording: its file name and the text recognised from it (null if none).
 */
public class RecordResult {
    private String fileName;
    private String messageContent;

    public RecordResult(String fileName, String messageContent) {
        this.fileName = fileName;
        this.messageContent = messageContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
