/*
 * Common type for panel items: a label and a drawable built on request, serializable.
 */
package chatroom.expression.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public interface ExpressionItem extends Serializable {
    String getLabel();

    Drawable createDrawable(Context context);
}
