package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * Passes the raw response body stream to the subclass without reading it. The typed
 * onResponse(InputStream, Headers) receives it through the Object overload below.
 */
public abstract class InputStreamCallback extends AsyncCallback<Object> {

    public InputStreamCallback() {
    }

    public InputStreamCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // This callback neither reads nor closes the stream; whoever receives it consumes the
        // body.
        try {
            doResponse(response.body().byteStream(), response.headers());
        } catch (Exception e) {
            e.printStackTrace();
            doFailure(e);
        }
    }

    /**
     * Receives the same InputStream as onResponse(InputStream, Headers); subclasses override either one.
     */
    @Override
    public void onResponse(Object result, Headers headers) {
        onResponse((InputStream) result, headers);
    }

    public void onResponse(InputStream result, Headers headers) {
    }
}
