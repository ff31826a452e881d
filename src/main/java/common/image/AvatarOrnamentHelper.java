/*
 * Loads user avatars and the decorative ornament frames drawn over them, using the
 * ImageDisplay/Fresco pipeline for images and an SVGA parser for animated frames. Plain avatar
 * loads go straight to ImageDisplay with shared ImageOptions. For ornaments, setOrnament first
 * looks for a cached ornament ID in OrnamentManager. If none is cached, it sends a server query,
 * and the answer arrives through notifyOrnamentCallback and the per-user OrnamentLoadCallback kept
 * in ornamentCallbacks. Once an ID is known, the store record or an OrnamentApi lookup chooses
 * between a flagged image and an SVGA animation, and a zero-duration ObjectAnimator sets the
 * frame's final scale.
 */
package common.image;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;

import api.cpp.request.OrnamentRequest;
import api.request.ApiResult2;
import api.request.AvatarApi;
import api.request.OrnamentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.transitionseverywhere.utils.FloatProperty;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.widget.OrnamentAvatarView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ornament.manager.OrnamentManager;
import ornament.model.FlagHolder;
import ornament.model.FrameStyle;
import ornament.model.Ornament;
import ornament.model.OrnamentListener;

import share.AppIconCache;

/**
 * 头像装饰显示, 包括头像, 装饰资源的获取
 */
public class AvatarOrnamentHelper {

    /**
     * Pending server lookups keyed by user ID. An entry exists from the first setOrnament call
     * that finds no cached ornament until notifyOrnamentCallback delivers the answer, so several
     * views for one user share a single query.
     */
    private static SparseArray<OrnamentListener> ornamentCallbacks = new SparseArray<>();

    //默认参数
    public static ImageOptions defaultOptions = new ImageOptions.Builder().build();
    //圆角头像参数, 圆形头像参数
    public static ImageOptions roundedOptions, fullRoundedOptions = null;

    /**
     * 圆角头像, 加载中和失败时显示默认头像
     */
    public static void loadRoundedAvatar(int userId, RecyclingImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Built on the first call and cached in the static field; the default avatar drawable
        // covers both the loading and the failure state.
        if(roundedOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            roundedOptions = builder.build();
        }
        ImageDisplay.display(null, imageView, getAvatarUri(userId), roundedOptions);
    }

