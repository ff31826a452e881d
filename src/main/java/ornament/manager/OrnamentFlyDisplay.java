/*
 * Loads and shows ornament fly artwork and a mount entry animation. displayFlyDrawable stops the
 * view's particles, then on a background thread fetches four numbered PNG frames for the type.
 * Each frame is read from the local fly directory if it is there; otherwise it is downloaded under
 * a 3-second transaction keyed by type and index. A shared OrnamentFlyCommitter counts finished
 * and added frames for each type. showFlyAnimation plays an SVGA animation filled with the user's
 * wealth-level title, name, ornament description and rounded avatar, and keeps the avatar bitmap
 * in a static field until that animation finishes or another one starts.
 */
package ornament.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import api.request.ApiResult2;
import api.request.OrnamentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;

import chatroom.core.manager.ChatRoomHelper;
import com.opensource.svgaplayer.SVGADynamicEntity;
import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.image3.ImageDisplay;
import common.svga.NoOpSvgaListener;
import common.svga.YWSVGAView;
import common.ui.UserCardOldFragment;
import common.util.StoragePaths;
import common.util.UserHonorCache;

import java.lang.ref.WeakReference;

import ornament.MyAVGUi;
import ornament.model2.NormalOrnament;
import ornament.widget.OrnamentFlyView;

public class OrnamentFlyDisplay {
    /**
     * Shared by all calls. The download callbacks synchronize on it, and displayFlyDrawable
     * creates it again if it is null.
     */
    private static OrnamentFlyCommitter flyTracker = new OrnamentFlyCommitter();

    public static void log(String what) {
        AppLogger.e("display_fly", what);
    }

    /**
     * Built on the first showFlyImage call and reused after that.
     */
    private static ImageOptions options = null;

    /**
     * Shows the unflagged image for the type, from the URL OrnamentApi builds; a null view is
     * ignored.
     */
    public static void showFlyImage(int type, RecyclingImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (options == null) {
            options = new ImageOptions.Builder().build();
        }
        ImageDisplay.display(null, imageView, flyUri(type), options);
    }

    private static Uri flyUri(int type) {
        return Uri.parse(OrnamentApi.buildUnflaggedUrl(type));
    }

    public static void displayFlyDrawable(final int type, final OrnamentFlyView view) {
        log("dispalyFlyDrawable 1");
        if (view == null) {
            return;
        }
        // Particles must be stopped on the UI thread. When called from another thread the stop is
        // posted, so it may run after the frame loads below have started.
        if (Dispatcher.isOnUiThread()) {
            view.stopParticles();
        } else {
            Dispatcher.runOnUiThread(() -> resetFlyView(view));
        }
        // Type 0 only stops the view's particles and loads nothing.
        if (type == 0) {
            return;
        }
        if (flyTracker == null) {
            flyTracker = new OrnamentFlyCommitter();
        }
        // The tracker is set up for 4 frames, matching the loop in loadFlyDrawables, before any
        // frame load is queued.
        flyTracker.init(4, type, view);
        Dispatcher.runOnCommonThread(() -> loadFlyDrawables(type, view));
    }

    private static void resetFlyView(OrnamentFlyView view) {
        view.stopParticles();
    }

    private static void loadFlyDrawables(final int type, final OrnamentFlyView view) {
        // Frame indices run from 1 to 4, so a type reads files type_1.png through type_4.png.
        for (int i = 1; i <= 4; i++) {
            downloadAndShowFly(type, i, new Callback() {
                @Override
                public void onCallback(int id, int id2, Object data) {
                    onFlyDrawable(id, id2, (Drawable) data);
                }

                public void onFlyDrawable(int id, int id2, Drawable data) {
                    // A null drawable is skipped, so a frame that failed to load adds nothing to
                    // the view.
                    if (data != null) {
                        log(" view.add(data);");
                        view.addDrawable(data);
                        flyTracker.onDrawableRemoved(type);
                    }
                }

                @Override
                public void onTimeout(int id) {

                }
            });
        }
    }

