/*
 * Common contract for items that report a name, implemented by ParentItem and ChildItem.
 */
package common.model2;

public interface NamedItem {
    public String getName();
}
