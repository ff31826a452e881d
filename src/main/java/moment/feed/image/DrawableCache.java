/*
 * Contract for looking up and storing drawables keyed by a file path.
 */
package moment.feed.image;

import android.graphics.drawable.Drawable;

/**
 * Drawable缓存器
 */

public interface DrawableCache {

    Drawable getDrawable(String file);

    void putDrawable(String file, Drawable drawable);

}
