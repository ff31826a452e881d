/*
 * Static entry point for two lazily created BitmapWorkers and a map of chat background colors
 * keyed by id. The emoticon worker keeps bitmaps on disk only, under the plain name. The picture
 * worker keeps them in memory and on disk with "_s", so one name can hold a full image and its
 * thumbnail side by side. Color entries are loaded from the database in bulk and written back one
 * at a time on a common thread.
 */
package message.emoji;

import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import database.FunctionDb;
import database.group.ChatBackgroundTable;
import message.data.BackgroundColor;

public class ImageCacheManager {
    private static BitmapWorker emoticonCache;
    private static BitmapWorker pictureCache;
    private static SparseArray<BackgroundColor> cachedMessages = new SparseArray<>();
    public static void loadMessages(){
        // Replaces the whole map, discarding any entries saved before this call.
        cachedMessages = DatabaseManager.getDataTable(FunctionDb.class, ChatBackgroundTable.class).queryAllBackgrounds();
    }

    public static BackgroundColor getMessage(int smsId){
        // Returns null for an id with no entry.
        return cachedMessages.get(smsId);
    }

    public static void saveMessage(final int id, final BackgroundColor backgroundColor){
        // The map is updated first so reads see the value before the background database write
        // finishes.
        cachedMessages.put(id, backgroundColor);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDb.class, ChatBackgroundTable.class).saveBackground(id, backgroundColor);
            }
        });
    }

    public static void loadEmoticon(String name, RecyclingImageView view, ImageOptions options){
        getEmoticonWorker().loadImage(name, view, options);
    }

    public static void loadPicture(String name, RecyclingImageView view, ImageOptions options){
        getPictureWorker().loadImage(name, view, options);
    }

    public static void cacheEmoticon(String key, Bitmap bitmap){
        // Disk only, because the emoticon worker was built without a memory cache.
        getEmoticonWorker().getCache().getDiskCache().add(key, bitmap);
    }

    public static void cachePicture(String key, Bitmap bitmap){
        // Written to both layers, so the thumbnail is available from memory right away and from
        // disk afterward.
        getPictureWorker().getCache().getDiskCache().add(key, bitmap);
        getPictureWorker().getCache().getMemCache().add(key, bitmap);
    }

    public static void clearMemCache(){
        // Clears only the picture worker; the emoticon worker has no memory cache.
        getPictureWorker().getCache().getMemCache().clear();
    }

    private static BitmapWorker getEmoticonWorker(){
        if (emoticonCache == null){
            // false gives a disk-only cache with unsuffixed file names.
            emoticonCache = new BitmapWorker(false);
        }
        return emoticonCache;
    }

    private static BitmapWorker getPictureWorker(){
        if (pictureCache == null){
            // true gives memory plus disk, with "_s" file names.
            pictureCache = new BitmapWorker(true);
        }
        return pictureCache;
    }
}
