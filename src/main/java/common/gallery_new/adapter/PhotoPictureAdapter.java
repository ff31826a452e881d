/*
 * Shows each gallery item as a zoomable image page, with no video handling. Each page is inflated,
 * added to the container and returned as its own key. Its image loads at half the screen size, and
 * the drawee is resized when loading ends.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;

import common.gallery_new.loader.GalleryImageLoader;
import common.gallery_new.model.GalleryImage;
import common.access.ChannelInfo;

import java.util.List;

public class PhotoPictureAdapter extends PagerAdapter {

    private Context context;
    private List<GalleryImage> items;
    private ImageOptions.Builder optionsBuilder;

    public PhotoPictureAdapter(Context context, List<GalleryImage> items) {
        this.context = context;
        this.items = items;
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        optionsBuilder.fadeDuration(0);
        optionsBuilder.setAutoPlayAnimations(true);
        optionsBuilder.resizeTo(ChannelInfo.getScreenWidth() / 2, ChannelInfo.getScreenHeight() / 2);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_large_photo_picture, container, false);
        PhotoDraweeView draweeView = (PhotoDraweeView) view.findViewById(R.id.item_large_picture);

        container.addView(view);
        // The shared builder's load-end callback is replaced for each page right before build(),
        // so it targets this page's draweeView.
        optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
            @Override
            public void onLoadEnd(int index, int width, int height) {
                updateView(draweeView, width, height);
            }

            private void updateView(PhotoDraweeView draweeView, int width, int height) {
                // Posted to the UI thread because the view is resized with the loaded width and
                // height from inside the callback.
                Dispatcher.runOnUiThread(() -> draweeView.update(width, height));
            }
        });
        GalleryImageLoader.displayThumbnail(items.get(position).getPath(), draweeView, optionsBuilder.build());

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view was returned as the key in instantiateItem, so the key is the view to
        // remove.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a changed items list is
        // redrawn.
        return POSITION_NONE;
    }

}
