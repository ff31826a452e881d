/*
 * Delivers the whole response body as a byte array, read into memory in one call.
 */
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BytesCallback extends AsyncCallback<byte[]> {

    public BytesCallback() {
    }

    public BytesCallback(Handler handler) {
        super(handler);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            doResponse(response.body().bytes(), response.headers());
        } catch (IOException e) {
            e.printStackTrace();
            doFailure(e);
        }
    }
}
