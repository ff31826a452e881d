/*
 * Lays out four images as a two-by-two grid of half-width squares, so the block is as tall as it
 * is wide; one instance is shared through a holder class.
 */
package moment.widget.imagelayout;

public class FourCellLayout implements LayoutPattern {

    private FourCellLayout() {
    }

    public static FourCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for any index outside 0 to 3.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        NormalizedRect v = null;
        switch (childIndex) {
            case 0:
                v = new NormalizedRect(0, 0, 0.5f, 0.5f);
                break;
            case 1:
                v = new NormalizedRect(0.5f, 0, 1, 0.5f);
                break;
            case 2:
                v = new NormalizedRect(0, 0.5f, 0.5f, 1);
                break;
            case 3:
                v = new NormalizedRect(0.5f, 0.5f, 1, 1);
                break;
        }

        return v;
    }

    /**
     * One container width, which is the bottom edge of cells 2 and 3.
     */
    @Override
    public float getTotalHeight() {
        return 1;
    }

    private static class InstanceHolder {

        private static final FourCellLayout INSTANCE = new FourCellLayout();
    }
}
