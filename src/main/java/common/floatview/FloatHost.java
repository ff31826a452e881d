/*
 * Marker type for whatever hosts the floating window.
 */
package common.floatview;

public interface FloatHost {
}