    public static void loadResourceImage(int resId, RecyclingImageView imageView, ImageOptions options){
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, getDrawableUri(resId), options);
    }

    /**
     * 头像显示, 用户ID需大于0
     */
    public static void loadAvatar(int userId, RecyclingImageView imageView, ImageOptions options) {
        // IDs of zero or below are ignored, leaving whatever the view already shows.
        if (imageView == null || userId <= 0) {
            return;
        }
        ImageDisplay.display(null, imageView, getAvatarUri(userId), options);
    }

    /**
     * 圆形头像
     */
    public static void loadFullRoundedAvatar(int userId, RecyclingImageView imageView) {
        if (imageView == null) {
            return;
        }
        if(fullRoundedOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            fullRoundedOptions = builder.build();
        }
        ImageDisplay.display(null, imageView, getAvatarUri(userId), fullRoundedOptions);
    }

    /**
     * 带有装饰头像显示
     *
     * @param userId        用户ID
     * @param ornamentId    装饰ID
     * @param ornamentView  包含头像和装饰的View
     * @param options       头像圆角矩形等参数配置
     */
    public static void showOrnamentAvatar(int userId, int ornamentId, OrnamentAvatarView ornamentView, ImageOptions options) {
        if (ornamentView == null) {
            return;
        }
        // Every ornament shown through this entry point uses a default-built style.
        FrameStyle config = FrameStyle.newBuilder().build();
        ImageDisplay.display(null, ornamentView.getAvatarView(), getAvatarUri(userId), options);
        // The old frame is cleared before the new one resolves, so an ornament ID of 0 leaves the
        // avatar bare.
        ornamentView.clearOrnament();
        if (ornamentId != 0) {
            // A cached store record decides at once between the image and the SVGA frame; without
            // one, the server's FlagHolder decides asynchronously.
            Ornament ornament = OrnamentManager.getStoreOrnament(1, ornamentId);
            if (ornament == null) {
                OrnamentApi.getOrnamentInfo(ornamentId, result -> requestOrnamentInfo(ornamentView, ornamentId, config, result));
            } else {
                displayOrnamentAvatar(ornamentView, ornamentId, ornament.isEquipped(), config);
            }
        }
    }

    /**
     * Switches to the UI thread before touching views. A null FlagHolder counts as not enabled,
     * which selects the image frame.
     */
    private static void requestOrnamentInfo(final OrnamentAvatarView ornamentView, final int ornamentId, final FrameStyle config, final ApiResult2 result) {
        Dispatcher.runOnUiThread(() -> {
            FlagHolder info = (FlagHolder) result.getData();
            displayOrnamentAvatar(ornamentView, ornamentId, info != null && info.isEnabled(), config);
        });
    }

    private static void displayOrnamentAvatar(OrnamentAvatarView ornamentView, int ornamentId, boolean isEnabled, FrameStyle config) {
        // A disabled ornament shows the flagged image at a fixed 1.37 scale; an enabled one plays
        // the SVGA animation.
        if (!isEnabled) {
            float scaleX = 1.37f;
            float scaleY = 1.37f;
            ImageDisplay.load(ornamentView.getOrnamentView(), ImageRequest.of(getOrnamentUri(ornamentId)).setOptions(defaultOptions).setAutoPlay(true));
            // Reads only Fresco's disk cache; when the image is not yet cached, the scale stays
            // 1.37 on both axes.
            Bitmap bitmap = FrescoHelper.getBitmapFormDiskCache(getOrnamentUri(ornamentId));
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                //非正方形图，取图片宽高比例值，乘以scaleX
                if (width != height) {

                    scaleX = width / height * scaleX;
                }
                AppLogger.i("alu-test", "displayOrnamentAvatar scaleX = " + scaleX + ", scaleY = " + 1.37f);
            }
            // animateScale ends on its second argument for both axes, so a square image ends at
            // 1.37.
            animateScale(ornamentView, scaleX, scaleY);
        } else {
            // The SVGA path uses the status URL and leaves scaling to SvgaParseCallback once
            // parsing ends.
            loadSvgaOrnament(ornamentView,  getSvgaOrnamentUri(ornamentId).toString(),config);
        }
    }

    /**
     * 带装饰的头像显示
     *  @param userId        用户ID
     * @param ornamentView  包含头像和装饰的View
     * @param options       头像圆角矩形等参数配置
     */
    public static void showOrnament(int userId, OrnamentAvatarView ornamentView, ImageOptions options) {
        // Zero scales mark the style as unconfigured. The image path then computes 0 and falls
        // back to animateDefaultScale, ending at 1.17. The SVGA path needs a scale above 1, so it
        // falls back to 1.26.
        FrameStyle config = FrameStyle.newBuilder()
                .setScaleX(0)
                .setScaleY(0)
                .build();
        setOrnament(userId, ornamentView, options, config);
    }

    public static void setOrnament(int userId, OrnamentAvatarView ornamentView, ImageOptions options, FrameStyle config) {
        if (ornamentView == null) {
            return;
        }
        // The avatar loads right away, whatever the ornament state.
        loadAvatar(userId, ornamentView.getAvatarView(), options);
        // A value of -1 means the ornament is not known locally; any other value, including 0 for
        // none, is used directly.
        int curOrnamentId = OrnamentManager.getTypeState(userId);
        // 显示缓存
        if (curOrnamentId != -1) {
            // Returns when the view already holds this ornament ID, so rebinding the same user
            // does no work.
            if (curOrnamentId == ornamentView.getOrnamentId()) {
                return;
            }
            switchOrnament(curOrnamentId, ornamentView, defaultOptions, config);
        } else {
            // If a query for this user is already pending, the view joins that callback instead of
            // sending a second request.
            OrnamentListener callback = ornamentCallbacks.get(userId);
            // 等待确认装饰
            if (callback == null) {
                // Registered before the request goes out, so a reply delivered through
                // notifyOrnamentCallback finds it.
                callback = new OrnamentLoadCallback(userId, ornamentView, config);
                ornamentCallbacks.put(userId, callback);
                // 访问服务器获取装饰
                OrnamentRequest.queryCurOrnament(userId);
            } else {
                ((OrnamentLoadCallback) callback).addView(ornamentView, config);
            }
        }
    }

    /**
     * 按照特定大小加载装饰
     */
    public static void loadSizedAvatar(int ornamentId, RecyclingImageView imageView, int size) {
        // Shows only the ornament image at the requested size, with no avatar and no scaling.
        ImageDisplay.load(imageView, ImageRequest.of(getSizedOrnamentUri(ornamentId, size)).setOptions(defaultOptions).setAutoPlay(true));
    }

    private static void switchOrnament(final int ornamentId, final OrnamentAvatarView ornamentView, final ImageOptions options, final FrameStyle config) {
        if (ornamentView == null) {
            return;
        }
        // The ID is recorded synchronously, so setOrnament's same-ID check and
        // OrnamentLoadCallback see it before the posted load runs.
        ornamentView.setOrnamentId(ornamentId);
        // Only the load is posted to the UI thread; the ID assignment above runs on the caller's
        // thread.
        Dispatcher.runOnUiThread(() -> loadOrnament(ornamentView, ornamentId, config, options));
    }

    private static void loadOrnament(OrnamentAvatarView ornamentView, int ornamentId, FrameStyle config, ImageOptions options) {
        // An ID of 0 means no ornament, so the view is only cleared.
        ornamentView.clearOrnament();
        if (ornamentId != 0) {
            Ornament ornament = OrnamentManager.getStoreOrnament(1, ornamentId);
            if (ornament == null) {
                OrnamentApi.getOrnamentInfo(ornamentId, result -> {
                    Dispatcher.runOnUiThread(() -> {
                        FlagHolder info = result.getData();
                        displayOrnamentAvatar(ornamentView, ornamentId, info != null && info.isEnabled(), config);
                    });
                });
            } else {
                // Makes the same choice as displayOrnamentAvatar, but here the image branch scales
                // from the passed style through showWebpOrnament instead of using the fixed 1.37.
                if (!ornament.isEquipped()) {
                    showWebpOrnament(ornamentView, getOrnamentUri(ornamentId), options, config);
                } else {
                    loadSvgaOrnament(ornamentView, AvatarOrnamentHelper.getSvgaOrnamentUri(ornamentId).toString(), config);
                }
            }

        }
    }

    /**
     * Created lazily on the first SVGA load with the application context, then shared by all later
     * loads.
     */
    private static SVGAParser svgaParser;

    private static void loadSvgaOrnament(final OrnamentAvatarView ornamentView, String url, FrameStyle config) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(AppUtils.getContext());
        }
        AppLogger.i("SVGA", "parser.parse begin: " + url);
        try {
            // A malformed URL is only logged, so the SVGA view stays empty after clearOrnament.
            svgaParser.a(new URL(url), new SvgaParseCallback(ornamentView, config));
        } catch (MalformedURLException e) {
            AppLogger.i("SVGA", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Holds the view weakly, so a view released before parsing finishes is neither kept alive nor
     * drawn into.
     */
    private static class SvgaParseCallback implements SVGAParser.ParseCompletion {

        WeakReference<OrnamentAvatarView> viewRef;
        FrameStyle config;

        public SvgaParseCallback(OrnamentAvatarView ornamentView, FrameStyle config) {
            this.viewRef = new WeakReference<>(ornamentView);
            this.config = config;
        }

        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            OrnamentAvatarView ornamentView = viewRef.get();
            if (ornamentView == null) {
                return;
            }
            int viewBoxWidth = (int) videoItem.b().a();
            int viewBoxHeight = (int) videoItem.b().b();
            float scaleX = 1;
            float scaleY = 1;
            // Only a configured scale above 1 is honoured; anything else, including the 0 set by
            // showOrnament, uses 1.26.
            if (config.getScaleX()>1){
                scaleX=  config.getScaleX();
                scaleY=config.getScaleY();
            }
            else {   //未配置缩放时使用默认比例
                scaleX = 1.26f;
                scaleY = 1.26f;
            }
            // Square view boxes get a scale chosen by the style's scene label; non-square ones
            // keep the value chosen above.
            if (viewBoxWidth == viewBoxHeight) {
                //正方形，按场景标签调整缩放
                if ("mOwnerAvatar".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.28f;
                    scaleY = 1.28f;
                } else if ("NormalSeat".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.34f;
                    scaleY = 1.34f;
                } else if ("MusicSeat".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.34f;
                    scaleY = 1.34f;
                } else if ("AccompanySeat".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.4f;
                    scaleY = 1.4f;
                } else if ("MeUI".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.34f;
                    scaleY = 1.34f;
                } else if ("RoomProfile".equalsIgnoreCase(config.getLabel())) {
                    scaleX = 1.34f;
                    scaleY = 1.34f;
                } else {
                    // Unlabeled square frame: with the default 1.26, scaleX becomes 1.3104 and
                    // scaleY becomes 1.3628. Because animateSvgaScale ends on its second value,
                    // the frame is drawn at about 1.363 on both axes.
                    scaleX *= 1.04f;
                    scaleY = scaleX * 1.04f;
                }
            } else {  //非正方形保持原比例
            }
            AppLogger.i("alu-test", "ParseCompletionImp scaleX = " + scaleX + ", scaleY = " + scaleY);
            // The drawable is set and played only when the view's own state check passes and
            // isLoadSvga() is true; otherwise the parsed animation is dropped.
            if (!ornamentView.getSVGAOrnamentView().a() && ornamentView.isLoadSvga()) {
                AppLogger.i("SVGA", "SVGAParser.ParseCompletion onComplete()");
                SVGADrawable drawable = new SVGADrawable(videoItem);
                ornamentView.getSVGAOrnamentView().setImageDrawable(drawable);
                ornamentView.getSVGAOrnamentView().b();
                animateSvgaScale(ornamentView, scaleX, scaleY);
            }
        }

        @Override
        public void onError() {
            AppLogger.i("SVGA", "SVGAParser.ParseCompletion onError()");
        }
    }

    /**
     * WebP图片
     */
    public static void showWebpOrnament(final OrnamentAvatarView ornamentView, Uri uri, final ImageOptions options, FrameStyle config) {
        // The style's scales multiply this base, so a style scale of 1 on each axis gives 1.12.
        final float flagScale = 1.12f;
        ImageDisplay.load(ornamentView.getOrnamentView(), ImageRequest.of(uri).setOptions(options).setAutoPlay(true));
        float scalex = flagScale * config.getScaleX();
        float scaley = flagScale * config.getScaleY();
        Bitmap bitmap = FrescoHelper.getBitmapFormDiskCache(uri);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            AppLogger.e("alu-test", "displayWebp width = " + width + ", height = " + height);
            //非正方形图，取图片宽高比例值，乘以scaleY
            if (width != height) {
                scaley = width / height * scaley;
            }
            AppLogger.i("alu-test", "displayWebp scaleX = " + scalex + ", scaleY = " + scaley);
        }
        // A zero on either axis, as with showOrnament's style, selects the default animation
        // instead.
        if (scalex != 0 && scaley != 0) {
            animateScale(ornamentView, scalex, scaley);
        } else {
            animateDefaultScale(ornamentView);
        }
    }


    private static void animateScale(OrnamentAvatarView ornamentView, float fromScale, float toScale) {
        // The setter applies each animated value to both axes, so the view stays uniformly scaled.
        // The animation runs from fromScale to toScale with zero duration and one repeat, so the
        // values passed decide the final scale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ornamentView.getOrnamentView(), new FloatProperty<RecyclingImageView>() {
            @Override
            public void setValue(RecyclingImageView object, float value) {
                object.setScaleX(value);
                object.setScaleY(value);
            }
        }, new float[]{fromScale, toScale});
        animator.setDuration(0);
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * Ends at 1.17 on both axes; this is the fallback when the style gives no scale.
     */
    private static void animateDefaultScale(OrnamentAvatarView ornamentView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ornamentView.getOrnamentView(), new FloatProperty<RecyclingImageView>() {
            @Override
            public void setValue(RecyclingImageView object, float value) {
                object.setScaleX(value);
                object.setScaleY(value);
            }
        }, new float[]{1.00f, 1.17f});
        animator.setDuration(0);
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * Uses the same zero-duration pattern as animateScale but on the SVGA view, so the final
     * uniform scale is toScale.
     */
    private static void animateSvgaScale(OrnamentAvatarView ornamentView, float fromScale, float toScale) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ornamentView.getSVGAOrnamentView(), new FloatProperty<SVGAImageView>() {
            @Override
            public void setValue(SVGAImageView object, float value) {
                object.setScaleX(value);
                object.setScaleY(value);
            }
        }, new float[]{fromScale, toScale});
        animator.setDuration(0);
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * 高清头像, 先显示普通头像
     */
    public static void loadAvatarWithPlaceholder(int userId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        // The large avatar is requested, and the normal-size avatar is shown first until the large
        // one arrives.
        ImageDisplay.load(imageView, ImageRequest.of(getLargeAvatarUri(userId)).setLowResUri(getAvatarUri(userId)).setOptions(options));
    }

    public static BitmapDrawable getAvatarDrawable(int userId) {
        // Returns a drawable only when the avatar is already in Fresco's disk cache; otherwise
        // returns null.
        Bitmap bitmap = FrescoHelper.getBitmapFormDiskCache(getAvatarUri(userId));
        if (bitmap != null) {
            return new BitmapDrawable(AppUtils.getContext().getResources(), bitmap);
        }
        return null;
    }

    public static String getAvatarFilePath() {
        // Uses the logged-in user's cached avatar file when it exists and is non-empty; otherwise
        // falls back to a file made from the default avatar drawable.
        String filePath = FrescoHelper.getDiskCacheFilePath(getAvatarUri(MasterManager.getMasterId()));
        if (StorageUtil.isExists(filePath) && !StorageUtil.isEmptyFile(filePath)) {
            return filePath;
        } else {
            return AppIconCache.getOrCreateIconFile(AppUtils.getContext(), R.drawable.default_avatar_failed, null);
        }
    }

    public static void clearAvatarCache(int userId) {
        Uri uri = getAvatarUri(userId);
        // Both the normal and the large URI are evicted, so the loaders above fetch the new image
        // on their next request.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(uri);

        Uri largeAvatarUri = getLargeAvatarUri(userId);
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(largeAvatarUri);
    }

    /**
     * Forwards a server reply to the pending callback for this user, if one exists; without a
     * pending entry the reply is ignored.
     */
    public static void notifyOrnamentCallback(int userId, int ornament) {
        if (ornamentCallbacks.get(userId) != null) {
            ornamentCallbacks.get(userId).onCountChanged(ornament);
        }
    }

    public static CacheStat getCacheStat() {
        return null;
    }

    private static class OrnamentLoadCallback implements OrnamentListener {

        private int userId;
        /**
         * Parallel lists: the style at index i belongs to the view at index i, so addView appends
         * to both together.
         */
        private List<WeakReference<OrnamentAvatarView>> viewRefs = new ArrayList<>();
        private List<FrameStyle> configs = new ArrayList<>();

        public OrnamentLoadCallback(int userId, OrnamentAvatarView view, FrameStyle config) {
            this.userId = userId;
            addView(view, config);
        }

        void addView(OrnamentAvatarView view, FrameStyle config) {
            viewRefs.add(new WeakReference<>(view));
            configs.add(config);
        }

        @Override
        public void onCountChanged(int count) {
            // The count argument carries an ornament ID. Each view is switched only if that ID
            // differs from the one it holds.
            for (int i = 0; i < viewRefs.size(); i++) {
                OrnamentAvatarView view = viewRefs.get(i).get();
                if (view != null && count != view.getOrnamentId()) {
                    switchOrnament(count, view, defaultOptions, configs.get(i));
                }
            }
            // Removed after the loop, so a later setOrnament that still finds no cached state
            // sends a fresh query.
            ornamentCallbacks.remove(userId);
        }
    }

    private static Uri getDrawableUri(int resId) {
        return Uri.parse("res://drawable/" + resId);
    }

    public static Uri getAvatarUri(int userId) {
        // The normal and large avatar URLs differ only in the last flag passed to buildAvatarUrl.
        return Uri.parse(AvatarApi.buildAvatarUrl(userId, 0, false));
    }

    /**
     * 指定大小
     */
    private static Uri getSizedOrnamentUri(int ornamentId, int size) {
        return Uri.parse(OrnamentApi.buildOrnamentUrl(ornamentId, size));
    }

    public static Uri getLargeAvatarUri(int userId) {
        return Uri.parse(AvatarApi.buildAvatarUrl(userId, 0, true));
    }

    public static Uri getSvgaOrnamentUri(int ornamentId) {
        // The status URL carries the SVGA animation, while getOrnamentUri's flagged URL carries
        // the image shown through ImageDisplay.
        return Uri.parse(OrnamentApi.buildStatusUrl(ornamentId));
    }

    private static Uri getOrnamentUri(int ornamentId) {
        return Uri.parse(OrnamentApi.buildFlaggedUrl(ornamentId));
    }
}
