/*
 * Grid of attachment images in which each cell is a RecyclingImageView that fills its cell, is
 * cropped to the centre and is clickable. bindItem treats each item as an AttachInfo, stores its
 * size on the view as a tag and loads a medium or small image with rounded options. There is no
 * state to reset, so clearItems does nothing.
 */
package moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;

/**
 * 朋友圈内容图片的容器
 */

public class MomentNineGridWraper extends NineGridWraper {

    public MomentNineGridWraper(Context context) {
        this(context, null);
    }

    public MomentNineGridWraper(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

    }

    @Override
    protected View createItemView() {
        return createImageView();
    }

    @Override
    protected void clearItems() {

    }

    protected RecyclingImageView createImageView() {
        RecyclingImageView newImageView = new RecyclingImageView(getContext());
        // Match-parent size lets the grid's cell size decide how large the image is.
        newImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Clickable so each image can take its own clicks.
        newImageView.setClickable(true);
        return newImageView;
    }

    @Override
    protected void bindItem(Object item, View v, MomentImageLoader.ImageSize size) {
        // Items must be AttachInfo and views the ones createItemView made, or the casts throw.
        bindImage((AttachInfo) item, (RecyclingImageView) v, size);
    }


    protected void bindImage(AttachInfo attachInfo, RecyclingImageView imageView,MomentImageLoader.ImageSize size) {
        // The attachment size is stored under a tag id so it can be read back from the view later.
        imageView.setTag(R.id.moment_img_attach_size,attachInfo.getAttachSize());
        if(MomentImageLoader.ImageSize.MEDIUM.equals(size)){
            MomentImageLoader.loadMedium(attachInfo, imageView, MomentImageLoader.getRoundedOptions());
        }else{
            // The small path casts to SimpleDraweeView, so it needs the view to be one.
            MomentImageLoader.loadSmall(attachInfo, (SimpleDraweeView) imageView, MomentImageLoader.getRoundedOptions());
        }
    }

}
