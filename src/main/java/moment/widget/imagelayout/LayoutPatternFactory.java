/*
 * Maps a visible-child count to the shared layout pattern for that count.
 */
package moment.widget.imagelayout;

public class LayoutPatternFactory {

    /**
     * Counts 1 to 9 each return their matching singleton. Zero, negative values and anything above
     * 9 return null, which ImageWrapperLayout treats as no cells and zero height.
     */
    public static LayoutPattern getPattern(int childCount) {
        switch (childCount) {
            case 1:
                return SingleCellLayout.getInstance();
            case 2:
                return TwoCellLayout.getInstance();
            case 3:
                return ThreeCellLayout.getInstance();
            case 4:
                return FourCellLayout.getInstance();
            case 5:
                return FiveCellLayout.getInstance();
            case 6:
                return SixCellLayout.getInstance();
            case 7:
                return SevenCellLayout.getInstance();
            case 8:
                return EightCellLayout.getInstance();
            case 9:
                return NineCellLayout.getInstance();
        }

        return null;
    }

}
