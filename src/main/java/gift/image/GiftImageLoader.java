/*
 * Loads gift, product and shop icons into a RecyclingImageView. Each loader builds a request URI
 * from a category word and a numeric id and passes it to ImageDisplay. Two default option sets are
 * built lazily on first use and cached in static fields; the overloads without options fall back
 * to them. It also decodes a drawable resource into a bitmap for callers that need one directly.
 */
package gift.image;

import android.graphics.Bitmap;
import android.net.Uri;

import api.request.GiftApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ImageUtil;

import common.image3.ImageDisplay;

public class GiftImageLoader {
    private static ImageOptions giftOptions = null;
    private static ImageOptions productOptions = null;

    /**
     * Built on the first call and reused afterwards: unrounded, with a 75 ms fade and the profile
     * gift icon while loading and on failure.
     */
    public static ImageOptions giftOptions() {
        if (giftOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.profile_default_gift_icon);
            builder.showImageOnFail(R.drawable.profile_default_gift_icon);
            builder.fadeDuration(75);
            giftOptions = builder.build();
        }
        return giftOptions;
    }

    public static ImageOptions productOptions() {
        if (productOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.gift_send_anim_default_icon);
            builder.showImageOnFail(R.drawable.gift_send_anim_default_icon);
            builder.fadeDuration(75);
            productOptions = builder.build();
        }
        return productOptions;
    }

    public static void loadGiftIcon(int id, RecyclingImageView imageView) {
        loadGiftIcon(id, imageView, giftOptions());
    }

    /**
     * A null view is ignored. Otherwise the "gift" category URI for the id is handed to
     * ImageDisplay with a null first argument.
     */
    public static void loadGiftIcon(int id, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, buildImageUri(id, "gift", false), options);
    }

    public static void loadProductIcon(int id, RecyclingImageView imageView) {
        // This overload falls back to giftOptions, not productOptions. loadProductIcon2 differs
        // only in defaulting to productOptions; both request the same "product" URI.
        loadProductIcon(id, imageView, giftOptions());
    }

    public static void loadProductIcon(int id, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, buildImageUri(id, "product", false), options);
    }

    public static void loadProductIcon2(int id, RecyclingImageView imageView) {
        loadProductIcon2(id, imageView, productOptions());
    }

    public static void loadProductIcon2(int id, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, buildImageUri(id, "product", false), options);
    }

    /**
     * Same path as the other loaders, using the "shop" category and caller-supplied options.
     */
    public static void loadShopIcon(int id, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        ImageDisplay.display(null, imageView, buildImageUri(id, "shop", false), options);
    }

    /**
     * Decodes the resource through the app context's resources and passes the result through
     * ImageUtil.getRoundedBitmap with arguments 0f and 0.
     */
    public static Bitmap loadResourceBitmap(int resId) {
        return ImageUtil.getRoundedBitmap(
                BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), resId), 0f, 0);
    }

    /**
     * Formats the id as a decimal string, e.g. 42 becomes "42", lets GiftApi build the URL for the
     * given category and flag, then parses it. Every loader here passes false for the flag.
     */
    public static Uri buildImageUri(int fileId, String extra, boolean maybeMiss404) {
        return Uri.parse(GiftApi.buildRequestUrl(extra, String.valueOf(fileId), maybeMiss404));
    }
}
