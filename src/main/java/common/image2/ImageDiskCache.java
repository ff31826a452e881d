/*
 * Disk layer of the image cache, keyed by ImagePath. Each key is mapped to a file, saved as JPEG
 * and read back as RGB_565. A path that has a local path uses that file directly; any other path
 * uses a file in the image directory named after the hash of its web path. Every key is cast to
 * ImagePath, so other key types throw ClassCastException.
 */
package common.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.cache.AbstractDiskCache;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.util.StoragePaths;

import java.io.File;

public class ImageDiskCache extends AbstractDiskCache {
    @Override
    public void clear() {

    }
    @Override
    public void add(Object key, Bitmap bitmap) {
        saveBitmap((ImagePath) key, bitmap);
    }

    @Override
    public boolean containsBitmap(Object key) {
        return exists2((ImagePath) key);
    }

    @Override
    protected Bitmap getBitmap(Object key) {
        return decodeBitmap((ImagePath) key);
    }

    @Override
    public void remove(Object key) {
        delete((ImagePath) key);
    }

    /**
     * 保存图片
     *
     * @param imagePath 图片路径
     * @param bitmap 图片
     */
    public void saveBitmap(ImagePath imagePath, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // JPEG at quality 100 keeps detail but drops alpha; when a local path is set, that file
        // itself is overwritten.
        StorageUtil.saveImage(bitmap, getCachePath(imagePath), Bitmap.CompressFormat.JPEG, 100, true);
    }

    /**
     * 读取图片
     *
     * @param imagePath 图片路径
     * @return bitmap 图片
     */
    protected Bitmap decodeBitmap(ImagePath imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 读取本地图片
        return BitmapGenerator.decodeFile(getCachePath(imagePath), options);
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return true-存在；false-不存在
     */
    public boolean exists2(ImagePath path) {
        return new File(getCachePath(path)).exists();
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     */
    public void delete(ImagePath path) {
        StorageUtil.deleteFile(getCachePath(path));
    }

    /**
     * 获取路径
     * @param imagePath 图片路径
     * @return 图片路径
     */
    private String getCachePath(ImagePath imagePath) {
        if (TextUtils.isEmpty(imagePath.getLocalPath())) {
            // The name is the web path's String hashCode, which can be negative, giving a leading
            // "-"; URLs with equal hashes share a file, and a null web path with no local path
            // throws.
            return StoragePaths.getImagePath() + imagePath.getWebPath().hashCode();
        } else {
            return imagePath.getLocalPath();
        }
    }

}
