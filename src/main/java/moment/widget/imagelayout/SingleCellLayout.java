/*
 * Makes one image fill a square as wide as the container; the instance is shared through a holder
 * class.
 */
package moment.widget.imagelayout;

public class SingleCellLayout implements LayoutPattern {

    private SingleCellLayout() {
    }

    public static SingleCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every index, including values above 0, gets the same full square, because the index is never
     * checked.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        return new NormalizedRect(0, 0, 1, 1);
    }

    @Override
    public float getTotalHeight() {
        return 1;
    }

    private static class InstanceHolder {

        private static final SingleCellLayout INSTANCE = new SingleCellLayout();
    }
}
