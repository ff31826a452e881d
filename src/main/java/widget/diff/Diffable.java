/*
 * Identity and content checks that ListDiffCallback uses when diffing lists.
 */
package widget.diff;

public interface Diffable {

    boolean isSameItem(Diffable other);

    boolean isContentSame(Diffable other);
}
