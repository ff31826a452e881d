package cn.velmeria.pengpeng.ywlog;

/**
 * Used to print log
 *
 */
public class YWLog {

    static {
        // Must run before any native method here or in MMapPrinter is called, otherwise those
        // calls fail with UnsatisfiedLinkError.
        System.loadLibrary("ywlog");
    }

    /**
     * Levels grow with verbosity, from LOG_FATAL at 1 to LOG_VERBOSE at 6; LOG_DISABLE is -1,
     * below every level.
     */
    public static final int LOG_DISABLE = -1;
    public static final int LOG_FATAL   = 1;
    public static final int LOG_ERROR   = 2;
    public static final int LOG_WARN    = 3;
    public static final int LOG_INFO    = 4;
    public static final int LOG_DEBUG   = 5;
    public static final int LOG_VERBOSE = 6;

    /**
     * Values for the timeFlag argument of MMapPrinter.getLogFiles.
     */
    public static final int TIME_FLAG_LATER = 0;
    public static final int TIME_FLAG_EARLY = 1;


    /**
     * log message with the given level
     * @param logLevel
     * @param tag
     * @param msg
     */
    public static native void println(int logLevel, String tag, String msg);

    /**
     * enable printing android system log
     * @param logLevel
     */
    public static native void enableConsolePrinter(int logLevel);

    /**
     * enable printing custom log
     * @param logLevel
     * @param logDir
     * @param maxFileSize  the max size of log file
     */
    public static native void enableMMapPrinter(int logLevel, String logDir, long maxFileSize);

    /**
     * release resource of  custom log printer
     */
    public static native void shutdownMMapPrinter();

    /**
     * util method to print verbose log
     * @param tag
     * @param msg
     */
    public static native void v(String tag, String msg);

    /**
     * util method to print debug log
     * @param tag
     * @param msg
     */
    public static native void d(String tag, String msg);

    /**
     * util method to print info log
     * @param tag
     * @param msg
     */
    public static native void i(String tag, String msg);

    /**
     * util method to print warning log
     * @param tag
     * @param msg
     */
    public static native void w(String tag, String msg);

    /**
     * util method to print error log
     * @param tag
     * @param msg
     */
    public static native void e(String tag, String msg);

    /**
     * util method to print fatal log
     * @param tag
     * @param msg
     */
    public static native void fatal(String tag, String msg);

    /**
     * get custom log printer
     * @return
     */
    public static MMapPrinter getMMapPrinter(){
        // Touching YWLog first runs its static block, so the native library is loaded before the
        // printer is used.
        return MMapPrinter.getInstance();
    }
}
