/*
 * Stacks three full-size child views centered in a RelativeLayout: an avatar image, an ornament
 * image above it and an SVGA animation view on top. The two paddings from attributes become
 * margins, so the avatar and the ornament layers can be inset by different amounts, and clipping
 * is turned off. Other code fills the children through the getters, while reset and clearOrnament
 * empty them. ornamentId, userId and loadSvga are held values that this class only stores and
 * resets.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * 采用拼合的方案，负责装饰物的头像控件
 */
@SuppressWarnings("unused")
public class OrnamentAvatarView extends RelativeLayout {
    private RecyclingImageView avatarView, ornamentView;
    private SVGAImageView svgaView;
    private boolean loadSvga;
    private int avatarPadding = 0;
    private int ornamentPadding = 0;
    private static final int[] PADDING_ATTRS = {R.attr.avatarPadding};

    private Context context;
    private int ornamentId = 0;
    private int userId;

    public OrnamentAvatarView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public OrnamentAvatarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, cn.velmeria.pengpeng.R.styleable.OrnamentAvatarView);
        // The dimension at index 0 becomes the avatar margin and the one at index 1 becomes the
        // margin for both ornament layers.
        avatarPadding = attrs.getDimensionPixelSize(0, 0);
        ornamentPadding = attrs.getDimensionPixelSize(1, 0);
        this.context = context;
        initViews();

    }

    private void initViews() {
        // loadSvga starts true here, while reset sets it false.
        loadSvga = true;
        avatarView = new RecyclingImageView(context);
        ornamentView = new RecyclingImageView(context);
        svgaView = new SVGAImageView(context);
        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams ornamentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams svgaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarParams.addRule(CENTER_IN_PARENT);
        avatarParams.setMargins(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
        // Children are added in drawing order, so the ornament and the SVGA view are drawn over
        // the avatar.
        addView(avatarView, avatarParams);

        ornamentParams.addRule(CENTER_IN_PARENT);
        ornamentParams.setMargins(ornamentPadding, ornamentPadding, ornamentPadding, ornamentPadding);
        addView(ornamentView, ornamentParams);

        svgaParams.addRule(CENTER_IN_PARENT);
        svgaParams.setMargins(ornamentPadding, ornamentPadding, ornamentPadding, ornamentPadding);
        addView(svgaView, svgaParams);
        // With clipping off, a child that extends past this view's bounds is not cut at the edge.
        setClipChildren(false);
        setClipToPadding(false);

    }


    public RecyclingImageView getAvatarView() {
        return avatarView;
    }

    public RecyclingImageView getOrnamentView() {
        return ornamentView;
    }


    /**
     * Clears all three images, sets ornamentId to 0 and loadSvga to false.
     */
    public void reset() {
        loadSvga = false;
        ornamentId = 0;
        if (ornamentView != null && avatarView != null) {
            avatarView.setImageDrawable(null);
        }
        if (ornamentView != null) {
            ornamentView.setImageDrawable(null);
        }
        if (svgaView != null) {
            svgaView.a(true);
            svgaView.setImageDrawable(null);
        }
    }

    /**
     * Unlike reset, this keeps the avatar image, ornamentId and loadSvga.
     */
    public void clearOrnament() {
        if (ornamentView != null) {
            ornamentView.setImageDrawable(null);
        }
        if (svgaView != null) {
            svgaView.a(true);
            svgaView.setImageDrawable(null);
        }
    }

    public int getOrnamentId() {
        return ornamentId;
    }

    public void setOrnamentId(int ornamentId) {
        this.ornamentId = ornamentId;
    }

    public SVGAImageView getSVGAOrnamentView() {
        return svgaView;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isLoadSvga() {
        return loadSvga;
    }

    public void setLoadSVAGA(boolean loadSvga) {
        this.loadSvga = loadSvga;
    }
}
