/*
 * Supplies the cell geometry for eight visible images: two half-width squares on top, then two
 * rows of three cells, each a third wide. Every coordinate is a fraction of the container width,
 * so the whole grid is 1.16 widths tall. One shared instance is handed out through a lazily loaded
 * holder class.
 */
package moment.widget.imagelayout;

public class EightCellLayout implements LayoutPattern {

    private EightCellLayout() {}

    public static EightCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Any index outside 0 to 7 falls through the switch and returns null. For example, cell 3
     * spans 0.33 to 0.66 across, so at 300 px width it is about 99 px wide before gaps.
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
            case 5:
                v = new NormalizedRect(0, 0.83f, 0.33f, 1.16f);
                break;
            case 6:
                v = new NormalizedRect(0.33f, 0.83f, 0.66f, 1.16f);
                break;
            case 7:
                v = new NormalizedRect(0.66f, 0.83f, 1f, 1.16f);
                break;
        }

        return v;
    }

    /**
     * Matches the bottom edge of cells 5 to 7.
     */
    @Override
    public float getTotalHeight() {
        return 1.16f;
    }

    private static class InstanceHolder {

        private static final EightCellLayout INSTANCE = new EightCellLayout();

    }
}
