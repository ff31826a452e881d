/*
 * Extends Fresco's drawee view and also holds the ImageOptions last applied to it, so later code
 * can read back how the view was set up.
 */
package cn.velmeria.lmkit.graphics;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 应用中显示图片的 ImageView: 网络图片经 Fresco 加载, 本地资源按普通 ImageView 显示.
 */
public class RecyclingImageView extends SimpleDraweeView {

    /**
     * Set by FrescoHelper each time options are applied, so after a binding with no options it is
     * null.
     */
    private ImageOptions imageOptions;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return 最近一次显示图片所用的参数
     */
    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }
}
