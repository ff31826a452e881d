/*
 * Delivers asynchronously loaded bitmaps to an ImageView held only weakly. A success is shown only
 * if the view still exists and its tag equals the loaded url. A failure sets the failure drawable
 * without checking the tag, and a cancellation is ignored.
 */
package chatroom.core.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.fresco.FrescoBitmapCallback;

import java.lang.ref.WeakReference;

/**
 * 类描述：使用弱引用的方式操作ImageView、确保在异步下载图片时不会阻止imageview回收和保证tag校验
 *
 */

public class WeakBitmapCallback<E extends ImageView> implements FrescoBitmapCallback {

    private WeakReference<E> target;

    public WeakBitmapCallback(E imageView) {
        target = new WeakReference<>(imageView);
    }

    @Override
    public void onSuccess(String url, Object bitmap) {
        showBitmap(url, (Bitmap) bitmap);
    }

    public void showBitmap(String url, Bitmap bitmap) {
        E view = target.get();
        // A view reused for another url carries a different tag, so late results for the old url
        // are dropped.
        if (view != null && url != null && url.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCancel(String url) {

    }

    @Override
    public void onFailure(String url, Throwable cause) {
        E view = target.get();
        if (view != null) {
            view.setImageResource(R.drawable.default_avatar_failed);
        }
    }
}
