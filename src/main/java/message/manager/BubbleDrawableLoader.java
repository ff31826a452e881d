/*
 * Builds chat-bubble drawables for a bubble privilege id as a two-step ASActionUtils sequence.
 * First, fetchPrivilege gets the PrivilegeItem from PrivilegeManager, or from VisitorApi when it
 * is not cached. Second, downloadNinePatch turns the privilege's downloaded image into a
 * nine-patch drawable, or buildTintedBubble colours a bundled bubble shape. Either step passes a
 * Combo2 of item and drawable to the callback built by wrapCallback, which hands it to the caller
 * through deliverBubble. The caller's callback is wrapped in a CallbackRef before the sequence
 * starts.
 */
package message.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.VisitorApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.CallbackRef;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.NinePatchChunk;

import com.tencent.bugly.crashreport.CrashReport;

import common.widget.StateTintDrawable;

import privilege.bubble.PrivilegeItem;
import privilege.imagecache.PrivilegeImageLoader;
import privilege.list.PrivilegeManager;

public class BubbleDrawableLoader {
    /**
     * The direction picks which side's image PrivilegeImageLoader downloads.
     */
    public static void loadNinePatchBubble(int bubbleId, int direction, Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        CallbackRef<Combo2<PrivilegeItem, Drawable>> ref = new CallbackRef<>(callback);
        ASActionUtils.asSeq(fetchPrivilege(bubbleId))
                .then(downloadNinePatch(direction))
                .start(wrapCallback(ref));
    }

    /**
     * The direction picks the right-side bubble shape for 0 and the left-side shape otherwise.
     */
    public static void loadTintedBubble(int bubbleId, int direction, Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        CallbackRef<Combo2<PrivilegeItem, Drawable>> ref = new CallbackRef<>(callback);
        ASActionUtils.asSeq(fetchPrivilege(bubbleId))
                .then(buildTintedBubble(direction))
                .start(wrapCallback(ref));
    }


    private static ASAction<Object, PrivilegeItem> fetchPrivilege(int bubbleId) {
        return new ASAction<Object, PrivilegeItem>() {
            @Override
            public void run(final ASCallback<PrivilegeItem> callback, Object res) {
                // The network is used only when PrivilegeManager has no item for this id.
                PrivilegeItem cache = PrivilegeManager.findPrivilegeById(bubbleId);
                if (cache == null) {
                    VisitorApi.getBubbleStyle(bubbleId, new CompletionCallback<PrivilegeItem>() {
                        @Override
                        public void onCompleted(ApiResult2<PrivilegeItem> result) {
                            if (result.isSuccess()) {
                                // The fetched item is handed to PrivilegeManager as a one-element
                                // list before the next step runs.
                                PrivilegeManager.setAllPrivileges(java.util.Collections.singletonList(result.getData()));
                                callback.onComplete(result.getData());
                            } else {
                                // A failed request ends the sequence with a null error.
                                callback.onError(null);
                            }
                        }
                    });
                } else {
                    callback.onComplete(cache);
                }
            }
        };
    }

    private static ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>> downloadNinePatch(final int direction) {
        return new ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void run(final ASCallback<Combo2<PrivilegeItem, Drawable>> callback, final PrivilegeItem p) {
                // The privilege's background image is fetched for the bubble's side.
                PrivilegeImageLoader.loadDirectionalImage(p.getId(), direction, new Callback<Bitmap>() {
                    @Override
                    public void onCallback(int id, int code, Bitmap bitmap) {
                        if (bitmap != null) {
                            // Only bitmaps carrying a valid nine-patch chunk become drawables. A
                            // plain image goes to onError.
                            byte[] chunk = bitmap.getNinePatchChunk();
                            if (NinePatch.isNinePatchChunk(chunk)) {
                                Resources res = AppUtils.getContext().getResources();
                                NinePatchChunk chunkObj = NinePatchChunk.deserialize(chunk);
                                // The padding decoded from the chunk becomes the drawable's
                                // padding, which sets the inset of the bubble's content.
                                Drawable drawable = new NinePatchDrawable(res, bitmap, chunk, chunkObj.mPadding, null);
                                // The wrapper applies a semi-transparent black tint only in the
                                // pressed state.
                                StateTintDrawable sd = new StateTintDrawable(drawable);
                                int[] states = new int[] { android.R.attr.state_pressed };
                                int semiTransparentBlack = Color.parseColor("#4C000000");
                                sd.setStateColor(states, semiTransparentBlack);
                                callback.onComplete(new Combo2<>(p, (Drawable) sd));
                            } else {
                                callback.onError(null);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(int id) {
                        // 下载图片超时
                        callback.onError(null);
                    }
                });
            }
        };
    }

    private static ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>> buildTintedBubble(final int direction) {
        return new ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void run(ASCallback<Combo2<PrivilegeItem, Drawable>> callback, PrivilegeItem p) {
                int color;
                try {
                    // The colour text is trimmed and prefixed with "#". A bad or missing colour
                    // throws here; the exception is reported to CrashReport and passed to onError,
                    // and return stops the step.
                    color = Color.parseColor("#" + p.getColor().trim());
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    callback.onError(e);
                    return;
                }

                // Each channel is scaled by 0.7 and truncated, so red 200, green 100, blue 15
                // becomes 140, 70, 10. Color.rgb also makes the result fully opaque.
                int pressedColor = Color.rgb((int) (Color.red(color) * 0.7d), (int) (Color.green(color) * 0.7d), (int) (Color.blue(color) * 0.7d));
                // 0: right-side bubble, otherwise left-side bubble
                if (direction == 0) {
                    // mutate() gives this drawable its own state, so tinting it does not change
                    // other users of the same resource.
                    Drawable drawable = AppUtils.getContext().getResources().getDrawable(R.drawable.message_normal_image_bubble_right_normal).mutate();
                    StateTintDrawable sd = new StateTintDrawable(drawable);
                    // A negative state attribute matches the not-pressed state, so the bubble
                    // shows the plain colour normally and the darker one while pressed.
                    sd.setStateColor(new int[] { -android.R.attr.state_pressed }, color);
                    sd.setStateColor(new int[] { android.R.attr.state_pressed }, pressedColor);
                    callback.onComplete(new Combo2<>(p, (Drawable) sd));
                } else {
                    Drawable drawable = AppUtils.getContext().getResources().getDrawable(R.drawable.message_normal_image_bubble_left_normal).mutate();
                    StateTintDrawable sd = new StateTintDrawable(drawable);
                    sd.setStateColor(new int[] { -android.R.attr.state_pressed }, color);
                    sd.setStateColor(new int[] { android.R.attr.state_pressed }, pressedColor);
                    callback.onComplete(new Combo2<>(p, (Drawable) sd));
                }
            }
        };
    }

    private static ASCallback<Combo2<PrivilegeItem, Drawable>> wrapCallback(final Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        return new ASCallback<Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void onComplete(Combo2<PrivilegeItem, Drawable> res) {
                // The pair is unpacked and repacked by deliverBubble before it reaches the caller.
                deliverBubble(res.getV1(), res.getV2(), callback);
            }

            @Override
            public void onError(Object e) {

            }
        };
    }

    private static void deliverBubble(PrivilegeItem item, Drawable drawable, Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        // The id and code are always 0 here.
        callback.onCallback(0, 0, new Combo2<>(item, drawable));
    }
}
