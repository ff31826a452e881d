/*
 * Returns the stored Activity and answers every other preview query with nothing, so subclasses
 * override only what they support.
 */
package preview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 默认的预览提供者: 没有位置信息, 不加载图片, 不处理操作. 子类覆写需要的部分.
 */
public class DefaultPreviewProvider implements PreviewProvider {

    private final Activity activity;

    public DefaultPreviewProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public PreviewController.RectProvider getRectProvider() {
        // A new provider is made on every call, and both of its methods return null for any key.
        return new PreviewController.RectProvider() {
            @Override
            public Rect getStartRect(String key) {
                return null;
            }

            @Override
            public Rect getEndRect(String key) {
                return null;
            }
        };
    }

    @Override
    public void loadImage(String key, View view, Runnable callback) {
        // Runs the callback at once on the calling thread and leaves view untouched, so code
        // waiting on the load is never left hanging.
        callback.run();
    }

    @Override
    public PreviewController.PreviewListener getListener() {
        // Delegates, so overriding getPreviewListener changes what both methods return.
        return getPreviewListener();
    }

    @Override
    public PreviewController.PreviewListener getPreviewListener() {
        return new PreviewController.NoOpPreviewListener();
    }
}
