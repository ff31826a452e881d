/*
 * Mutable pair of a name and an integer id, held in public fields.
 */
package common.debug.bubble;

public class NamedId {
    public String name;
    public int id;
}
