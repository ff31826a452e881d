/*
 * Receives a menu entry click, with the clicked item, the view that was clicked and the item's
 * position.
 */
package common.widget.glidemenu.model;

import android.view.View;

public interface OnMenuItemClickListener<T extends MenuItem2> {

    void onMenuItemClick(MenuItem2 item, View view, int position);
}
