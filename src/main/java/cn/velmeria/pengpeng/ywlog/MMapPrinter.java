/*
 * Gives Java access to the native log file printer. A single lazily created instance forwards
 * flushing, pausing, resuming and the log directory and log file queries to static native methods,
 * so it holds no state of its own. It is reached through YWLog.getMMapPrinter, whose class loads
 * the native library.
 */
package cn.velmeria.pengpeng.ywlog;

public class MMapPrinter {

    private static MMapPrinter sMMapPrinter;


    static MMapPrinter getInstance(){

        if (sMMapPrinter == null) {
            synchronized (MMapPrinter.class){
                if (sMMapPrinter == null) {
                    sMMapPrinter = new MMapPrinter();
                }
            }
        }

        return sMMapPrinter;
    }

    private MMapPrinter() {
    }

    public void flush(){
        flushInner();
    }

    public void suspend(){
        suspendInner();
    }

    public void resume(){
        resumeInner();
    }

    public String getLogDir(){
        return getLogDirInner();
    }

    public String[] getLogFiles(long time, int timeFlag, int limit){
        return getLogFilesInner(time, timeFlag, limit);
    }

    private static native void flushInner();
    private static native void suspendInner();
    private static native void resumeInner();
    private static native String getLogDirInner();
    private static native String[] getLogFilesInner(long timeInMs, int timeFlag, int count);
}
