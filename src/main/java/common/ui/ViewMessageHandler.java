/*
 * A ResultHandler whose argument is a View, paired with resource ids by viewPair.
 */
package common.ui;

import android.view.View;

public interface ViewMessageHandler extends ResultHandler<View> {
}
