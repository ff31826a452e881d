/*
 * Stores bubble images as files in the bubble-pictures directory, one file per string key, and
 * decodes them back into bitmaps scaled to the screen density. The untyped cache methods cast the
 * key to String and hand it to the string-based helpers. Lookup, decoding, deletion and saveBytes
 * all build the file path through getFilePath.
 */
package privilege.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.cache.AbstractDiskCache;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;

public class DiskImageCache extends AbstractDiskCache {

    @Override
    public void add(Object o, Bitmap bitmap) {
        // Keys must be Strings; any other key type fails here with a ClassCastException.
        String data = (String) o;
        putBitmap(data,bitmap);
    }

    @Override
    public boolean containsBitmap(Object o) {
        return hasBitmap((String) o);
    }

    @Override
    protected Bitmap getBitmap(Object o) {
        return decodeBitmap((String) o);
    }

    @Override
    public void clear() {

    }

    @Override
    public void remove(Object o) {
        String iconId = (String) o;
        removeBitmap(iconId);
    }

    public void putBitmap(String s, Bitmap bitmap) {
    }

    /**
     * For the key "12_1_r" this gives "<bubble pics dir>/12_1_r.9.png".
     */
    public static String getFilePath(String s) {
        return StoragePaths.getBubblePicsPath() + "/" + s + ".9.png";
    }

    /**
     * Writes the raw bytes without decoding them, so decodeBitmap can later read the same file.
     */
    public static void saveBytes(String s, byte[] bs) {
        StorageUtil.write(getFilePath(s), new ByteArrayInputStream(bs));
    }

    protected Bitmap decodeBitmap(String s) {
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        // The file is treated as drawn for 480 dpi (xxhdpi) and scaled to the screen, so on a 320
        // dpi screen a 96-pixel-wide image decodes 64 pixels wide.
        decodeOpts.inTargetDensity = AppUtils.getContext().getResources().getDisplayMetrics().densityDpi;
        decodeOpts.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        Bitmap bitmap =BitmapGenerator.decodeFile(getFilePath(s),decodeOpts);
        return bitmap;
    }

    public boolean hasBitmap(String iconId) {
        // Only checks that the file exists, not that it decodes.
        return new File(getFilePath(iconId)).exists();
    }

    public void removeBitmap(String iconId) {
        StorageUtil.deleteDir(getFilePath(iconId));
    }
}
