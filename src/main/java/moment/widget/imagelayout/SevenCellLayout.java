/*
 * Lays out seven images as a full-width banner half a width tall, followed by two rows of three
 * cells, each a third wide. The total height is 1.16 widths, and one instance is shared through a
 * holder class.
 */
package moment.widget.imagelayout;

public class SevenCellLayout implements LayoutPattern {

    private SevenCellLayout() {
    }

    public static SevenCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Index 0 spans the whole width; indexes 1 to 3 fill the band from 0.5 to 0.83 and indexes 4
     * to 6 the band from 0.83 to 1.16. Any other index returns null. At 300 px width the banner is
     * 300 × 150 px.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        NormalizedRect v = null;
        switch (childIndex) {
            case 0:
                v = new NormalizedRect(0, 0, 1, 0.5f);
                break;
            case 1:
                v = new NormalizedRect(0, 0.5f, 0.33f, 0.83f);
                break;
            case 2:
                v = new NormalizedRect(0.33f, 0.5f, 0.66f, 0.83f);
                break;
            case 3:
                v = new NormalizedRect(0.66f, 0.5f, 1, 0.83f);
                break;
            case 4:
                v = new NormalizedRect(0, 0.83f, 0.33f, 1.16f);
                break;
            case 5:
                v = new NormalizedRect(0.33f, 0.83f, 0.66f, 1.16f);
                break;
            case 6:
                v = new NormalizedRect(0.66f, 0.83f, 1f, 1.16f);
                break;
        }

        return v;
    }

    /**
     * Matches the bottom edge of cells 4 to 6.
     */
    @Override
    public float getTotalHeight() {
        return 1.16f;
    }

    private static class InstanceHolder {

        private static final SevenCellLayout INSTANCE = new SevenCellLayout();

    }
}
