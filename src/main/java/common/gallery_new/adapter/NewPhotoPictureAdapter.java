/*
 * Provides one pager page per gallery item: a zoomable image for most items and a video player
 * with a thumbnail controller for items of type 3. instantiateItem builds each page, adds it to
 * the container and returns it as its own key. destroyItem releases any player before removing the
 * page. Taps on an image, and taps on the video controller after playback toggles, go to one
 * OnPictureClickListener.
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
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.OnPhotoTapListener;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;

import common.gallery_new.PhotoViewController;
import common.gallery_new.loader.GalleryImageLoader;
import common.gallery_new.model.GalleryImage;
import common.access.ChannelInfo;

import java.util.List;

import moment.video.YwVideoPlayer;

public class NewPhotoPictureAdapter extends PagerAdapter {

    private Context context;
    private List<GalleryImage> items;
    private ImageOptions.Builder optionsBuilder;
    private OnPictureClickListener listener;

    public interface OnPictureClickListener {
        void onPictureClick();
    }

    public NewPhotoPictureAdapter(Context context, List<GalleryImage> items) {
        this.context = context;
        this.items = items;
        optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isBackground(false);
        optionsBuilder.isRounded(false);
        optionsBuilder.fadeDuration(0);
        optionsBuilder.setAutoPlayAnimations(true);
        // Shared by every page. Images decode at half the screen width and height, for example 540
        // by 960 on a 1080 by 1920 screen.
        optionsBuilder.resizeTo(ChannelInfo.getScreenWidth() / 2, ChannelInfo.getScreenHeight() / 2);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so keys are compared by identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryImage image = items.get(position);
        // type 3 is a video
        if (image.getType() != 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_large_photo_picture, container, false);
            PhotoDraweeView draweeView = (PhotoDraweeView) view.findViewById(R.id.item_large_picture);

            container.addView(view);
            // The load-end callback on the shared builder is replaced for each new image page
            // right before build(), so it targets this page's draweeView.
            optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
                @Override
                public void onLoadEnd(int index, int width, int height) {
                    updateView(draweeView, width, height);
                }

                private void updateView(PhotoDraweeView draweeView, int width, int height) {
                    // Posted to the UI thread because the view is changed with the loaded width
                    // and height from inside the load callback.
                    Dispatcher.runOnUiThread(() -> draweeView.update(width, height));
                }
            });
            GalleryImageLoader.displayThumbnail(items.get(position).getPath(), draweeView, optionsBuilder.build());
            draweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View v, float x, float y) {
                    if (listener != null) {
                        listener.onPictureClick();
                    }
                }
            });
            return view;
        } else {
            YwVideoPlayer player = new YwVideoPlayer(context);
            PhotoViewController controller = new PhotoViewController(context);
            // Replaces any callback left on the shared builder by an image page with one that does
            // nothing, so this video thumbnail's load updates no image page.
            optionsBuilder.onLoadEnd(new ImageOptions.OnLoadEnd() {
                @Override
                public void onLoadEnd(int index, int width, int height) {
                }
            });
            GalleryImageLoader.displayThumbnail(items.get(position).getPath(), (RecyclingImageView) controller.getImageView(), optionsBuilder.build());
            player.setController(controller);
            player.setUp(items.get(position).getPath(), null, true);
            container.addView(player);
            // Each controller tap toggles this page's player and then also notifies the listener.
            controller.setOnClickListener(v -> togglePlayback(player, v));
            return player;
        }
    }

    private void togglePlayback(YwVideoPlayer player, View v) {
        if (player != null) {
            // Pauses when the player is playing and starts it otherwise, so repeated taps
            // alternate.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
        if (listener != null) {
            listener.onPictureClick();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A video page's player is released before its view is removed from the container.
        if (object instanceof YwVideoPlayer) {
            ((YwVideoPlayer) object).release();
        }
        container.removeView((View) object);
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a changed
        // items list is always redrawn.
        return POSITION_NONE;
    }

}
