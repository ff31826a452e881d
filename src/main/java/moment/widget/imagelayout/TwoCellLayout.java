/*
 * Places two images side by side as half-width squares, so the block is half a width tall; one
 * instance is shared through a holder class.
 */
package moment.widget.imagelayout;

public class TwoCellLayout implements LayoutPattern {

    private TwoCellLayout() {
    }

    public static TwoCellLayout getInstance() {
        return TwoCellLayout.InstanceHolder.INSTANCE;
    }

    /**
     * Only index 1 gets the right-hand cell; every other index, including 0 and out-of-range
     * values, gets the left-hand one.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        if (childIndex == 1)
            return new NormalizedRect(0.5f, 0, 1, 0.5f);

        return new NormalizedRect(0, 0, 0.5f, 0.5f);
    }

    @Override
    public float getTotalHeight() {
        return 0.5f;
    }

    private static class InstanceHolder {

        private static final TwoCellLayout INSTANCE = new TwoCellLayout();

    }
}
