/*
 * Reads the body as text and parses it into a JSONObject before delivery.
 */
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import cn.velmeria.lmkit.debug.AppLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Parses the body as a JSON object. Subclasses override either onResponse(JSONObject, Headers) or
 * onResponse(Object, Headers); the latter receives the same JSONObject.
 */
public abstract class JsonCallback extends AsyncCallback<Object> {

    public JsonCallback() {
    }

    public JsonCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read outside the try block, so an IOException here is thrown to OkHttp. That
        // exception does not pass through doFailure.
        String jsonStr = response.body().string();

        try {
            doResponse(new JSONObject(jsonStr), response.headers());
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("onResponse jsonString = " + jsonStr);
            doFailure(e);
        }
    }

    @Override
    public void onResponse(Object result, Headers headers) {
        onResponse((JSONObject) result, headers);
    }

    public void onResponse(JSONObject result, Headers headers) {
    }
}
