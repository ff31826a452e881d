/*
 * Lays out three images: a full-width top cell 0.66 widths tall above two half-width squares, for
 * a total height of 1.16 widths. One instance is shared through a holder class.
 */
package moment.widget.imagelayout;

public class ThreeCellLayout implements LayoutPattern {

    private ThreeCellLayout() {
    }

    public static ThreeCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds a new rectangle on each call and returns null for any index outside 0 to 2. Cells 1
     * and 2 are each 0.5 wide and 0.5 tall.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        switch (childIndex) {
            case 0:
                return new NormalizedRect(0, 0, 1, 0.66f);

            case 1:
                return new NormalizedRect(0, 0.66f, 0.5f, 1.16f);

            case 2:
                return new NormalizedRect(0.5f, 0.66f, 1, 1.16f);
        }

        return null;
    }

    @Override
    public float getTotalHeight() {
        return 1.16f;
    }

    private static class InstanceHolder {

        private static final ThreeCellLayout INSTANCE = new ThreeCellLayout();

    }
}
