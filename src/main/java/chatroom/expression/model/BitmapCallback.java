/*
 * Receives an expression's first-frame preview; the loader calls it only when a bitmap loaded.
 */
package chatroom.expression.model;

import android.graphics.drawable.BitmapDrawable;

public interface BitmapCallback {
    void onBitmapLoaded(BitmapDrawable drawable);
}
