/*
 * Decodes image files at reduced size, scales, rotates, rounds and blurs bitmaps, and reads or
 * writes the EXIF orientation tag. decodeSampledFile reads only the bounds first, picks a
 * power-of-two sample size, decodes, and can pass the result to decodeSampledBitmap for an exact
 * fit. rotateImgByPhotoDegree chains that decode with rotate and writeBitmapToFile. rotate and
 * decodeSampledBitmap (when asked) recycle the bitmap they were given once they produce a new one,
 * so after such a call a caller must use only the returned bitmap.
 */
package cn.velmeria.lmkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 位图工具: 采样解码, 旋转, 圆角, 模糊, EXIF 方向, GIF 判断.
 */
public class ImageUtil {

    /**
     * 按不超过 maxWidth x maxHeight 采样解码.
     *
     * @param exact 为 true 时再缩放到刚好不超过该尺寸
     */
    public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so a
        // missing or non-image file is caught before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try {
            // An OutOfMemoryError during the full decode gives null instead of propagating.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        // Power-of-two sampling can leave the bitmap up to twice the limits; the exact pass scales
        // that remainder away and leaves the sampled bitmap unrecycled.
        return exact ? decodeSampledBitmap(bitmap, maxWidth, maxHeight, false) : bitmap;
    }

    private static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // The sample doubles while the halved size still meets both limits. Example: 4000x3000
        // with limits 1000x1000 goes 1→2 (2000>=1000, 1500>=1000), then stops because 3000/4=750 <
        // 1000, so 2 is returned.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 等比缩小到不超过 maxWidth x maxHeight, 原图已够小时返回原图.
     *
     * @param recycleSource 缩放后是否回收原图
     */
    public static Bitmap decodeSampledBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect ratio and fits both limits. Example: 2000x1500 into
        // 1000x1000 gives min(0.5, 0.667)=0.5, so 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max(1, …) keeps each side at least one pixel when a very thin image scales toward
        // zero.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The identity check keeps the bitmap being returned from being recycled.
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * @return 图片像素数 (宽 x 高)
     */
    public static long getImageFilePixel(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Failed decodes report negative sizes, which are clamped to 0 here. The long
        // multiplication keeps large dimensions from overflowing int.
        return (long) Math.max(options.outWidth, 0) * Math.max(options.outHeight, 0);
    }

    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] header = new byte[4];
            // Only the first four bytes are compared against the ASCII letters G, I, F and 8. A
            // file shorter than four bytes, or one read short, returns false.
            return in.read(header) == 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return EXIF 记录的顺时针旋转角度
     */
    public static int getPhotoDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to angles; flipped or transposed orientations, a
            // missing tag and unreadable files give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int readPictureDegree(String path) {
        return getPhotoDegree(path);
    }

    /**
     * 把 EXIF 方向写为 degree (0, 90, 180, 270).
     */
    public static void setPictureDegree(String path, int degree) {
        int orientation;
        // Any degree other than exactly 90, 180 or 270, including -90 and 450, writes the normal
        // orientation.
        switch (degree) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file. I/O errors are swallowed, so a caller cannot tell
            // whether the tag was written.
            exif.saveAttributes();
        } catch (IOException ignored) {
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0 and -360, return the input unchanged and not recycled.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // On success the input is recycled unless createBitmap handed it back. On
            // OutOfMemoryError the unrotated input is returned intact.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * 读取 srcPath, 旋转 degree 后以 JPEG 写到 dstPath.
     */
    public static boolean rotateImgByPhotoDegree(int degree, String srcPath, String dstPath, int maxWidth, int maxHeight, boolean exact) {
        Bitmap bitmap = decodeSampledFile(srcPath, maxWidth, maxHeight, exact);
        if (bitmap == null) {
            return false;
        }
        // rotate may recycle the decoded bitmap and return a new one, so the variable is
        // reassigned before writing. The recycle below then frees whichever bitmap is current.
        bitmap = rotate(bitmap, degree);
        // The output is always JPEG at quality 90, whatever the source format was.
        boolean ok = writeBitmapToFile(dstPath, bitmap, Bitmap.CompressFormat.JPEG, 90);
        bitmap.recycle();
        return ok;
    }

    public static boolean writeBitmapToFile(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // Parent directories are created first so that opening the stream does not fail on a
        // missing folder.
        StorageUtil.ensureDirExist(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            // The boolean from compress becomes the result; try-with-resources closes the stream
            // in both cases.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param radius      圆角半径, 不大于 0 时裁成圆形
     * @param borderWidth 向内留出的边距
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output;
        RectF rect;
        // Circle mode works on a square of the shorter side. Example: a 200x100 bitmap gives a
        // 100x100 output with radius 50 minus the border.
        if (radius <= 0) {
            int size = Math.min(width, height);
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // borderWidth insets the drawn shape on every side, leaving a transparent margin in
            // the ARGB_8888 output.
            rect = new RectF(borderWidth, borderWidth, size - borderWidth, size - borderWidth);
            radius = size / 2f - borderWidth;
        } else {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shader is shifted by half the size difference so the source stays centered. Example:
        // 200x100 in circle mode shifts by (-50, 0); rounded mode keeps the full size, so the
        // shift is zero.
        matrix.setTranslate((output.getWidth() - width) / 2f, (output.getHeight() - height) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawRoundRect(rect, radius, radius, paint);
        return output;
    }

    /**
     * @return 缩小后做盒式模糊的位图
     */
    public static Bitmap createBlurredBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The blur runs at one-eighth size, so the 2-pixel box covers about 16 source pixels at
        // low cost. Example: 800x600 is blurred at 100x75.
        int width = Math.max(1, bitmap.getWidth() / 8);
        int height = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        int r = 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    // Coordinates are clamped to the edges instead of skipped, so border pixels
                    // repeat and n is always 25 for the 5x5 window.
                    int yy = Math.min(height - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx++) {
                        int xx = Math.min(width - 1, Math.max(0, x + dx));
                        int c = pixels[yy * width + xx];
                        // The unsigned shift keeps alpha in 0..255. The other channels are masked
                        // after a signed shift.
                        a += c >>> 24;
                        red += (c >> 16) & 0xFF;
                        green += (c >> 8) & 0xFF;
                        blue += c & 0xFF;
                        n++;
                    }
                }
                // Each channel is averaged on its own and packed back as ARGB; the averages stay
                // in 0..255, so no masking is needed.
                out[y * width + x] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return the source itself when the size is unchanged, which here
        // happens only for a 1x1 input. The check keeps the caller's bitmap from being recycled.
        if (small != bitmap) {
            small.recycle();
        }
        return result;
    }
}
