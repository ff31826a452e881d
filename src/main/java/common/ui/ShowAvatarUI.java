/*
 * Shows one avatar full screen, grown out of the on-screen spot of the tapped ImageView and shrunk
 * back into it on close. start() measures that view into an AvatarLocation and passes it with the
 * id and showType as extras. BaseActivity then calls onPreInitView, onInitView and onInitData in
 * that order: the first reads the extras and builds the load options, the second wires views and
 * plays the opening animation, and the third starts the load plus a 15-second timeout message. The
 * load callback and the timeout both hide the spinner. A tap or click runs the closing animation
 * before the real finish.
 */
package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.OnViewTapListener;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.core.avatar.RoomAvatarLoader;
import common.image.AvatarOrnamentHelper;
import group.photo.GroupAvatarLoader;
import preview.ImageSaver;

import java.io.Serializable;

/**
 * 显示一个头像
 */
public class ShowAvatarUI extends BaseActivity implements View.OnClickListener, OnViewTapListener {

    /**
     * Message codes registered with the handler in onCreate; 32766 is sent delayed from onInitData
     * and hides the spinner if loading has not ended by then.
     */
    private int[] timeoutMessages = {32766};// 显示要超时判断

    private int userId;
    private PhotoDraweeView avatarView;
    private ProgressBar progressBar;
    /**
     * Picks the loader in onInitData and the URI on long press: 1 uses AvatarOrnamentHelper, 2
     * RoomAvatarLoader and 3 GroupAvatarLoader.
     */
    private int showType;

    private View containerView;
    private View maskView;
    /**
     * Read back from the intent; both the opening and the closing scale animations depend on it,
     * so it must be present.
     */
    private AvatarLocation location;

    private ImageOptions imageOptions;

    /**
     * Measures the avatar view before launching, so the view must already be laid out and on
     * screen.
     */
    public static void start(Activity activity, int userId, ImageView avatarView, int showType) {
        AvatarLocation location = AvatarLocation.fromView(activity, avatarView);
        Intent intent = new Intent(activity, ShowAvatarUI.class);
        intent.putExtra("keyUserId", userId);
        intent.putExtra("type", showType);
        intent.putExtra("keyLocation", location);
        activity.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Only the timeout code is handled; returning false leaves the message unconsumed.
        switch (msg.what) {
            case 32766:
                progressBar.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usePlatformTheme();
        setContentView(R.layout.ui_show_avatar);
        registerMessages(timeoutMessages);
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("keyUserId", 0);
        // A missing extra defaults to 1, the user avatar path.
        showType = getIntent().getIntExtra("type", 1);
        location = (AvatarLocation) getIntent().getSerializableExtra("keyLocation");

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.loadingImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.failImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // Called when the image load ends; the work is pushed to the UI thread because it touches
        // views.
        builder.onLoadEnd(new ImageOptions.OnLoadEnd() {
            @Override
            public void onLoadEnd(int i, final int width, final int height) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Passes the loaded image's pixel size to the zoomable view.
                        avatarView.update(width, height);
                    }
                });
            }
        });
        imageOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        avatarView = findViewById(R.id.show_avatar_avatar);
        progressBar = findViewById(R.id.show_avatar_progressBar);
        containerView = findViewById(R.id.avatar_container);
        maskView = findViewById(R.id.background_mask);

        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Uri uri = null;
                // The same showType branches as onInitData pick the large or thumbnail URI; any
                // other value returns false without showing a dialog.
                if (showType == 1) {
                    uri = AvatarOrnamentHelper.getLargeAvatarUri(userId);
                } else if (showType == 2) {
                    uri = RoomAvatarLoader.buildLargeAvatarUri(userId);
                } else if (showType == 3) {
                    uri = GroupAvatarLoader.thumbnailUri(userId);
                } else {
                    return false;
                }
                // Hands the cached file's path to the save dialog, so saving only works for an
                // image that is already in the disk cache.
                ImageSaver.showSaveDialog(FrescoHelper.getDiskCacheFilePath(uri), getContext(), 2, showType);
                return false;
            }
        });

        // Scales from the avatar's width fraction up to full size. The pivot is placed at the
        // saved fractions of the container's own size, e.g. a 180 px avatar on a 1080 px screen
        // starts at 180/1080 ≈ 0.167 scale.
        ScaleAnimation animation = new ScaleAnimation(location.widthRatio, 1, location.widthRatio, 1, Animation.RELATIVE_TO_SELF, location.centerX, Animation.RELATIVE_TO_SELF, location.topY);
        animation.setDuration(300);
        containerView.startAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        maskView.startAnimation(alphaAnimation);
        containerView.setOnClickListener(this);
        avatarView.setOnViewTapListener(this);
    }

    @Override
    protected void onInitData() {
        // Shown before loading and hidden by the load callback or the timeout, whichever comes
        // first.
        progressBar.setVisibility(View.VISIBLE);
        if (showType == 1) {
            AvatarOrnamentHelper.loadAvatarWithPlaceholder(userId, avatarView, imageOptions);
        } else if (showType == 2) {
            RoomAvatarLoader.showAvatar(userId, avatarView, imageOptions);
        } else if (showType == 3) {
            GroupAvatarLoader.loadThumbnail(userId, avatarView, imageOptions);
        }
        getHandler().sendEmptyMessageDelayed(32766, 15 * 1000);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        // Reverses the opening scale: it shrinks to the same width ratio and pivot. The container
        // also fades to 0.3 during the last 75 ms (offset 225 + 75 = 300 ms, the scale's
        // duration).
        ScaleAnimation scale = new ScaleAnimation(1, location.widthRatio, 1, location.widthRatio, Animation.RELATIVE_TO_SELF, location.centerX, Animation.RELATIVE_TO_SELF, location.topY);
        scale.setDuration(300);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(75);
        alpha.setStartOffset(225);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        containerView.startAnimation(set);

        AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
        alpha2.setDuration(300);
        // Keeps the mask transparent after the animation so it does not flash back before the
        // activity closes.
        alpha2.setFillAfter(true);
        alpha2.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the handler rather than called inline, so the real finish runs
                        // after the animation callback returns.
                        ShowAvatarUI.super.finish();
                    }
                });
            }
        });
        maskView.startAnimation(alpha2);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    /**
     * 记录显示头像的位置和比例，供动画效果使用
     */
    private static class AvatarLocation implements Serializable {
        private static final long serialVersionUID = 1L;
        float widthRatio;
        public float centerX;
        public float topY;

        private AvatarLocation(float widthPixels, float centerPixelsX, float topPixelsY) {
            // Divides by screen width, e.g. 180 px / 1080 px = 0.1667.
            widthRatio = widthPixels / ScreenHelper.getWidth(AppUtils.getContext());
            centerX = centerPixelsX / ScreenHelper.getWidth(AppUtils.getContext());
            // topY is a fraction of screen height, not width.
            topY = topPixelsY / ScreenHelper.getHeight(AppUtils.getContext());
        }

        public static AvatarLocation fromView(Activity activity, ImageView view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Only the content area counts: the width excludes horizontal padding, and the center
            // and top are shifted inward by the left and top padding.
            int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int centerX = location[0] + view.getPaddingLeft() + (width / 2);
            // Subtracting the status bar height moves the screen y into the coordinates below the
            // status bar.
            int topY = location[1] - ViewHelper.getStatusBarHeight(activity) + view.getPaddingTop();
            return new AvatarLocation(width, centerX, topY);
        }
    }
}
