/*
 * Forwards PPCP requests to one process-wide delegate set with setDelegate; request returns the
 * delegate's string result, or null while no delegate is set, and a later setDelegate replaces the
 * earlier one.
 */
package cn.velmeria.common.torvedor.utils;

import java.util.Map;

public class PpcpRequestProxy {
    public interface IPpcpRequestDelegate {
        /**
         * Initiate a PPCP request.
         *
         * @param methodName Method name
         * @param params request parameter
         */
        public String request(String methodName, Map<String, ?> params);
    }

    private static IPpcpRequestDelegate sDelegate;

    public static void setDelegate(IPpcpRequestDelegate delegate) {
        sDelegate = delegate;
    }

    public static String request(String methodName, Map<String, ?> params) {
        if (null != sDelegate) {
            return sDelegate.request(methodName, params);
        }

        return null;
    }
}
