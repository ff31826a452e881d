/*
 * Static logging front end over YWLog. Each level (v, d, i, w, e, fatal) has overloads that
 * default the tag to APP_TAG and leave out the caller prefix. They all funnel into a
 * three-argument form that calls YWLog. Helpers log short call stacks or an exception's stack
 * trace through those same level methods. writeLogToFile writes raw text to a size-capped file and
 * moves the work off the UI thread.
 */
package cn.velmeria.lmkit.debug;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.pengpeng.ywlog.MMapPrinter;
import cn.velmeria.pengpeng.ywlog.YWLog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * app日志输出
 *
 */
public class AppLogger {

    public static final String APP_TAG = "pengpeng";

    /**
     * Once a log file is larger than this (512 × 1024 bytes), an append request overwrites it
     * instead.
     */
    private static final long MAX_FILE_LENGHT = 512 * 1024;//512k

    public static void enableMMapPrinter(int startupLevel, String path, long len) {
        YWLog.enableMMapPrinter(startupLevel, path, len);
    }

    public static void enableConsolePrinter(int startupLevel) {
        YWLog.enableConsolePrinter(startupLevel);
    }

    public static void shutdownMMapPrinter() {
        YWLog.shutdownMMapPrinter();
    }

    public static MMapPrinter getMMapPrinter() {
        return YWLog.getMMapPrinter();
    }

    public static void v(String msg) {
        v(APP_TAG, msg, false);
    }

    public static void v(String msg, boolean isAddMethodName) {
        v(APP_TAG, msg, isAddMethodName);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, false);
    }

    /**
     * Every verbose overload lands here, and the d, i, w, e and fatal families follow the same
     * pattern. When isAddMethodName is true, the message is prefixed with the calling class and
     * method.
     */
    public static void v(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.v(tag, text);
    }

    public static void d(String msg) {
        d(APP_TAG, msg, false);
    }

    public static void d(String msg, boolean isAddMethodName) {
        d(APP_TAG, msg, isAddMethodName);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.d(tag, text);
    }

    public static void i(String msg) {
        i(APP_TAG, msg, false);
    }

    public static void i(String msg, boolean isAddMethodName) {
        i(APP_TAG, msg, isAddMethodName);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void i(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.i(tag, text);
    }

    public static void w(String msg) {
        w(APP_TAG, msg, false);
    }

    public static void w(String msg, boolean isAddMethodName) {
        w(APP_TAG, msg, isAddMethodName);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, false);
    }

    public static void w(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.w(tag, text);
    }

    public static void e(String msg) {
        e(APP_TAG, msg, false);
    }

    public static void e(String msg, boolean isAddMethodName) {
        e(APP_TAG, msg, isAddMethodName);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.e(tag, text);
    }

    public static void fatal(String msg) {
        fatal(APP_TAG, msg, false);
    }

    public static void fatal(String msg, boolean isAddMethodName) {
        fatal(APP_TAG, msg, isAddMethodName);
    }

    public static void fatal(String tag, String msg) {
        fatal(tag, msg, false);
    }

    public static void fatal(String tag, String msg, boolean isAddMethodName) {
        String text = msg;
        if (isAddMethodName) {
            text = buildMessage(msg);
        }
        YWLog.fatal(tag, text);
    }

    /**
     * Frame 0 is this method and frame 1 the three-argument level method. Frame 2 therefore names
     * that method's caller, giving text like "pkg.Foo.bar(): msg".
     */
    private static String buildMessage(String msg) {
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }

    /**
     * Frame 0 is this method and is skipped. The loop stops after frame 4, so at most four frames
     * are logged at info level under APP_TAG, one per line with no trailing newline.
     */
    public static void printCallStatck() {
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        StringBuffer sb = new StringBuffer();
        if (stackElements != null) {
            for (int i = 1; i < stackElements.length; i++) {
                sb.append(stackElements[i].getClassName() + "   " + stackElements[i].getMethodName() + "   "
                        + stackElements[i].getLineNumber());
                if (i == 4) {
                    break;
                }
                sb.append("\n");
            }
        }
        i(APP_TAG, sb.toString());
    }

    /**
     * Same layout as above, but up to eight frames, logged under the given tag.
     */
    public static void printCallStatck(String tag) {
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();
        if (stackElements != null) {
            for (int i = 1; i < stackElements.length; i++) {
                sb.append(stackElements[i].getClassName());
                sb.append("   ");
                sb.append(stackElements[i].getMethodName());
                sb.append("   ");
                sb.append(stackElements[i].getLineNumber());
                if (i == 8) {
                    break;
                }
                sb.append("\n");
            }
        }
        i(tag, sb.toString());
    }

    /**
     * Up to five frames, logged at error level when isError is true and at info level otherwise.
     */
    public static void printCallStatck(String tag, boolean isError) {
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        StringBuilder sb = new StringBuilder();
        if (stackElements != null) {
            for (int i = 1; i < stackElements.length; i++) {
                sb.append(stackElements[i].getClassName());
                sb.append("   ");
                sb.append(stackElements[i].getMethodName());
                sb.append("   ");
                sb.append(stackElements[i].getLineNumber());
                if (i == 5) {
                    break;
                }
                sb.append("\n");
            }
        }
        if (isError) {
            e(tag, sb.toString());
        } else {
            i(tag, sb.toString());
        }
    }

    /**
     * The full trace, causes included, is rendered into a string through a PrintWriter over a
     * StringWriter and logged as one message.
     */
    public static void printExceptionStackTrace(final Exception e, final String tag, final boolean isError) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        if (isError) {
            e(tag, stringWriter.toString());
        } else {
            i(tag, stringWriter.toString());
        }
    }

    /**
     * Writes text to dir/fileName. An empty directory, file name or text writes nothing.
     */
    public static void writeLogToFile(final String dir, final String fileName, final boolean append, final String str) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(str)) {
            return;
        }
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    boolean shouldAppend = append;
                    String filePath = dir + "/" + fileName;
                    // An append request falls back to overwriting once the file passes the size
                    // cap, so the file restarts with this entry instead of growing without end.
                    if (shouldAppend && StorageUtil.getFileLength(filePath) > MAX_FILE_LENGHT) {
                        shouldAppend = false;
                    }
                    // The stream is opened and closed on each call. Any exception is printed and
                    // swallowed, so the caller is not told of a failed write.
                    FileOutputStream fos = new FileOutputStream(dir + "/" + fileName, shouldAppend);
                    fos.write(str.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // 日志线程进行写文件操作
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnLogThread(runnable);
        } else {
            // Off the UI thread the write runs synchronously on the calling thread.
            runnable.run();
        }
    }
}
