/*
 * Turns one untyped value into another, with the mapping left to each implementation.
 */
package common.header;

public interface ValueConverter {

    Object apply(Object value);
}
