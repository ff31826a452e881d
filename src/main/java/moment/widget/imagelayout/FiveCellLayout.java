/*
 * Supplies the cell geometry for five visible images: two half-width squares over a row of three
 * cells. The coordinates are fractions of the container width and the total height is 0.83 widths;
 * one instance is reused through a holder class.
 */
package moment.widget.imagelayout;

public class FiveCellLayout implements LayoutPattern {

    private FiveCellLayout() {
    }

    public static FiveCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Any index other than 0 to 4 returns null. Cells 0 and 1 are each 0.5 wide and 0.5 tall, so
     * at 400 px width they are 200 px squares before gaps.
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
                v = new NormalizedRect(0, 0.5f, 0.33f, 0.83f);
                break;
            case 3:
                v = new NormalizedRect(0.33f, 0.5f, 0.66f, 0.83f);
                break;
            case 4:
                v = new NormalizedRect(0.66f, 0.5f, 1, 0.83f);
                break;
        }

        return v;
    }

    /**
     * Equals the bottom edge of cells 2 to 4.
     */
    @Override
    public float getTotalHeight() {
        return 0.83f;
    }

    private static class InstanceHolder {

        private static final FiveCellLayout INSTANCE = new FiveCellLayout();

    }
}
