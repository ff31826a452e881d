/*
 * Shows an enlarged emoji in a PopupWindow pinned to the top of the visible window frame. The
 * popup's height is the grid's start offset, so it covers the area above the emoji grid. show()
 * first dismisses any earlier popup, then drops the spotlight in and fades the shadow in. The GIF
 * stays hidden until the shadow's fade ends. dismiss() detaches that fade listener before clearing
 * the animations, so a cut-short fade cannot reveal the image after the popup closes. The inflated
 * layout is reused by every popup.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;

import common.widget.emoji.bean.EmojiInfo;

import message.emoji.EmojiManager;

import pl.droidsonroids.gif.GifImageView;

/**
 * 类名称:表情预览--表情放大显示
 */
public class EmojiViewer {

    private View contentView;//整个预览布局
    private PopupWindow popupWindow;

    private ImageView spotlightView;//这个是灯光
    private ImageView shadowView;//这个是md的阴影
    private GifImageView imageView;//表情预览

    /**
     * Shared by both animations, so the spotlight drop and the shadow fade finish together.
     */
    private static long animDuration = 500;//动画的持续时间

    public EmojiViewer(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.view_emoji_display, null);
        initViews();
    }

    private void initViews() {
        spotlightView = contentView.findViewById(R.id.emoji_viewer_spotlight);
        spotlightView.setBackgroundResource(cn.velmeria.lmkit.R.drawable.emoji_viewer_spotlight);
        shadowView = contentView.findViewById(R.id.emoji_viewer_shadow);
        shadowView.setBackgroundResource(cn.velmeria.lmkit.R.drawable.emoji_viewer_shadow);
        imageView = contentView.findViewById(R.id.emoji_viewer_image);
    }

    public void show(EmojiInfo emojiInfo, int gridViewStartY, View dialogRootView) {
        //该方法调用之前有可能已经显示出来了，所以一开始先隐藏
        imageView.setVisibility(View.GONE);
        dismiss();
        // A new PopupWindow is built on every call around the same content view; its height
        // gridViewStartY makes it reach from the window top down to where the grid begins.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, gridViewStartY);
        popupWindow.setOutsideTouchable(false);
        // Offsetting by the top of the visible frame, such as the status bar height, keeps the
        // popup from being drawn under that area.
        popupWindow.showAtLocation(dialogRootView, Gravity.TOP, 0, getWindowTop(dialogRootView));
        popupWindow.update();
        spotlightView.startAnimation(createTranslateAnimation());
        shadowView.startAnimation(createAlphaAnimation());
        EmojiManager.showGifEmoji(emojiInfo, imageView);
    }

    public void dismiss() {
        // Only the shadow animation carries a listener; removing it first keeps onAnimationEnd
        // from making the image visible while animations are cleared.
        Animation animation = shadowView.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
        }
        spotlightView.clearAnimation();
        shadowView.clearAnimation();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private Animation createTranslateAnimation() {
        TranslateAnimation animation;
        // Moves the spotlight from 400 px above its laid-out place down to it, slowing as it
        // arrives; fillAfter keeps it at the end position.
        animation = new TranslateAnimation(0.0f, 0.0f, -400f, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        return animation;
    }

    private Animation createAlphaAnimation() {
        // Fades only to 0.8 rather than fully opaque; the end callback below is what makes the
        // emoji image visible.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 0.8f);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;

    }

    public int getWindowTop(View parent) {
        Rect rect = new Rect();
        parent.getWindowVisibleDisplayFrame(rect);
        return (rect.top);
    }
}
