package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import cn.velmeria.lmkit.debug.AppLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback extends AsyncCallback<JSONObject> {

    public JsonCallback() {
    }

    public JsonCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the try, so a read IOException propagates to OkHttp instead of
        // reaching onFailure.
        String jsonStr = response.body().string();

        try {
            doResponse(new JSONObject(jsonStr), response.headers());
        } catch (Exception e) {
            e.printStackTrace();
            // The raw text is logged to show what failed to parse as a JSON object.
            AppLogger.d("onResponse jsonString = " + jsonStr);
            doFailure(e);
        }
    }

}
