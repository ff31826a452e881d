/*
 * An Error rather than an Exception, so catch blocks for Exception let it through.
 */
package cn.velmeria.common.torvedor.db;

/**
 * 在主线程上操作数据库.
 */
public class DatabaseOnMainThreadError extends Error {

    public DatabaseOnMainThreadError(String message) {
        super(message);
    }
}
