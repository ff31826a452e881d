/*
 * Immutable result of MessageFormatter.format. The message is null for a null pattern, and the
 * throwable is null unless a trailing unused argument was one.
 */
package org.alvanex.base;

/**
 * A formatted log message and the throwable that came with its arguments.
 */
public class FormattedMessage {

    private final String message;
    private final Throwable throwable;

    public FormattedMessage(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
