/*
 * Decodes a GIF file into a new GifDrawable on each request; an empty path or an IOException
 * yields null, and putDrawable stores nothing.
 */
package moment.feed.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF文件加载器
 */

public class FileGifDrawableLoader implements DrawableCache {

    @Override
    public Drawable getDrawable(String file) {
        if (!TextUtils.isEmpty(file)){
            try {
                // Nothing is kept between calls, so each call decodes the file again.
                GifDrawable drawable = new GifDrawable(file);
                return drawable;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else {
            return null;
        }
    }

    @Override
    public void putDrawable(String file, Drawable ref) {

    }
}
