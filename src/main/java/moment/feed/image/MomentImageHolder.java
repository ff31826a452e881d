/*
 * Plain holder for the views of one grid cell and its attachment. GifPlayer shows the gif view
 * while a GIF plays and the drawee and image views otherwise, showing the progress bar while
 * loading. GifImageLoader uses item to locate or download the file.
 */
package moment.feed.image;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;

import moment.model.AttachInfo;

import pl.droidsonroids.gif.GifImageView;

/**
 * GIF播放所需的视图与附件
 */
public class MomentImageHolder {

    /**
     * GifPlayer compares this view with the one a finished load reports, to decide whether
     * playback moves to the next holder.
     */
    private GifImageView gifView;
    private ImageView imageView;
    private AttachInfo item;
    private ProgressBar progressBar;
    private SimpleDraweeView draweeView;

    public SimpleDraweeView getDraweeView() {
        return draweeView;
    }

    public void setDraweeView(SimpleDraweeView draweeView) {
        this.draweeView = draweeView;
    }


    public GifImageView getGifView() {
        return gifView;
    }

    public void setGifView(GifImageView gifView) {
        this.gifView = gifView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public AttachInfo getItem() {
        return item;
    }

    public void setItem(AttachInfo item) {
        this.item = item;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
