/*
 * Turns a RankEntry into an ImagePath and hands it, with the view and options, to one shared
 * network image worker. Entries labelled "logo" get an emoji URL and a fixed local file under the
 * emoji directory; all other entries get only a web path, so their disk file is named after its
 * hash.
 */
package common.image2;

import android.widget.ImageView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.util.StoragePaths;

import message.data.RankEntry;
import message.emoji.EmojiManager;

public class ImageLoader {

    private static NetImageWorker worker;

    /**
     * The view must be a RecyclingImageView or the cast throws, and a null label throws on equals.
     */
    public static void display(RankEntry rankEntry, ImageView imageView, ImageOptions imageOptions) {
        ImagePath imagePath = new ImagePath();
        if (rankEntry.getLabel().equals("logo")) {
            imagePath.setWebPath(EmojiManager.getEmojiUrl(rankEntry, 1));
            imagePath.setLocalPath(StoragePaths.getEmojiPath() + "/" + rankEntry.toString());
        } else {
            imagePath.setWebPath(StoragePaths.getMessageFilePath(rankEntry));
        }
        getWorker().loadImage(imagePath, (RecyclingImageView) imageView, imageOptions);
    }

    public static NetImageWorker getWorker() {
        if (worker == null) {
            worker = new NetImageWorker();
        }
        // Created on first use and reused, so every display call shares one cache and one thread
        // pool.
        return worker;
    }

}
