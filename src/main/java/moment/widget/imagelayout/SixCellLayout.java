/*
 * Lays out six images in a square block: a large cell two thirds wide and tall at the top left,
 * two small cells stacked to its right, and a row of three small cells underneath. One instance is
 * shared through a holder class.
 */
package moment.widget.imagelayout;

public class SixCellLayout implements LayoutPattern {

    private SixCellLayout() {
    }

    public static SixCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Cell 0 spans 0 to 0.66 on both axes, so at 300 px width it is about 198 px square, twice the
     * 0.33 side of each small cell. Any index outside 0 to 5 returns null.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        NormalizedRect v = null;
        switch (childIndex) {
            case 0:
                v = new NormalizedRect(0, 0, 0.66f, 0.66f);
                break;
            case 1:
                v = new NormalizedRect(0.66f, 0, 1, 0.33f);
                break;
            case 2:
                v = new NormalizedRect(0.66f, 0.33f, 1, 0.66f);
                break;
            case 3:
                v = new NormalizedRect(0, 0.66f, 0.33f, 1);
                break;
            case 4:
                v = new NormalizedRect(0.33f, 0.66f, 0.66f, 1);
                break;
            case 5:
                v = new NormalizedRect(0.66f, 0.66f, 1, 1);
                break;
        }

        return v;
    }

    @Override
    public float getTotalHeight() {
        return 1;
    }

    private static class InstanceHolder {

        private static final SixCellLayout INSTANCE = new SixCellLayout();
    }
}
