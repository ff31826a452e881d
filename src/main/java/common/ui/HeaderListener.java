/*
 * Callbacks for header clicks on the left button, right button, a tab position, and the title.
 */
package common.ui;

import android.view.View;

public interface HeaderListener {

    void onHeaderLeftButtonClick(View v);

    void onHeaderRightButtonClick(View v);

    void onHeaderTabClick(int which);

    void onHeaderTitleClick(View v);
}
