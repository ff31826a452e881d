/*
 * Abstract named logger. Subclasses assign the protected name and implement every level, including
 * warn overloads that take a format with one or two arguments. It is Serializable, with a fixed
 * serialVersionUID.
 */
package org.alvanex.base;

import java.io.Serializable;

/**
 * Base of named loggers.
 */
public abstract class LoggerBase implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String name;

    public String getName() {
        return name;
    }

    public abstract void debug(String msg);

    public abstract void info(String msg);

    public abstract void warn(String msg);

    public abstract void warn(String format, Object arg);

    public abstract void warn(String format, Object arg1, Object arg2);

    public abstract void error(String msg);

    public abstract void error(String msg, Throwable t);
}
