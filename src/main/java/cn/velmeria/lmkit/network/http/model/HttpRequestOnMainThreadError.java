/*
 * An Error subclass that carries only a message, so ordinary catch (Exception) blocks do not catch
 * it.
 */
package cn.velmeria.lmkit.network.http.model;

/**
 * 在主线程上发起同步 http 请求.
 */
public class HttpRequestOnMainThreadError extends Error {

    public HttpRequestOnMainThreadError(String message) {
        super(message);
    }
}
