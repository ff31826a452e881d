package home.adpic;

import android.net.Uri;

import api.request.CommonWebApi;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.image3.ImageDisplay;
import common.image3.ImageRequest;
import common.model.Banner2;

/**
 * <p>广告图片加载器</p>
 */

public class PhotoLoader {

    /**
     * Does nothing when either the banner or the target view is null; the image request always has
     * auto-play on, so animated images start playing.
     */
    public static void display(Banner2 item, RecyclingImageView showView, ImageOptions options) {
        if (item == null||showView==null)
            return;
        ImageDisplay.load(showView, ImageRequest.of(buildImageUri(item)).setOptions(options).setAutoPlay(true));
    }

    private static Uri buildImageUri(Banner2 item) {
        // The image address is whatever buildResourceUrl returns for the banner's big picture and token;
        // it is parsed as is.
        String uriStr = CommonWebApi.buildResourceUrl(item.getBigAdvPicture(),item.getToken());
        return Uri.parse(uriStr);
    }

}
