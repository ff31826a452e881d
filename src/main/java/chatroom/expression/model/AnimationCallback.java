/*
 * Receives an expression's built animation; the loader calls it only after every frame loaded.
 */
package chatroom.expression.model;

import android.graphics.drawable.AnimationDrawable;

public interface AnimationCallback {
    void onComplete(AnimationDrawable drawable);
}
