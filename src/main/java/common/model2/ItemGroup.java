/*
 * Mutable holder for a name and a list of strings. The list starts empty, and getItems returns the
 * live list, so adding to it changes this group.
 */
package common.model2;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    private String       name;
    private List<String> items;

    public ItemGroup() {
        items = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Replaces the list reference outright; after passing null, getItems returns null.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }
}
