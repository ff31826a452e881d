/*
 * Opens a full-screen black overlay over the Activity's content view, holding a ViewPager with one
 * PhotoDraweeView page per key, and removes it again. The container field is the only open state:
 * startEnterAnimation sets it and will not run while it is set, close clears it before fading out,
 * and handleBackPressed routes to close while it is set. Pages take their images from the
 * PreviewProvider.
 */
package preview.fresco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import preview.PreviewController;
import preview.PreviewProvider;

/**
 * 全屏图片预览: 盖在 Activity 内容之上, 可左右翻看一组图片, 单击或返回键关闭, 长按交给 PreviewListener.
 */
public class FrescoPreviewOpener extends PreviewController {

    /**
     * Told true right after the overlay is added and false as soon as close starts, not when its
     * fade ends.
     */
    public interface OnOpenListener {
        void onOpen(boolean open);
    }

    private final PreviewProvider provider;
    private OnOpenListener listener;
    /**
     * Non-null exactly while a preview is open; cleared at the start of close.
     */
    private FrameLayout container;

    public FrescoPreviewOpener(PreviewProvider provider) {
        this.provider = provider;
    }

    public void setListener(OnOpenListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return container != null;
    }

    @Override
    public void startEnterAnimation(RecyclingImageView thumbView, final Bitmap bitmap, final int index, final List<String> keys) {
        Activity activity = provider.getActivity();
        // Returns without any change or callback when there is no usable Activity, no keys, or a
        // preview already open.
        if (activity == null || activity.isFinishing() || keys == null || keys.isEmpty() || isOpen()) {
            return;
        }
        // Copies keys so later changes to the caller's list cannot change the pager's count.
        final List<String> items = new ArrayList<>(keys);
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                final String key = items.get(position);
                PhotoDraweeView photoView = new PhotoDraweeView(parent.getContext());
                // Only the start page gets the passed bitmap, and only when it is not recycled, so
                // that page shows something at once while loadImage fetches the full image.
                if (position == index && bitmap != null && !bitmap.isRecycled()) {
                    photoView.setImageBitmap(bitmap);
                    photoView.update(bitmap.getWidth(), bitmap.getHeight());
                }
                photoView.setOnViewTapListener((view, x, y) -> close());
                // Consumes the long press only if the provider has a listener and it returns true;
                // otherwise the event goes on.
                photoView.setOnLongClickListener(v -> provider.getListener() != null
                        && provider.getListener().onItemLongPress(key));
                parent.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Loads every page, the start page included; the empty callback means nothing
                // waits for the load.
                provider.loadImage(key, photoView, () -> { });
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                // ViewPager calls this for pages that leave its range, so only nearby pages stay
                // attached.
                parent.removeView((View) object);
            }
        });
        // Clamps the start index to the list: with 3 keys, index 5 opens page 2 and index -1 opens
        // page 0; false jumps without scrolling.
        pager.setCurrentItem(Math.max(0, Math.min(index, items.size() - 1)), false);
        container.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // android.R.id.content is the Activity's content frame; adding the overlay last puts it
        // above the existing content.
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Starts transparent and fades in over 200 ms.
        container.setAlpha(0f);
        container.animate().alpha(1f).setDuration(200).start();
        if (listener != null) {
            listener.onOpen(true);
        }
    }

    public void close() {
        if (container == null) {
            return;
        }
        final View view = container;
        // Cleared before the fade so isOpen turns false at once: a second close or back press does
        // nothing, and a new preview may open while this one still fades.
        container = null;
        view.animate().alpha(0f).setDuration(200).withEndAction(() -> {
            // Removed from its parent only after the fade ends, and only if it is still attached.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }).start();
        if (listener != null) {
            listener.onOpen(false);
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (isOpen()) {
            close();
            // True tells the caller the back press was used to close the preview.
            return true;
        }
        return false;
    }
}
