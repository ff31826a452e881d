/*
 * Declares what a preview opener asks of its host: the Activity, start and end rects per key,
 * image loading with a completion callback, and the long-press listener, available from two
 * getters.
 */
package preview;

import android.app.Activity;
import android.view.View;

/**
 * 为预览提供图片与位置.
 */
public interface PreviewProvider {

    Activity getActivity();

    PreviewController.RectProvider getRectProvider();

    /**
     * 把 key 对应的大图加载到 view 中, 加载结束 (成功或失败) 后执行 callback.
     */
    void loadImage(String key, View view, Runnable callback);

    /**
     * FrescoPreviewOpener reads this one for long presses; DefaultPreviewProvider has it return
     * getPreviewListener.
     */
    PreviewController.PreviewListener getListener();

    PreviewController.PreviewListener getPreviewListener();
}
