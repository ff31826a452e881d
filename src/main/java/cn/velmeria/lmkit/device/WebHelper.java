/*
 * Returns the WebView's default user agent, or the JVM's http.agent property when WebView cannot
 * supply it.
 */
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * WebView 相关信息.
 */
public class WebHelper {

    public static String getDefaultUserAgentString(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // If http.agent is unset as well, the result is an empty string.
            return System.getProperty("http.agent", "");
        }
    }
}
