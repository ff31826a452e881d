/*
 * Pages through a list of photo paths, loading each into a zoomable view with GalleryImageLoader
 * at half the screen size in each dimension, e.g. 540x960 on a 1080x1920 screen. getPhotos returns
 * the same list object the constructor received, so callers can remove an entry from it and call
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then rebuilt
 * against the changed list.
 */
package moment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;

import common.access.ChannelInfo;
import common.gallery_new.loader.GalleryImageLoader;

import java.util.List;

public class PhotoDeleteAdapter extends PagerAdapter{
    private Context context;
    private List<String> photos;
    private ImageOptions.Builder optionsBuilder;

    public PhotoDeleteAdapter(Context context,List<String> items){
        this.context = context;
        this.photos = items;

        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        // A zero fade shows each image as soon as it is ready.
        optionsBuilder.fadeDuration(0);
        optionsBuilder.setAutoPlayAnimations(true);
        optionsBuilder.resizeTo(ChannelInfo.getScreenWidth()/2, ChannelInfo.getScreenHeight()/2);
    }

    public List<String> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_large_photo_picture,container,false);
        PhotoDraweeView pictureView = (PhotoDraweeView) itemView.findViewById(R.id.item_large_picture);

        container.addView(itemView);

        // Set on the shared builder just before build(), so this page's load reports its decoded
        // size to this page's view, and the update runs on the UI thread.
        optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
            @Override
            public void onLoadEnd(final int opId, final int imageWidth, final int imageHeight) {
                Dispatcher.runOnUiThread(() -> updatePhoto(pictureView, imageWidth, imageHeight));
            }

            private void updatePhoto(PhotoDraweeView pictureView, int imageWidth, int imageHeight) {
                pictureView.update(imageWidth, imageHeight);
            }
        });
        GalleryImageLoader.displayThumbnail(photos.get(position),pictureView,optionsBuilder.build());
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
