/*
 * Builds a shareable JPEG from a drawing bitmap: it computes an output size, lets DrawView paint
 * the title, image and footer onto a new bitmap, flattens the result onto white and writes it to
 * disk. The saved path, or null if writing failed, is passed to the optional callback. All work
 * runs synchronously on the calling thread.
 */
package valbevo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareImageBuilder {

    /**
     * 创建分享图片
     *
     * @param context  上下文
     * @param bitmap   原图
     * @param title    标题
     * @param userName 用户昵称
     * @param userId   用户ID
     */
    public static void createShareImage(Context context, String filePath, String title, String userName, int userId, Bitmap bitmap, Callback<String> callback) {

        // A recycled source bitmap makes the method return silently, without calling the callback.
        if (bitmap.isRecycled()) {
            return;
        }

        int[] size = computeScaledSize(context, bitmap);

        // DrawView sizes its bands from this canvas, so when the size is scaled down the image
        // band shrinks with it while the title and footer keep their dp heights.
        Bitmap bitmap1 = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap1);

        DrawView drawView = new DrawView(context);
        drawView.setInputBitmap(bitmap);
        drawView.setTitle(title);
        drawView.setUserName(userName);
        drawView.setUserId(userId);

        // Calls draw directly on an unattached view; no measure or layout is needed because
        // DrawView reads its size from the canvas.
        drawView.draw(canvas);

        // Replaces the 4444 bitmap with an opaque 8888 copy, so transparent pixels come out white.
        bitmap1 = flattenOnWhite(bitmap1);

        String file = saveToPath(bitmap1, filePath);

        if (callback != null) {
            // Passes 0, 0 and the saved path; the path is null when writing the file failed.
            callback.onCallback(0, 0, file);
        }

    }

    /**
     * Adds the 62dp title and 80dp footer to the bitmap's height and, if the result is wider than
     * 1080 or taller than 1920, scales both sides to fit. A height-to-width ratio above 1777 per
     * mille (about 1920/1080) fixes the height at 1920; otherwise the width is fixed at 1080.
     */
    private static int[] computeScaledSize(Context context, Bitmap bitmap) {
        int titleBottom = ViewHelper.dp2px(context, 62);
        int logoBottom = ViewHelper.dp2px(context, 80);
        int imageHeight = bitmap.getHeight();
        int outHeight = imageHeight + titleBottom + logoBottom;
        int outWidth = bitmap.getWidth();
        if (outWidth > 1080 || outHeight > 1920) {
            int h;
            int w;
            double scale;
            // 宽高比
            int ppi = outHeight * 1000 / outWidth;

            if (ppi > 1777) {
                // Holds the target height at this point; it is only used to compute the scale
                // before being overwritten with the scaled width.
                w = 1920;
                scale = w / (double) outHeight;
                h = (int) Math.round(outHeight * scale);
                w = (int) Math.round(outWidth * scale);
            } else {
                w = 1080;
                scale = w / (double) outWidth;
                h = (int) Math.round(outHeight * scale);
                w = (int) Math.round(outWidth * scale);
            }
            return new int[]{w, h};
        }
        // Within the limits, the output is the bitmap's own width and its height plus the two
        // bands.
        return new int[]{bitmap.getWidth(), imageHeight + titleBottom + logoBottom};
    }

    /**
     * Composites the bitmap over a white ARGB_8888 background of the same size and returns the new
     * bitmap, leaving the input untouched.
     */
    private static Bitmap flattenOnWhite(Bitmap bitmap) {

        Bitmap flatten = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flatten);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return flatten;
    }

    /**
     * A null or empty filePath falls back to a fixed "screen_shot.jpg" under the app storage path,
     * so each such call overwrites the same file. Returns null if writing throws an IOException.
     */
    private static String saveToPath(Bitmap bitmap, String filePath) {
        String fileName;
        if (TextUtils.isEmpty(filePath)) {
            fileName = StoragePaths.getValbeVoPath() + "screen_shot.jpg";
        } else {
            fileName = filePath;
        }
        File file = new File(fileName);
        try {
            writeJpeg(bitmap, file);
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens onto white once more before compressing, because JPEG has no alpha channel, then
     * writes at quality 80.
     */
    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        Bitmap flatten = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flatten);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(file);
        flatten.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();

    }

}
