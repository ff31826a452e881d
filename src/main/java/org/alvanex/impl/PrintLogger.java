/*
 * Sends logger calls to Android logcat, with the logger's name as the tag. Each level method goes
 * through logThrowable or logFormatted, and both first ask Log.isLoggable for that name and level,
 * so a disabled level costs no formatting or output. printLog then writes one entry per call, with
 * the stack trace added when a throwable is present.
 */
package org.alvanex.impl;

import android.util.Log;

import org.alvanex.base.FormattedMessage;
import org.alvanex.base.LoggerBase;
import org.alvanex.base.MessageFormatter;

class PrintLogger extends LoggerBase {

    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * name is inherited from LoggerBase and is used both for the level check and as the output
     * tag.
     */
    PrintLogger(String name) {
        this.name = name;
    }

    @Override
    public void debug(String msg) {
        logThrowable(Log.DEBUG, msg, null);
    }

    @Override
    public void info(String msg) {
        logThrowable(Log.INFO, msg, null);
    }

    @Override
    public void warn(String msg) {
        logThrowable(Log.WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg) {
        logFormatted(Log.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        logFormatted(Log.WARN, format, arg1, arg2);
    }

    @Override
    public void error(String msg) {
        logThrowable(Log.ERROR, msg, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        logThrowable(Log.ERROR, msg, t);
    }

    /**
     * The message is formatted only after the level check passes. The formatted result can carry a
     * throwable, which is passed on just like the one given to error(msg, t).
     */
    private void logFormatted(int logLevel, String format, Object... argArray) {
        if (isLoggable(logLevel)) {
            FormattedMessage ft = MessageFormatter.format(format, argArray);
            printLog(logLevel, ft.getMessage(), ft.getThrowable());
        }
    }

    private void logThrowable(int logLevel, String msg, Throwable t) {
        if (isLoggable(logLevel)) {
            printLog(logLevel, msg, t);
        }
    }

    private boolean isLoggable(int logLevel) {
        return Log.isLoggable(name, logLevel);
    }

    /**
     * With a throwable, the message and its stack trace text are joined by a newline into one
     * entry at the same level and tag. With null, the message is written as given.
     */
    private void printLog(int logLevel, String msg, Throwable t) {
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(logLevel, name, msg);
    }

}
