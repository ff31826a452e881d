/*
 * Grid of attachment images in which each cell is inflated from a layout holding a static image, a
 * marker icon, a GIF view and a progress bar. clearItems resets the GIF bookkeeping; bindItem then
 * loads the static image for every item and, for attachments the code marks as animated, collects
 * a MomentImageHolder with that cell's views and counts it. hasGif, getGifCount and
 * getGifPlayViews expose what the last binding collected. The list is only created in clearItems,
 * so binding depends on clearItems having run first.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import moment.feed.image.MomentImageHolder;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;

import pl.droidsonroids.gif.GifImageView;

/**
 * 生成图片布局View
 */
public class MomentNineGridWraperGif extends NineGridWraper<AttachInfo, View> {


    /**
     * Holders for animated cells in binding order, filled by bindItem.
     */
    private ArrayList<MomentImageHolder> gifPlayViews;
    private boolean hasGifItem;
    private int gifCount;
    private boolean playing;

    public MomentNineGridWraperGif(Context context) {
        this(context, null);
    }

    public MomentNineGridWraperGif(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    protected View createItemView() {
        View itemView =  LayoutInflater.from(getContext()).inflate(R.layout.item_nine_grid_img_layout, null ,false);
        itemView.setClickable(true);
        return itemView;
    }

    @Override
    protected void clearItems() {
        hasGifItem = false;
        playing = false;
        gifCount = 0;
        // A fresh list is made rather than clearing the old one, so a list handed out earlier
        // keeps its holders.
        gifPlayViews = new ArrayList<>();
    }

    @Override
    protected void bindItem(AttachInfo item, View v, MomentImageLoader.ImageSize size) {
        // The attachment size is stored under a tag id so it can be read back from the cell later.
        v.setTag(cn.jiubanapp.android.R.id.moment_img_attach_size,item.getAttachSize());
        RecyclingImageView imageView = (RecyclingImageView) v.findViewById(R.id.item_nine_grid_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView iv = (ImageView) v.findViewById(R.id.item_nine_gif_img);
        GifImageView gif = (GifImageView) v.findViewById(R.id.item_nine_grid_gif_img);
        ProgressBar pb = (ProgressBar) v.findViewById(R.id.item_nine_grid_gif_progress);
        // The code marks this type as an animated image; only these cells get a holder and raise
        // the count.
        if(item.getAttachType() == 8){
            // 动图显示
            iv.setVisibility(View.VISIBLE);
            MomentImageHolder imageHolder = new MomentImageHolder();
            imageHolder.setItem(item);
            imageHolder.setDraweeView(imageView);
            imageHolder.setGifView(gif);
            imageHolder.setImageView(iv);
            imageHolder.setProgressBar(pb);
            gifPlayViews.add(imageHolder);
            hasGifItem = true;
            gifCount++;
        }else {
            // INVISIBLE keeps the views' space in the cell while hiding the marker and GIF view
            // left over from an animated item.
            iv.setVisibility(View.INVISIBLE);
            gif.setVisibility(View.INVISIBLE);
        }

        // The static image is loaded for every item, animated or not.
        if(MomentImageLoader.ImageSize.MEDIUM.equals(size)){
            MomentImageLoader.loadMedium(item, imageView, MomentImageLoader.getRoundedOptions());
        }else{
            // The small path needs the grid image view to be a SimpleDraweeView.
            MomentImageLoader.loadSmall(item, (SimpleDraweeView)imageView, MomentImageLoader.getRoundedOptions());
        }
    }

    public boolean hasGif(){
        return hasGifItem;
    }

    public int getGifCount() {
        return gifCount;
    }

    /**
     * Returns the live list, so callers see changes made by later binding until clearItems
     * replaces it.
     */
    public ArrayList<MomentImageHolder> getGifPlayViews() {
        return gifPlayViews;
    }



    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void initView(Context context, AttributeSet attrs) {

    }
}
