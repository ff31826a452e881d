/*
 * Defines the abstract entry points for opening a full-screen preview from a thumbnail and for
 * handling back, plus the callback types that preview providers return. open and show add nothing
 * of their own: both forward to startEnterAnimation, so a subclass only implements that method and
 * handleBackPressed.
 */
package preview;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.List;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

/**
 * 图片预览: 从缩略图打开一组大图, 以及预览用到的回调类型.
 */
public abstract class PreviewController {

    /**
     * 从缩略图打开预览.
     *
     * @param thumbView 点击的缩略图
     * @param bitmap    已有的大图, 可为 null
     * @param index     起始位置
     * @param keys      全部图片的 key
     */
    public abstract void startEnterAnimation(RecyclingImageView thumbView, Bitmap bitmap, int index, List<String> keys);

    /**
     * @return 预览打开时关闭它并返回 true
     */
    public abstract boolean handleBackPressed();

    /**
     * 同 {@link #startEnterAnimation}.
     */
    public void open(RecyclingImageView thumbView, Bitmap bitmap, int index, List<String> keys) {
        startEnterAnimation(thumbView, bitmap, index, keys);
    }

    /**
     * 同 {@link #startEnterAnimation}.
     */
    public void show(RecyclingImageView thumbView, Bitmap bitmap, int index, List<String> keys) {
        startEnterAnimation(thumbView, bitmap, index, keys);
    }

    /**
     * 预览开始与结束动画的位置.
     */
    public interface RectProvider {
        /**
         * @return key 对应的缩略图在屏幕上的区域, 不可见时为 null
         */
        Rect getStartRect(String key);

        /**
         * @return key 对应的大图尺寸, 未知时为 null
         */
        Rect getEndRect(String key);
    }

    /**
     * 预览中的操作.
     */
    public interface PreviewListener {
        /**
         * @return 是否已处理
         */
        boolean onItemLongPress(String key);
    }

    /**
     * 不处理任何操作, 子类只覆写需要的方法.
     */
    public static class NoOpPreviewListener implements PreviewListener {
        @Override
        public boolean onItemLongPress(String key) {
            // Returning false tells the caller the long press was not handled.
            return false;
        }
    }

    /**
     * 弱引用转发的图片加载结束回调.
     */
    public static class WeakLoadEndListener implements ImageOptions.OnLoadEnd {
        /**
         * Holds the target weakly, so this wrapper alone does not keep it alive; the caller must
         * keep its own strong reference to go on receiving results.
         */
        private final WeakReference<ImageOptions.OnLoadEnd> ref;

        public WeakLoadEndListener(ImageOptions.OnLoadEnd listener) {
            ref = new WeakReference<>(listener);
        }

        @Override
        public void onLoadEnd(int result, int width, int height) {
            ImageOptions.OnLoadEnd listener = ref.get();
            // Once the target has been collected, results are dropped without error.
            if (listener != null) {
                listener.onLoadEnd(result, width, height);
            }
        }
    }
}
