// Stand-in for an outside WebView bridge (cn.a.a): a WebChromeClient that gives the page a
// JavaScript object, window.<injectedName>, with one function per public static method of the
// scope class. While a page loads, a small script sets up the object; each function sends its
// call through prompt(JSON {method, args}, injectedName), and onJsPrompt runs the static method
// of that name and number of arguments (a first WebView parameter gets the calling view) and
// answers JSON {code: 200, result} or {code: 500, result: error}; the function returns result.
package cn.a.a;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 extends WebChromeClient {
    private final String injectedName;
    private final Class scope;
    private final String bridgeScript;

    @SuppressWarnings("rawtypes")
    public a_2(String injectedName, Class scope) {
        this.injectedName = injectedName;
        this.scope = scope;
        Set<String> names = new LinkedHashSet<>();
        for (Method method : scope.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                names.add(method.getName());
            }
        }
        String name = JSONObject.quote(injectedName);
        bridgeScript = "(function(){if(window[" + name + "])return;var b={};"
                + new JSONArray(names) + ".forEach(function(n){b[n]=function(){"
                + "var r=JSON.parse(prompt(JSON.stringify({method:n,args:Array.prototype.slice.call(arguments)})," + name + "));"
                + "if(r.code!==200)throw new Error(r.result);return r.result;};});"
                + "window[" + name + "]=b;})();";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        view.evaluateJavascript(bridgeScript, null);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!injectedName.equals(defaultValue)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(call(view, message));
        return true;
    }

    private String call(WebView view, String message) {
        try {
            JSONObject call = new JSONObject(message);
            String name = call.getString("method");
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : scope.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                int offset = types.length > 0 && types[0] == WebView.class ? 1 : 0;
                if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(name)
                        || types.length - offset != count) {
                    continue;
                }
                Object[] values = new Object[types.length];
                if (offset == 1) {
                    values[0] = view;
                }
                for (int i = 0; i < count; i++) {
                    values[i + offset] = convert(types[i + offset], args.get(i));
                }
                return reply(200, method.invoke(null, values));
            }
            return reply(500, "no method " + name + " with " + count + " arguments");
        } catch (InvocationTargetException e) {
            return reply(500, String.valueOf(e.getCause()));
        } catch (Exception e) {
            return reply(500, String.valueOf(e));
        }
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        return value;
    }

    private static String reply(int code, Object result) {
        try {
            return new JSONObject().put("code", code)
                    .put("result", result == null ? JSONObject.NULL : result).toString();
        } catch (JSONException e) {
            return "{\"code\":500,\"result\":null}";
        }
    }
}
