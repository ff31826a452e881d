/*
 * Immutable pair of a recording path and a backdrop image path. Both are set once in the
 * constructor and only read after that.
 */
package moment.model;

/**
 * What a finished moment recording hands on: the recording and the backdrop image ("" for none).
 */
public class MomentMessageBody {

    private final String recordPath;
    private final String imagePath;

    public MomentMessageBody(String recordPath, String imagePath) {
        this.recordPath = recordPath;
        this.imagePath = imagePath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
