/*
 * Holds one queued compression job, and the package-private constructor means only common.video
 * code creates tasks.
 */
package common.video;

public class CompressTask {
    public String srcPath;
    public String dstPath;
    public CompressListener listener;

    CompressTask(String srcPath, String dstPath, CompressListener listener) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.listener = listener;
    }
}
