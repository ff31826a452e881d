/*
 * Splits a square block into a three-by-three grid for nine images, with cell edges at 0.33 and
 * 0.66 of the container width on both axes. One instance is shared through a holder class.
 */
package moment.widget.imagelayout;

public class NineCellLayout implements LayoutPattern {

    private NineCellLayout() {
    }

    public static NineCellLayout getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Indexes run row by row, so index 4 is the centre cell, spanning 0.33 to 0.66 on each axis;
     * at 300 px width it is about 99 px square before gaps. Any index outside 0 to 8 returns null.
     */
    @Override
    public NormalizedRect getCell(int childIndex) {
        NormalizedRect v = null;
        switch (childIndex) {
            case 0:
                v = new NormalizedRect(0f, 0f, 0.33f, 0.33f);
                break;
            case 1:
                v = new NormalizedRect(0.33f, 0, 0.66f, 0.33f);
                break;
            case 2:
                v = new NormalizedRect(0.66f, 0, 1, 0.33f);
                break;
            case 3:
                v = new NormalizedRect(0, 0.33f, 0.33f, 0.66f);
                break;
            case 4:
                v = new NormalizedRect(0.33f, 0.33f, 0.66f, 0.66f);
                break;
            case 5:
                v = new NormalizedRect(0.66f, 0.33f, 1, 0.66f);
                break;
            case 6:
                v = new NormalizedRect(0, 0.66f, 0.33f, 1);
                break;
            case 7:
                v = new NormalizedRect(0.33f, 0.66f, 0.66f, 1);
                break;
            case 8:
                v = new NormalizedRect(0.66f, 0.66f, 1, 1);
                break;
        }

        return v;
    }

    /**
     * The block is square: its height equals its width and matches the last row's bottom edge of
     * 1.
     */
    @Override
    public float getTotalHeight() {
        return 1;
    }

    private static class InstanceHolder {

        private static final NineCellLayout INSTANCE = new NineCellLayout();
    }
}
