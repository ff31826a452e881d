/*
 * Contract for a grid: the cell for each child index and the total height, both as fractions of
 * the container width.
 */
package moment.widget.imagelayout;

public interface LayoutPattern {

    NormalizedRect getCell(int childIndex);

    float getTotalHeight();

}