    /**
     * A cached frame is marked done and added in the tracker at once and then shown from disk.
     * Otherwise the tracker is updated by the completion or timeout of the transaction.
     */
    public static void downloadAndShowFly(final int type, final int index, final Callback<Drawable> callback) {
        log("dispalyFlyDrawable 2");
        if (isFlyCached(type, index)) {
            log("finishPart in flyExist remain: " + flyTracker.getPendingOrnamentNum());
            flyTracker.onOrnamentDone(type);
            flyTracker.onDrawableAdded(type);
            showCachedFly(type, index, callback);
            return;
        }
        // Example: type 12 and index 3 give the id "downloadOrnamentFly:12_3", the same id for
        // every request of that frame.
        String requestId = "downloadOrnamentFly:" + type + "_" + index;
        log(requestId);
        // Timeout is 3000 ms. On timeout the frame counts as done but is never added or shown.
        ClientTransaction trans = TransactionManager.newTransaction(requestId, null, 3000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object transId, boolean isRepeated) {
            }

            @Override
            public void onTransactionCompleted(Object transId, Object result) {
                synchronized (flyTracker) {
                    flyTracker.onOrnamentDone(type);
                    log("finishPart in onTransactionCompleted remain: " + flyTracker.getPendingOrnamentNum());
                    // result is the Boolean passed by endDownloadTransaction; only true loads and
                    // shows the saved file.
                    boolean boResult = (Boolean) result;
                    if (boResult) {
                        flyTracker.onDrawableAdded(type);
                        showCachedFly(type, index, callback);
                    }
                }
            }

            @Override
            public void onTransactionTimeout(Object transId) {
                synchronized (flyTracker) {
                    flyTracker.onOrnamentDone(type);
                }
            }
        });
        // Only the first request for the same frame starts a real download
        if (!trans.isRepeated()) {
            log("real download: " + requestId);
            OrnamentApi.downloadOrnamentFly(type, index, StoragePaths.getOrnamentFlyPath(), response -> endDownloadTransaction(response));
        }
    }


    /**
     * The response extra (the download's tag) is used as the transaction id, ending the matching
     * transaction with success or failure.
     */
    private static void endDownloadTransaction(ApiResult2 response) {
        if (response.isSuccess()) {
            TransactionManager.endTransaction(response.getExtra(), true);
        } else {
            TransactionManager.endTransaction(response.getExtra(), false);
        }
    }

    /**
     * Reads the PNG from the fly directory and wraps it in a BitmapDrawable at the bitmap's own
     * density. If the bitmap is null, the callback is never called.
     */
    private static void showCachedFly(int type, int index, final Callback<Drawable> callback) {
        ImageFileManager.getImageBitmap(flyImagePath(type, index), new Callback() {
            @Override
            public void onCallback(int id, int id2, Object data) {
                onBitmapLoaded(id, id2, (Bitmap) data);
            }

            public void onBitmapLoaded(int id, int id2, Bitmap result) {
                if (result != null) {
                    BitmapDrawable drawable = new BitmapDrawable(result);
                    drawable.setTargetDensity(result.getDensity());
                    callback.onCallback(id, id2, drawable);
                }
            }

            @Override
            public void onTimeout(int id) {
            }
        });
    }

    /**
     * Example: type 12 and index 3 give "<fly path>/12_3.png". The name part must match
     * flyFileName so that isFlyCached checks the same file this path reads.
     */
    private static String flyImagePath(int type, int index) {
        return StoragePaths.getOrnamentFlyPath() + "/" + type + "_" + index + ".png";
    }

    private static boolean isFlyCached(int type, int index) {
        return StoragePaths.hasOrnamentFlyFile(flyFileName(type, index));
    }

    public static String flyFileName(int type, int index) {
        return type + "_" + index + ".png";
    }

    /**
     * The avatar bitmap used by the running animation. It is recycled and cleared when the next
     * animation starts or when the current one finishes.
     */
    private static Bitmap cachedBitmap;

    public static void showFlyAnimation(final YWSVGAView playView, final Activity activity, int type, int q) {
        // The previous animation's bitmap is recycled before the view is stopped and a new overlay
        // is built.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        playView.stopAnimation();
        playView.setVisibility(View.VISIBLE);
        // Weak references let the finish listener run without keeping the view or activity alive
        // until the animation ends.
        final WeakReference<YWSVGAView> weakReferenceView = new WeakReference<>(playView);
        final WeakReference<Activity> weakReferenceActivity = new WeakReference<>(activity);
        // q goes to buildFlyDynamic as the quantity used to look up the store ornament.
        playView.playAnimation(AvatarOrnamentHelper.getSvgaOrnamentUri(type).toString(), StoragePaths.getChatRoomMountsSvgaFile(type),
                buildFlyDynamic(activity, type, q), new NoOpSvgaListener() {
                    // A pause keeps the avatar bitmap: the resumed animation draws it again. It is
                    // freed when the animation finishes or the next one starts.
                    @Override
                    public void onFinished() {
                        YWSVGAView svgaimageview = weakReferenceView.get();
                        if (svgaimageview != null) {
                            svgaimageview.setVisibility(View.GONE);
                        }
                        Activity activity = weakReferenceActivity.get();
                        // Only a MyAVGUi host is finished; other activities stay open after the
                        // animation.
                        if (activity instanceof MyAVGUi) {
                            MyAVGUi myAVGUi = (MyAVGUi) activity;
                            myAVGUi.finish();
                        }
                        if (OrnamentFlyDisplay.cachedBitmap != null) {
                            OrnamentFlyDisplay.cachedBitmap.recycle();
                            OrnamentFlyDisplay.cachedBitmap = null;
                        }
                    }
                });
    }

    /**
     * Builds the text and image overlays for the animation keys "img_joinRoomTextKey" and
     * "img_joinRoomHasMountsAvatarKey".
     */
    private static SVGADynamicEntity buildFlyDynamic(Activity activity, int type, int qty) {
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        NormalOrnament ornament = (NormalOrnament) OrnamentManager.getStoreOrnament(qty, type);
        // A missing store ornament gives an empty description instead of failing.
        String ornamentDesc = ornament == null ? "" : ornament.getDesc();
        WealthLevelConfig config = ConfigTableManager.getTable(WealthLevelConfig.class);
        UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
        // The level title and a space are added in front only when the wealth level's id is
        // positive. The master's name is then shortened by ChatRoomHelper with a limit of 3.
        String levelTitle = config.getLevel(honor.getWealth()).getId() > 0 ?
                config.getLevelTitle((int) honor.getWealth()) + " " : "";
        String userName = levelTitle + ChatRoomHelper.truncateWithEllipsis(MasterManager.getMasterName(), 3);
        String contentStr = activity.getString(R.string.chat_room_mounts_custom_tips, userName, ornamentDesc);
        cachedBitmap = FrescoHelper.getBitmapFormDiskCache(AvatarOrnamentHelper.getAvatarUri(MasterManager.getMasterId()));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentStr);
        // Only the characters from 0 to the user name's length are colored yellow, so the
        // formatted tip must begin with userName.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe325")), 0, userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(22f);
        dynamicEntity.setDynamicText(new StaticLayout(spannableStringBuilder, 0, spannableStringBuilder.length(), textPaint, 0,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false), "img_joinRoomTextKey");
        // The disk-cache bitmap is replaced by its rounded-corner version; if that result is null,
        // no avatar image is set.
        cachedBitmap = FrescoHelper.getRoundedCornerBitmap(cachedBitmap);
        if (cachedBitmap != null) {
            dynamicEntity.setDynamicImage(cachedBitmap, "img_joinRoomHasMountsAvatarKey");
        }
        return dynamicEntity;
    }


    /**
     * Adds a user card for the current master into the container contentId.
     * commitAllowingStateLoss lets this run even after the activity has saved its state, but the
     * change can be lost on restore.
     */
    public static void showUserCard(FragmentActivity activity, int contentId) {
        UserCardOldFragment userCardFragment = UserCardOldFragment.newInstance(MasterManager.getMasterId(), 0, 7);
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(contentId, userCardFragment).commitAllowingStateLoss();
    }
}
