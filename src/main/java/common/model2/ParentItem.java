/*
 * A serializable named group that can be enabled or disabled, holds a list of ChildItem entries
 * and remembers one selected child, which stays null until set.
 */
package common.model2;

import java.io.Serializable;
import java.util.List;

public class ParentItem implements NamedItem, Serializable {

    private static final long serialVersionUID = -8181859730591498519L;

    private String           name;
    private String           description;
    private boolean          enabled;
    private List<ChildItem>  children;
    /**
     * Left unset by the constructor; setSelectedChild stores any ChildItem given, with no check
     * tying it to children.
     */
    private ChildItem        selectedChild;

    public ParentItem(String name, String description, boolean enabled, List<ChildItem> children) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        // The list is stored as given and getChildren returns that same list, so the caller's
        // later changes show up here.
        this.children = children;
    }

    @Override
    public String getName() {
        return name;
    }

    public ChildItem getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(ChildItem selectedChild) {
        this.selectedChild = selectedChild;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<ChildItem> getChildren() {
        return children;
    }
}
