/*
 * Static-only helper with no instances. format() fills placeholders left to right and returns both
 * the text and any leftover throwable.
 */
package org.alvanex.base;

/**
 * Replaces each "{}" in a pattern with the next argument. A trailing Throwable argument that no
 * placeholder uses is returned as the message's throwable.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    public static FormattedMessage format(String pattern, Object... args) {
        if (pattern == null) {
            return new FormattedMessage(null, null);
        }
        // Null args count as no arguments; a null argument value is printed as "null".
        Object[] values = args == null ? new Object[0] : args;
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        int used = 0;
        int from = 0;
        int at;
        // Stops when either the placeholders or the arguments run out. format("a {} b {}", 1)
        // gives "a 1 b {}", and format("x {}", 1, 2) gives "x 1" with 2 unused.
        while (used < values.length && (at = pattern.indexOf("{}", from)) >= 0) {
            sb.append(pattern, from, at).append(values[used++]);
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        Throwable throwable = null;
        // Only the last argument is checked, and only if at least one argument went unused. A
        // Throwable that fills a placeholder appears as text instead.
        if (values.length > used && values[values.length - 1] instanceof Throwable) {
            throwable = (Throwable) values[values.length - 1];
        }
        return new FormattedMessage(sb.toString(), throwable);
    }
}
