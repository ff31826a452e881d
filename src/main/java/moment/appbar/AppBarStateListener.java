/*
 * Maps AppBarLayout offsets to three states (0 fully expanded, 1 fully collapsed, 2 in between)
 * and calls onStateChanged only when the state changes.
 */
package moment.appbar;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts at 2, so a first in-between offset reports nothing, while a first expanded or
     * collapsed one does.
     */
    private int     currentState = 2;

    public abstract void onStateChanged(AppBarLayout appBarLayout, int currentState);

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // 完全展开状态
        if (offset == 0) {
            if (currentState != 0) {
                onStateChanged(appBarLayout, 0);
            }
            currentState = 0;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            // 完全折叠状态
            if (currentState != 1) {
                onStateChanged(appBarLayout, 1);
            }
            currentState = 1;
        } else {
            // 中间状态
            if (currentState != 2) {
                onStateChanged(appBarLayout, 2);
            }
            currentState = 2;
        }
    }
}
