/*
 * Disk cache that keeps one JPEG file per string key under the chat background directory. Every
 * operation maps the key through getFilePath; in thumbnail mode, the name gets "_s" appended. For
 * example, key "abc" maps to the directory path + "abc", or + "abc_s" for thumbnails. add, get,
 * contains and remove each delegate to a path-based helper.
 */
package message.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.cache.AbstractDiskCache;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import java.io.File;

public class DiskBitmapCache extends AbstractDiskCache<String> {
    private boolean thumbnail;

    public DiskBitmapCache(boolean thumbnail) {

        this.thumbnail = thumbnail;
    }

    public String getFilePath(String baseName) {
        if (thumbnail) {
            // The suffix lets a full image and its thumbnail share one key without overwriting
            // each other.
            return StoragePaths.getChatBackgroundDirPath() + baseName + "_s";
        } else {
            return StoragePaths.getChatBackgroundDirPath() + baseName;
        }
    }

    @Override
    public void add(String key, Bitmap bitmap) {
        saveBitmap(key, bitmap);
    }

    public void saveBitmap(String baseName, Bitmap bm) {
        // Null bitmaps are skipped silently, so add never writes an empty file.
        if (bm == null) {
            return;
        }
        // Saved as JPEG at quality 100 regardless of the source format.
        StorageUtil.saveImage(bm, getFilePath(baseName), Bitmap.CompressFormat.JPEG, 100, true);
    }

    @Override
    protected Bitmap getBitmap(String key) {
        return loadBitmap(key);
    }

    protected Bitmap loadBitmap(String baseName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at four bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapGenerator.decodeFile(getFilePath(baseName), options);
    }

    @Override
    public boolean containsBitmap(String key) {
        return exists3(key);
    }

    public boolean exists3(String baseName) {
        // Existence is checked only by file presence at the mapped path, not by content.
        if (new File(getFilePath(baseName)).exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void remove(String key) {
        deleteFile(key);
    }

    public void deleteFile(String baseName) {
        // Deletes by the mapped path, so the thumbnail flag decides which file goes.
        StorageUtil.deleteDir(getFilePath(baseName));
    }

    @Override
    public void clear() {

    }
}
