/*
 * Implements every TaskCallback method as a no-op, so callers override only the events they need,
 * as the upload code here does.
 */
package message.manager.upload;

public class TaskCallbackAdapter implements TaskCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(String responseText) {

    }

    @Override
    public void onProgress(long sent, long total) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }
}
