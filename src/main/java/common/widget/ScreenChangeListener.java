/*
 * Adapts PageChangeListener to two abstract methods: onPageChanged forwards its arguments
 * unchanged to onScreenChanged, and onPageSettled calls onScreenMoving.
 */
package common.widget;

/**
 * The vertical pager's PageChangeListener under the names the accompany room uses: a screen
 * change, and the pager coming to rest.
 */
public abstract class ScreenChangeListener implements PageChangeListener {

    public abstract void onScreenChanged(int currentScreen, int lastScreen, int offset);

    public abstract void onScreenMoving();

    @Override
    public void onPageChanged(int currentPage, int lastPage, int offset) {
        onScreenChanged(currentPage, lastPage, offset);
    }

    @Override
    public void onPageSettled() {
        onScreenMoving();
    }
}
