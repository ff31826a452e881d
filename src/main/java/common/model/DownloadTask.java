/*
 * Describes one download job: what to fetch (fileName, type, userId, assist), when it was
 * committed, where it is stored (localPath) and its length. The no-argument constructor sets every
 * string field to empty rather than null, so toString prints empty text for any string not yet
 * set.
 */
package common.model;

public class DownloadTask {
    /**
     * threadId and index have no getter or setter here; being protected, they are reachable only
     * from subclasses and classes in this package, and toString prints them.
     */
    protected String threadId;
    protected int type;
    protected int index;

    protected String fileName;
    protected int userId;
    protected String assist;
    protected long commitDate;
    protected String localPath;

    private int length;

    public DownloadTask() {
        threadId = "";
        fileName = "";
        assist = "";
        localPath = "";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    public void setCommitDate(long commitDate) {
        this.commitDate = commitDate;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "threadId(" + threadId + ") type(" + type + ") index(" + index + ") name(" + fileName + ")" +
                " userId(" + userId + ") assist(" + assist + ") commitDate(" + commitDate + ") localPath(" +
                localPath + ") length(" + length + ")";
    }
}
